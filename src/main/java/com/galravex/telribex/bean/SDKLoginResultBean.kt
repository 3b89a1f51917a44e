/*
 * Holds the data returned by a successful login: tokens, user identity, environment flags, display
 * settings and nested groups for client credentials, app parameters and modules. Every constructor
 * parameter has a default, so the class can be built with no arguments, and all fields are `var`,
 * so they can be filled in later.
 */
package com.galravex.telribex.bean

import java.util.ArrayList

/**
 * 登录成功
 */
data class SDKLoginResultBean(

    var token: String? = "",
    var uid: String? = "",
    var mobile: String? = "",
    var username: String? = "",
    var isGrayEnv: Boolean? = false,
    var fireFoxCloudUid: String? = "",
    var ageStatus: Int? = 0,
    var isFirstLogin: Boolean? = false,
    var clientDTO: ClientDTOBean? = null,
    var appParams: AppParamsBean? = null,
    var moduleList: ArrayList<ModuleBean>? = null,
    var sdkIcon: String? = "",
    var sdkH5Version: String? = "",
    var h5Url: String? = "",
    var serverVersion: String? = "",
    var floatPopDismissTimes: Int? = 5000,
    var unreadMsgNum: Int? = 0,
    var fireFoxFloatIcon: String? = "",
    var h5CustomerUrl: String? = "",
    var timeSlotToShow: String = "",
    var telriBexLoadingBg: String = "",
    var appLicenseId: String = "",

    var serverToken: String? = "",

    var proId: String = "",

    var memId: String = "",

    ) {
    /**
     * Client token, secret key and expiry; each is nullable and defaults to an empty string, with
     * the expiry kept as text rather than a number.
     */
    data class ClientDTOBean(
        var expiredTimes: String? = "",
        var clientToken: String? = "",
        var clientSecretKey: String? = ""
    )

    /**
     * Pairs an integer `open` value, defaulting to 0, with a package name, defaulting to an empty
     * string.
     */
    data class AppParamsBean(
        var open: Int? = 0,
        var packageName: String? = ""
    )

    /**
     * One entry of `moduleList`. `sort` is a string defaulting to "1", while `pullUpWay`,
     * `popupPosition` and `status` are integers defaulting to 0.
     */
    data class ModuleBean(
        var id: String? = "",
        var name: String? = "",
        var icon: String? = "",
        var pullUpWay: Int? = 0,
        var popupPosition: Int? = 0,
        var status: Int? = 0,
        var sort: String? = "1",
        var url: String? = ""
    )
}
