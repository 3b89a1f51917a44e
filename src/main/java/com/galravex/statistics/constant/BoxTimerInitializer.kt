/*
 * Each invocation creates a new DurationTimer on StatisConstant.mHandler, passing 1.
 */
package com.galravex.statistics.constant

import com.galravex.statistics.util.DurationTimer

/**
 * 盒子SDK打开时间
 */
internal object BoxTimerInitializer : () -> DurationTimer {
    override fun invoke(): DurationTimer {
        return DurationTimer(StatisConstant.mHandler, 1)
    }
}
