package app.image.loader

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable
import android.os.Handler
import android.os.Looper
import android.util.Log
import android.widget.ImageView
import app.image.loader.request.ImageLoadOptions
import app.lib.image.request.target.ResourceTarget
import java.net.HttpURLConnection
import java.net.URL
import java.util.concurrent.Executors

/**
 * 网络图片加载：ImageLoader.with(context).load(url).apply(options).into(imageView)
 * 先显示占位图，后台下载并解码后在主线程设置；失败时保留占位图
 */
class ImageLoader private constructor(private val context: Context) {

    private var url: String? = null
    private var options = ImageLoadOptions()

    fun load(url: String?): ImageLoader {
        this.url = url
        return this
    }

    fun apply(options: ImageLoadOptions): ImageLoader {
        this.options = options
        return this
    }

    fun into(imageView: ImageView) {
        if (options.placeholderId != 0) imageView.setImageResource(options.placeholderId)
        val source = url ?: return
        imageView.tag = source
        download(source) { bitmap -> if (imageView.tag == source) imageView.setImageBitmap(bitmap) }
    }

    /** 下载完成后在主线程把 Drawable 交给 target */
    fun into(target: ResourceTarget<Drawable>) {
        val source = url ?: return
        download(source) { bitmap -> target.onResourceReady(BitmapDrawable(context.resources, bitmap), null) }
    }

    private fun download(source: String, onReady: (Bitmap) -> Unit) {
        EXECUTOR.execute {
            try {
                val connection = URL(source).openConnection() as HttpURLConnection
                connection.connectTimeout = 15000
                connection.readTimeout = 15000
                val bitmap = connection.inputStream.use { BitmapFactory.decodeStream(it) }
                connection.disconnect()
                if (bitmap != null) {
                    MAIN.post { onReady(bitmap) }
                }
            } catch (e: Exception) {
                Log.e("ImageLoader", "load $source failed: $e")
            }
        }
    }

    companion object {
        private val EXECUTOR = Executors.newFixedThreadPool(2)
        private val MAIN = Handler(Looper.getMainLooper())

        @JvmStatic
        fun with(context: Context): ImageLoader = ImageLoader(context)
    }
}
