package app.image.loader.request

/**
 * 图片加载选项：加载完成前显示的占位图
 */
class ImageLoadOptions {
    var placeholderId: Int = 0
        private set

    fun placeholder(resId: Int): ImageLoadOptions {
        placeholderId = resId
        return this
    }
}
