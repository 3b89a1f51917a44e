package com.galravex.lib.constant

import com.galravex.lib.GMSDKUtil
import com.galravex.lib.bean.AccessAppInfo

/**
 * SDK运行时常量与状态
 */
object SDKConstant {

    /** 资源文件中配置的默认appId */
    var DEFAULT_APP_ID = ""

    /** 主体游戏appId：以isMain初始化的appId，否则默认appId */
    val MAIN_APP_ID: String
        get() = GMSDKUtil.initParameterMap?.values?.firstOrNull { it.isMain }?.appId ?: DEFAULT_APP_ID

    var USER_AGENT = ""

    var accessAppInfo: AccessAppInfo? = null

    /* 阿里云日志服务 STS 凭证 */
    var ALIYUN_ACCESS_KEY_ID = ""
    var ALIYUN_ACCESS_KEY_SECRET = ""
    var ALIYUN_SECURITY_TOKEN = ""
    var ALIYUN_EXPIRATION = ""
    var ALIYUN_LOGSTORE = ""
    var ALIYUN_PROJECT = ""
    var ALIYUN_ENDPOINT = ""

    var IS_LOG = false

    /* 模块是否已初始化 */
    var IS_INIT_STATISTICS = false
    var IS_INIT_LOGIN = false
    var IS_INIT_PAY = false
    var IS_INIT_TRIPARTITE = false

    var isTesting = false

    /** 游戏客服当前是否竖屏 */
    var gameCustomerServiceCurrentPortrait = false
}
