package com.galravex.telribex

object SDKTelriBexManagerBusinessChannelCodeClosure : () -> String {
    override fun invoke(): String {
        // Only the "pre" build type uses a business channel code
        return when ("release") {
            "pre" -> "pre_01"
            else -> ""
        }
    }
}
