/*
 * Counts seconds on a background Timer. When the count reaches the report period, it sends the
 * Handler a message carrying the timer type and count, then zeroes the count. pauseTimer keeps the
 * count, so a later startTimer resumes from it; stopTimer discards it.
 */
package com.galravex.statistics.util

import android.os.Handler
import android.os.Message
import com.galravex.lib.GMSDKUtil
import com.galravex.statistics.constant.StatisConstant
import java.util.Timer
import java.util.TimerTask

/**
 * <p>
 *   @desc 上报时长定时器
 * </p>
 */
class DurationTimer(
    var mHandler: Handler,
    var mType: Int = TIMER_TYPE_GAME
) {

    private var mTimer: Timer? = null

    private var mTimerTask: TimerTask? = null

    /**
     * Seconds counted since the last report; it is reset to zero after each report and by
     * stopTimer.
     */
    var mDuration = 0

    companion object {

        /**
         * 上报定时器类型 - 游戏
         */
        const val TIMER_TYPE_GAME = 0

        /**
         * 上报定时器类型： 盒子
         */
        const val TIMER_TYPE_BOX = 1

        /**
         * 上报时间间隔：5分钟（300s）
         */
        private const val DEFAULT_DURATION_PERIOD = 300

        /**
         * handler 上报msg
         */
        const val HANDLE_MSG_REPORT = 1

        private const val TIMER_DELAY = 1000L

        private const val TIMER_PERIOD = 1000L
    }

    /**
     * Cancels any existing timer first, so repeated calls never leave two tasks that both
     * increment the count.
     */
    fun startTimer() {
        cancelTimer()
        mTimer = Timer()
        mTimerTask = object : TimerTask() {
            override fun run() {
                mDuration += 1
                // The period is re-read on every tick, so a changed configuration takes effect
                // without a restart; with no positive configured period, a report fires on the
                // 300th one-second tick.
                if (mDuration >= getDurationPeriod()) {
                    val msg = Message()
                    msg.what = HANDLE_MSG_REPORT
                    msg.arg1 = mType
                    msg.arg2 = mDuration
                    mHandler.sendMessage(msg)
                    mDuration = 0
                }
            }
        }
        mTimer!!.schedule(mTimerTask, TIMER_DELAY, TIMER_PERIOD)
    }

    fun pauseTimer() {
        cancelTimer()
    }

    fun stopTimer() {
        cancelTimer()
        mDuration = 0
    }

    private fun cancelTimer() {
        mTimer?.let {
            it.cancel()
            it.purge()
        }
        mTimerTask?.let {
            it.cancel()
        }
    }

    /**
     * 获取时长上报周期，单位s
     */
    private fun getDurationPeriod(): Int {

        // 若外部配置了周期，使用外部配置的周期参数
        val initParameter = GMSDKUtil.getInitParameter(StatisConstant.mCurEnterGameAppId)
        val durationPeriod = initParameter?.durationPeriod
        if (durationPeriod != null && durationPeriod > 0) {
            return durationPeriod
        }

        // 外部未配置周期，则使用默认周期
        return DEFAULT_DURATION_PERIOD
    }

}
