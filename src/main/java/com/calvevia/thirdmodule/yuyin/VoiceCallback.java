package com.calvevia.thirdmodule.yuyin;

/**
 * RTC消息监听(已废弃)
 */
public interface VoiceCallback {
}
