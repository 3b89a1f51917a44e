package com.galravex.lib.privacy

import com.mitenia.annotation.JsonKey

/**
 * 隐私协议数据结构
 */
class PrivacyBean {
    /**
     * 协议信息
     */
    @JsonKey("protocol")
    var protocol: String? = null

    /**
     * 服务端合作SDK，第三方列表
     */
    @JsonKey("share_list")
    var share_list: String? = null

    /**
     * SDK个人信息保护协议
     */
    @JsonKey("privacy_agree")
    var privacy_agree: String? = null

    /**
     * 注册协议
     */
    @JsonKey("register_agree")
    var register_agree: String? = null

    /**
     * 儿童隐私协议
     */
    @JsonKey("children_privacy")
    var children_privacy: String? = null

    /**
     * 状态码
     */
    @JsonKey("code")
    var code: String? = null
}
