package com.galravex.lib.authentication

import android.content.Context
import okhttp3.EventListener

/**
 *  Apm模块
 */
interface ApmModuleInterface {
    /**
     * 初始化 Apm 模块
     */
    fun apmModulePreInit()

    /***
     * Apm 模块初始化
     * @param context 上下文
     * @param useTracker 是否启用埋点统计追踪
     * @param netStreamSample 网络类型占比
     * @param isCrash 是否启用崩溃日志
     */
    fun apmModuleInit(
        context: Context,
        useTracker: Int,
        netStreamSample: Int,
        isCrash: Int
    )

    /**
     *  helper
     *  配置信息
     * @param serverId 服务器id
     * @param userId 用户id
     */
    fun setApmOptions(
        userId: String,
        serverId: String
    )

    /* 获取默认的okHttp监听器 */
    fun getOkHttpListener(): EventListener.Factory?

    /* 获取 URLHttpListener 用于 url 框架 网络监听器 */
    fun getURLHttpListener(): com.mitenia.EventListener.Factory?

}
