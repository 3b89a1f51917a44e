/*
 * Flags a call that arrives within 500 ms of the previous one; the first call is never flagged.
 */
package app.config.network

class ClickGuard {

    companion object Throttle {
        private var lastClickTime: Long = 0

        // 两次点击间隔不超过500ms视为快速点击
        fun isRapidClick(): Boolean {
            val currentTime = System.currentTimeMillis()
            val isRapid = currentTime - lastClickTime <= 500
            // The time is updated even on rapid calls, so steady tapping keeps being flagged.
            lastClickTime = currentTime
            return isRapid
        }
    }
}
