/*
 * Flags rapid repeat calls using one last-call time that every caller shares.
 */
package app.sdk.helper

class ClickDebouncer {

    companion object ClickThrottler {
        private var lastClickTime: Long = 0L

        // True when called again within 500 ms of the previous call.
        fun isRapidRepeat(): Boolean {
            var result = false
            val currentTimeMillis = System.currentTimeMillis()
            if (currentTimeMillis - ClickDebouncer.lastClickTime <= 500L) {
                result = true
            }
            // The time is updated even when a call is flagged, so taps 400 ms apart all count as
            // repeats.
            ClickDebouncer.lastClickTime = currentTimeMillis
            return result
        }
    }
}
