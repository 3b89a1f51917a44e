/*
 * Role-info requests report a parsed RoleInfoDataBean, alongside BaseCallback's raw success and
 * error hooks.
 */
package com.hy.trading.callback

import com.hy.trading.bean.RoleInfoDataBean

/**
 *角色信息请求回调
 */
interface RoleInfoCallback : BaseCallback {
    fun roleInfoSuccess(roleInfoDataBean: RoleInfoDataBean)
}
