/*
 * Throttles repeated actions with timestamps kept in a companion object, so all callers share one
 * set of timers. Each check returns true when the previous call fell within its window, and every
 * check except the YD one records the current time as the new mark.
 */
package com.galravex.lib.util

class GMFastClickUtil {
    companion object {
        private var lastClickTime: Long = 0
        private var lastLoginTime: Long = 0
        private var lastStartActivityTime: Long = 0
        private const val MIN_CLICK_DELAY_TIME = 500
        private const val MIN_LOGIN_DELAY_TIME = 1000
        private const val MIN_DELAY_TIME_ACTIVITY = 800
        private const val MIN_POST_DATA_DELAY_TIME_YD = 120000 // 120 秒
        //上次YD渠道上报数据的时间
        var lastYDPostDataTime: Long = 0
        fun isFastClick(): Boolean {
            val time = System.currentTimeMillis()
            val space = time - lastClickTime
            // The bound is inclusive, so a call exactly 500 ms after the last counts as fast. The
            // first call is never fast, because lastClickTime starts at 0.
            val flag = space <= MIN_CLICK_DELAY_TIME
            lastClickTime = time
            return flag
        }

        fun isFastLogin(): Boolean {
            val time = System.currentTimeMillis()
            val space = time - lastLoginTime
            val flag = space <= MIN_LOGIN_DELAY_TIME
            lastLoginTime = time
            return flag
        }


        val isFastStartActivity: Boolean
            get() {
                val time = System.currentTimeMillis()
                val space = time - lastStartActivityTime
                val flag = space <= MIN_DELAY_TIME_ACTIVITY
                lastStartActivityTime = time
                return flag
            }

        /**
         * This check never updates lastYDPostDataTime. Callers must set that public field after
         * posting, or the 120-second window never moves.
         */
        fun isYDFastPostData(): Boolean {
            val time = System.currentTimeMillis()
            val space = time - lastYDPostDataTime
            return space <= MIN_POST_DATA_DELAY_TIME_YD
        }
    }
}
