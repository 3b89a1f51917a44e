/*
 * Describes the platform hosting the game. is996Box is true only when name is BOX_996. boxId
 * defaults to empty and isReportDuration defaults to true.
 */
package com.galravex.lib.bean

/**
 * Desc:游戏接入平台信息
 */
class AccessAppInfo {
    /**
     * value holds the platform's text label for each constant.
     */
    enum class Name(val value: String) {
        BOX_996("996Box"), DEFAULT("default");
    }


    var name: Name = Name.DEFAULT

    var boxId: String = ""

    var isReportDuration: Boolean = true

    constructor()
    constructor(name: Name, isReportDuration: Boolean) {
        this.name = name
        this.isReportDuration = isReportDuration
    }

    /**
     * Delegates to the two-argument constructor, then sets boxId.
     */
    constructor(name: Name, boxId: String, isReportDuration: Boolean) : this(
        name,
        isReportDuration
    ) {
        this.boxId = boxId
    }

    //是否为996盒子
    fun is996Box(): Boolean {
        return this.name == Name.BOX_996
    }

}
