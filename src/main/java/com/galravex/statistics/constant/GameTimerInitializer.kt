/*
 * Each invocation creates a new DurationTimer on StatisConstant.mHandler, passing 0, where
 * BoxTimerInitializer passes 1.
 */
package com.galravex.statistics.constant

import com.galravex.statistics.util.DurationTimer

/**
 * 游戏SDK打开时间
 */
internal object GameTimerInitializer : () -> DurationTimer {
    override fun invoke(): DurationTimer {
        return DurationTimer(StatisConstant.mHandler, 0)
    }
}
