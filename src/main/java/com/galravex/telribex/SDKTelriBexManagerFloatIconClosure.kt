/*
 * Receives a loaded drawable and installs it on the floating-button config as the icon and as all
 * three network-latency images, so every latency state shows the same picture.
 */
package com.galravex.telribex

import android.graphics.drawable.Drawable
import com.sq.sdk.cloudgame.FloatUIConfig
import app.lib.image.request.target.ResourceTarget
import app.lib.image.request.transition.Transition

class SDKTelriBexManagerFloatIconClosure(private val floatConfig: FloatUIConfig) :
    ResourceTarget<Drawable>() {

    override fun onResourceReady(resource: Drawable, transition: Transition<in Drawable>?) {
        floatConfig.apply {
            floatIconDrawable = resource
            floatBtnNetRTTImgDrawables = arrayOf(resource, resource, resource)
        }
    }

    override fun onLoadCleared(placeholder: Drawable?) {
        // do nothing
    }
}
