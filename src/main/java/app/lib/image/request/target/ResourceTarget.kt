package app.lib.image.request.target

import android.graphics.drawable.Drawable
import app.lib.image.request.transition.Transition

/**
 * 图片加载目标：ImageLoader 加载完成后把资源交给它（不绑定 ImageView）
 */
abstract class ResourceTarget<R> {

    abstract fun onResourceReady(resource: R, transition: Transition<in R>?)

    abstract fun onLoadCleared(placeholder: Drawable?)
}
