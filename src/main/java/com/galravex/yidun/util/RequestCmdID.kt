package com.galravex.yidun.util

/**
 * 易盾 HTProtect.ioctl 的命令号
 */
enum class RequestCmdID(val value: Int) {
    /** 下发服务端返回的配置数据 */
    Cmd_SetConfigData(1)
}
