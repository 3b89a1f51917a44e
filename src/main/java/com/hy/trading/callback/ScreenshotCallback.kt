/*
 * Screenshot completion hook with no arguments and no BaseCallback error path.
 */
package com.hy.trading.callback

/**
 * 截屏回调
 *
 */
interface ScreenshotCallback {
    fun screenshotSuccess()
}
