/*
 * Holds four login strings, all empty by default. The four-argument constructor calls the empty
 * one first, then overwrites each field.
 */
package com.galravex.lib.bean

class LoginParameter() {
    var appId: String = ""
    var signKey: String = ""
    var channel: String = ""
    var sdkSign: String = ""

    constructor(appId: String, signKey: String, channel: String, sdkSign: String) : this() {
        this.appId = appId
        this.signKey = signKey
        this.channel = channel
        this.sdkSign = sdkSign
    }
}
