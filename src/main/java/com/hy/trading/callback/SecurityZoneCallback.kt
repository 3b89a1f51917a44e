/*
 * Single notification hook with no arguments and no result, independent of BaseCallback.
 */
package com.hy.trading.callback

interface SecurityZoneCallback {

    fun isSecurityZone()
}
