/*
 * Holds the string keys that name statistics events, with each event's meaning in the trailing
 * comment.
 */
package com.galravex.statistics.constant

object Constant {
    const val CHARGE: String = "charge"                     //付费标识
    const val PREPAY: String = "prepay"                     //统计预下单接口
    const val USER_REGISTER: String = "user_register"       //注册统计
    const val USER_LOGIN: String = "user_login"             //登录
    const val DEVICE_LOGIN: String = "device_login"         //游客登录（登录设备）
    const val GAME_LOGIN: String = "game_login"             //游戏登录接口
    const val CREATE_ROLE: String = "create_role"           //创建角色
    const val ROLE_TASK: String = "role_task"               //角色任务
    /**
     * The value differs from the constant name, and EventDataCallBack searches failed events for
     * this value text, so changing the value changes which failed events are stored.
     */
    const val PLAY_GAME: String = "game_duration"           //玩游戏时常
    const val APP_DURATION: String = "app_duration"         //app游戏时常
    const val HEARTBEAT: String = "heartbeat"               //心跳
    const val OAID_ERROR: String = "oaid_error"             //OAID获取失败
    const val PV: String = "pv"                             //页面
    const val EVENT_TYPE_TRACK = "track"                    //埋接口
}
