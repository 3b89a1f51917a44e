/*
 * Implements the floating UI event listener with empty methods, so menu values, view clicks and
 * popup requests are accepted and ignored.
 */
package com.galravex.telribex

import android.view.View
import android.widget.PopupWindow
import com.sq.sdk.cloudgame.FloatUIConfig

class SDKTelriBexManagerFloatUIEventClosure : FloatUIConfig.FloatUIEventListener {
    override fun notifyMenuValueInDefault(menuValue: String?) {

    }

    override fun clickedView(view: View?) {

    }

    override fun showPopupWindow(popupWindow: PopupWindow?, view: View?) {

    }
}
