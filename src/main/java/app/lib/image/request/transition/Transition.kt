package app.lib.image.request.transition

/**
 * 资源交给 ResourceTarget 时的过渡效果；ImageLoader 不做过渡，传 null
 */
interface Transition<R>
