/*
 * Reads a file's bytes on a background thread, then on the main thread queues an HTTP PUT of them
 * as JPEG data through HttpRequestHelper's shared client. The constructor's callback supplies the
 * target URL and the response listener. It is typed as the empty ReadCallback but must be an
 * HttpRequestHelper.UploadCallback. A null or empty read logs errorMessage instead of uploading.
 */
package app.sdk.helper

import android.os.AsyncTask
import android.util.Log
import com.mitenia.Request
import com.mitenia.RequestBody
import com.galravex.telribex.base.network.HttpRequestHelper
import java.io.File
import java.io.FileInputStream

open class FileReadTask : AsyncTask<File, Int, ByteArray?> {

    private var callback: ReadCallback? = null
    /**
     * This is public so callers can change the text that is logged when nothing was read.
     */
    var errorMessage: String = "读取文件出错！"

    constructor(callback: ReadCallback?) {
        this.callback = callback
    }

    override fun doInBackground(vararg params: File): ByteArray? {
        var fis: FileInputStream? = null
        var data: ByteArray? = null
        try {
            val file = params!![0]
            fis = FileInputStream(file)
            // The buffer is sized to the file's full length. Any failure while opening or reading
            // the file yields null.
            data = ByteArray(file!!.length().toInt())
            fis!!.read(data)
            fis!!.close()
        } catch (e: Exception) {
            e.printStackTrace()
            data = null
        }
        return data
    }

    override fun onCancelled() {
        super.onCancelled()
    }

    // Uploads the read bytes as a JPEG via PUT, or logs an error when nothing was read.
    override fun onPostExecute(result: ByteArray?) {
        super.onPostExecute(result)
        // With no callback, nothing is uploaded or logged.
        if (null != callback) {
            val baseUrl = (callback as HttpRequestHelper.UploadCallback).url
            val listener = (callback as HttpRequestHelper.UploadCallback).listener
            if (null != result && result.size > 0) {
                val request: Request = Request.Builder()
                    .url(baseUrl)
                    .removeHeader("device")
                    .put(
                        RequestBody.Builder()
                            .contentType("image/jpeg")
                            .addParameter(result)
                            .build()
                    )
                    .build()
                // mHttpClient must be set before this runs. The request is queued, and its outcome
                // goes to listener.
                HttpRequestHelper.mHttpClient!!.enqueue(request, listener)
                return
            }
            Log.e("SDKTelriBex", errorMessage)
        }
    }

    override fun onPreExecute() {
        super.onPreExecute()
    }

    override fun onProgressUpdate(vararg values: Int?) {
        super.onProgressUpdate(*values)
    }

    interface ReadCallback
}
