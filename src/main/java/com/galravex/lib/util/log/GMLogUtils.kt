package com.galravex.lib.util.log

import android.util.Log
import com.galravex.lib.SDKContextHolder
import com.galravex.lib.constant.SDKConstant
import com.galravex.lib.util.TimeUtils
import java.io.File

/**
 * 日志：控制台日志（openLog开启时）与启动日志文件
 */
object GMLogUtils {
    private const val TAG = "GMSDK"
    private const val LOG_FILE = "gm_sdk_launch.log"
    private const val MAX_LOG_SIZE = 1024 * 1024L

    fun d(msg: String) {
        if (SDKConstant.IS_LOG) Log.d(TAG, msg)
    }

    fun e(msg: String) {
        if (SDKConstant.IS_LOG) Log.e(TAG, msg)
    }

    private fun logFile(): File = File(SDKContextHolder.getApplicationContext().filesDir, LOG_FILE)

    /** 日志文件过大时清空 */
    fun checkLogFile() {
        val file = logFile()
        if (file.exists() && file.length() > MAX_LOG_SIZE) file.delete()
    }

    /** 追加一行启动日志 */
    fun writeLog(msg: String) {
        try {
            logFile().appendText("${TimeUtils.currentTime} $msg\n")
        } catch (e: Exception) {
            e(e.toString())
        }
    }
}
