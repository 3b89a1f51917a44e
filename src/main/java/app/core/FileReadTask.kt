/*
 * Reads a whole file into a byte array on a background thread and reports it to a callback on the
 * main thread through AsyncTask. doInBackground returns the bytes, or null on any exception.
 * onPostExecute sends non-empty bytes to onSuccess and sends null or empty results to onError with
 * errorMessage.
 */
package app.core

import android.os.AsyncTask
import java.io.File
import java.io.FileInputStream

open class FileReadTask(callback: FileReadCallback?) : AsyncTask<File, Int, ByteArray?>() {

    var callback: FileReadCallback? = callback
    /**
     * Set this before execute to change the text passed to onError.
     */
    var errorMessage = "读取文件出错！"

    override fun doInBackground(vararg params: File): ByteArray? {
        var key: ByteArray? = null
        try {
            val dstFile = params[0]
            try {
                val fileInputStream = FileInputStream(dstFile)
                val buffer = ByteArray(dstFile.length().toInt())
                fileInputStream.read(buffer)
                fileInputStream.close()
                key = buffer

            } catch (e: Exception) {
                e.printStackTrace()
            }

        } catch (e: Exception) {
            e.printStackTrace()
        }

        return key
    }

    override fun onCancelled() {
        super.onCancelled()
    }

    override fun onPostExecute(result: ByteArray?) {
        super.onPostExecute(result)
        // With no callback the result is dropped; an empty file also goes to onError.
        this.callback?.let {
            if (null != result && result.isNotEmpty()) {
                it.onSuccess(result)
            } else {
                it.onError(errorMessage)
            }
        }
    }

    override fun onPreExecute() {
        super.onPreExecute()
    }

    override fun onProgressUpdate(vararg values: Int?) {
        super.onProgressUpdate(*values)
    }

    interface FileReadCallback {
        fun onSuccess(data: ByteArray)
        fun onError(error: String)
    }
}
