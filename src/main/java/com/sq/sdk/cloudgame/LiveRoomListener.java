package com.sq.sdk.cloudgame;

/**
 * 加入直播间的回调（ICloudSdkApi.joinLiveRoom）
 */
public interface LiveRoomListener {
}
