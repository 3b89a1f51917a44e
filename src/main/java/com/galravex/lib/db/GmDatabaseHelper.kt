package com.galravex.lib.db

import android.content.Context
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteOpenHelper
import com.galravex.lib.SDKContextHolder
import com.galravex.lib.db.statistics.StatisticsSql
import com.galravex.lib.db.track.TrackLogSql

/**
 * SDK数据库：统计事件缓存（log_statis）与埋点日志（track_log）
 */
object GmDatabaseHelper {
    private const val DB_NAME = "gm_sdk.db"
    private const val DB_VERSION = 1

    private var helper: SQLiteOpenHelper? = null
    private var helperContext: Context? = null

    private class Helper(context: Context) : SQLiteOpenHelper(context, DB_NAME, null, DB_VERSION) {
        override fun onCreate(db: SQLiteDatabase) {
            db.execSQL("CREATE TABLE ${StatisticsSql.TABLE_NAME} (_id INTEGER PRIMARY KEY AUTOINCREMENT, ${StatisticsSql.COLUMN_INFO} TEXT)")
            db.execSQL("CREATE TABLE ${TrackLogSql.TABLE_NAME} (_id INTEGER PRIMARY KEY AUTOINCREMENT, ${TrackLogSql.COLUMN_PARAM_JSON} TEXT)")
        }

        override fun onUpgrade(db: SQLiteDatabase, oldVersion: Int, newVersion: Int) {
        }
    }

    @Synchronized
    fun openWritableDatabase(): SQLiteDatabase? {
        return try {
            val context = SDKContextHolder.getApplicationContext()
            if (helper == null || helperContext !== context) {
                helper = Helper(context)
                helperContext = context
            }
            helper!!.writableDatabase
        } catch (e: Exception) {
            e.printStackTrace()
            null
        }
    }
}
