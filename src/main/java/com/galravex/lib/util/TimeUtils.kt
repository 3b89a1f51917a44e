/*
 * Formats and compares wall-clock times as "yyyy-MM-dd HH:mm:ss" strings, building a new
 * SimpleDateFormat on every call.
 */
package com.galravex.lib.util

import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

object TimeUtils {
    @JvmStatic
    val currentTime: String
        get() {
            //获取Unix时间戳
            val timeStamp = System.currentTimeMillis().toString()
            //1534954888985
            val format = SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
            // The millis go through a String and back to Long unchanged, so the result is the
            // current instant in the default time zone.
            return format.format(timeStamp.toLong())
        }

    @JvmStatic
    fun timeMillToDate(time: Long, pattern: String): String {
        //1534954888985
        val format = SimpleDateFormat(pattern)
        return format.format(Date(time))
    }

    /**
     * 判断两个时间之间是否在24小时以内
     *
     * @param date1 时间1
     * @param date2 时间2
     * @return 如果时间2不早于时间1且相差不超过24小时 返回true ,否则 返回false
     * @throws ParseException
     */
    @Throws(ParseException::class)
    @JvmStatic
    fun judgmentDate(date1: String?, date2: String?): Boolean {
        // 标准时间格式
        val sdf = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault())
        val time1 = sdf.parse(date1)
        val time2 = sdf.parse(date2)

        //开始时间戳
        val start = time1.time
        //结束时间戳
        val end = time2.time
        val diff = end - start
        // For example, a gap of exactly 24 hours gives 24.0 and returns true, and 24 hours plus
        // one second gives about 24.0003 and returns false. If date1 is later than date2, the
        // result is false.
        return if (diff < 0) false else diff * 1.0 / (1000 * 60 * 60) <= 24
    }

    @JvmStatic
    fun comparisonDate(endTime: String): Boolean {
        val sdf = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault())

        try {
            // 获取当前时间
            val curDate = sdf.parse(sdf.format(System.currentTimeMillis()))
            val endDate = sdf.parse(endTime)
            //当前时间在结束时间之后
            if (curDate!!.compareTo(endDate) > 0) {
                return true
            }
        } catch (ex: Exception) {
            ex.stackTrace
        }
        return false
    }
}
