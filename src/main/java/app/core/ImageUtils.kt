package app.core

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import java.io.ByteArrayOutputStream
import java.io.File

object ImageUtils {

    @JvmStatic
    fun getBitmap(file: File): Bitmap = BitmapFactory.decodeFile(file.absolutePath)

    /** JPEG bytes of the bitmap, the quality lowered (and, when scale, the size halved) until they fit in maxBytes */
    @JvmStatic
    fun compressBitmap(bitmap: Bitmap, maxBytes: Long, scale: Boolean): ByteArray {
        var image = bitmap
        var quality = 100
        while (true) {
            val out = ByteArrayOutputStream()
            image.compress(Bitmap.CompressFormat.JPEG, quality, out)
            if (out.size() <= maxBytes) return out.toByteArray()
            if (quality > 10) {
                quality -= 10
            } else if (scale && image.width > 1 && image.height > 1) {
                image = Bitmap.createScaledBitmap(image, image.width / 2, image.height / 2, true)
            } else {
                return out.toByteArray()
            }
        }
    }
}
