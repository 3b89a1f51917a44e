/*
 * Keeps JSON parameter strings in the track_log table as a simple queue: insert adds one row,
 * query reads all rows, and delete removes every row at once. Each method is synchronized on the
 * object, so none of them overlap. query reuses one list held by the object, clearing it first,
 * and returns that list itself.
 */
package com.galravex.lib.db.track

import android.content.ContentValues
import android.database.Cursor
import android.util.Log

import com.galravex.lib.db.GmDatabaseHelper

object TrackLogSql {
    private const val TAG = "gmDatabase"
    /**
     * Returned as is by query; the next query clears and refills it, changing any list a caller
     * kept.
     */
    private val trackLogEntity = ArrayList<TrackLogEntity>()
    internal const val TABLE_NAME = "track_log"

    internal const val COLUMN_PARAM_JSON = "paramJson"

    @Synchronized
    fun insert(paramJson: String) {
        var rowId: Long? = null
        GmDatabaseHelper.openWritableDatabase()?.let { db ->
            val values = ContentValues().apply {
                put(COLUMN_PARAM_JSON, paramJson)
            }
            rowId = db.insert(TABLE_NAME, null, values)
        }
        // SQLiteDatabase.insert gives -1 when the insert fails and the new row id otherwise.
        if (rowId == -1L) {
            Log.e(TAG, "track_log insert fail")
        } else {
            Log.d(TAG, "track_log insert success,rowId:$rowId")
        }
    }

    @Synchronized
    fun delete() {
        var deleteRows: Int? = null
        GmDatabaseHelper.openWritableDatabase()?.let { db ->
            deleteRows = db.delete(TABLE_NAME, null, null)
        }
        deleteRows.let {
            // An empty table gives 0 rows and is logged on the fail branch, like a missing
            // database.
            if (it != null && it > 0) {
                Log.d(TAG, "track_log delete success,deleteRows:$it")
            } else {
                Log.e(TAG, "track_log delete fail")
            }
        }
    }

    @Synchronized
    fun query(): List<TrackLogEntity> {
        var cursor: Cursor? = null
        try {
            val db = GmDatabaseHelper.openWritableDatabase()
            trackLogEntity.clear()
            cursor = db?.rawQuery("select * from $TABLE_NAME", null)
            // A null database leaves cursor null, so this throws NullPointerException before the
            // cursor is closed.
            cursor!!.let {
                if (it.moveToFirst()) {
                    do {
                        val paramJson = it.getString(it.getColumnIndex(COLUMN_PARAM_JSON))
                        trackLogEntity.add(TrackLogEntity(paramJson))
                        Log.d(TAG, "track_log paramJson:$paramJson")
                    } while (it.moveToNext())
                }
            }
            Log.d(TAG, "track_log query success")
        } finally {
            // Closing in finally releases the cursor even when reading a row throws.
            if (cursor != null) {
                cursor?.close()
            }
        }
        return trackLogEntity
    }
}
