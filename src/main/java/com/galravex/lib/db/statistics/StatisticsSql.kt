/*
 * Writes, wipes and reads back text entries in the log_statis table, using the writable database
 * that GmDatabaseHelper opens. All three methods are synchronized on the object, so an insert, a
 * delete and a query never run at the same time. query clears one shared list, refills it from the
 * table and returns that same list, so a list a caller still holds changes on the next query.
 */
package com.galravex.lib.db.statistics

import android.content.ContentValues
import android.database.Cursor
import android.util.Log

import com.galravex.lib.db.GmDatabaseHelper

object StatisticsSql {
    private const val TAG = "gmDatabase"
    /**
     * Shared across calls and returned directly by query, so callers should copy it if they need a
     * stable snapshot.
     */
    private val statisticsBean = ArrayList<StatisticsBean>()
    internal const val TABLE_NAME = "log_statis"

    internal const val COLUMN_INFO = "info"

    @Synchronized
    fun insert(info: String) {
        var rowId: Long? = null
        GmDatabaseHelper.openWritableDatabase()?.let { db ->
            val values = ContentValues().apply {
                put(COLUMN_INFO, info)
            }
            rowId = db.insert(TABLE_NAME, null, values)
        }
        // SQLiteDatabase.insert returns -1 when the row could not be written, otherwise the new
        // row id.
        if (rowId == -1L) {
            Log.e(TAG, "log_statis insert fail")
        } else {
            Log.d(TAG, "log_statis insert success,rowId:$rowId")
        }
    }

    @Synchronized
    fun delete() {
        var deleteRows: Int? = null
        GmDatabaseHelper.openWritableDatabase()?.let { db ->
            deleteRows = db.delete(TABLE_NAME, null, null)
        }
        deleteRows.let {
            // Zero deleted rows, such as on an already empty table, takes the same fail branch as
            // having no database.
            if (it != null && it > 0) {
                Log.d(TAG, "log_statis delete success,deleteRows:$it")
            } else {
                Log.e(TAG, "log_statis delete fail")
            }
        }
    }

    @Synchronized
    fun query(): List<StatisticsBean> {
        var cursor: Cursor? = null
        try {
            val db = GmDatabaseHelper.openWritableDatabase()
            // Cleared before reading so rows from an earlier query do not pile up in the shared
            // list.
            statisticsBean.clear()
            cursor = db?.rawQuery("select * from $TABLE_NAME", null)
            // When no database was opened, cursor is null and this throws NullPointerException;
            // the finally block still runs.
            cursor!!.let {
                // moveToFirst returns false on an empty table, so the loop is skipped and an empty
                // list is returned.
                if (it.moveToFirst()) {
                    do {
                        val info = it.getString(it.getColumnIndex(COLUMN_INFO))
                        statisticsBean.add(
                            StatisticsBean(info)
                        )
                        Log.d(TAG, "log_statis info:$info")
                    } while (it.moveToNext())
                }
            }
            Log.d(TAG, "log_statis query success")
        } finally {
            if (cursor != null) {
                cursor?.close()
            }
        }
        return statisticsBean
    }
}
