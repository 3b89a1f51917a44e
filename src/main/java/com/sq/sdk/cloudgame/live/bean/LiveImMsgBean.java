/*
 * Serializable data holder for one chat message: sender, text, group and avatar, plus display
 * hints such as an icon, text size, color and background resource. Fields are public and also
 * exposed through plain getters and setters with no checks. LiveImMsgAdapter reads the sender uid,
 * message text and icon id from it.
 */
package com.sq.sdk.cloudgame.live.bean;

import java.io.Serializable;

public class LiveImMsgBean implements Serializable {

    public String senderUid;
    public String message;
    public String userNick;
    public String avatar;
    public String groupId;
    /**
     * Zero is the unset default; LiveImMsgAdapter keeps its own parity icon when it sees 0.
     */
    public int msgImageResId;//消息图表id
    public int textSize;
    public int textColor;
    public int textBackgroundResId;//消息背景
    public boolean isRead;


    public String getAvatar() {
        return avatar;
    }

    public String getGroupId() {
        return groupId;
    }

    public String getMessage() {
        return message;
    }

    public int getMsgImageResId() {
        return msgImageResId;
    }

    public String getSenderUid() {
        return senderUid;
    }

    public int getTextBackgroundResId() {
        return textBackgroundResId;
    }

    public int getTextColor() {
        return textColor;
    }

    public int getTextSize() {
        return textSize;
    }

    public String getUserNick() {
        return userNick;
    }

    public boolean isRead() {
        return isRead;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public void setGroupId(String groupId) {
        this.groupId = groupId;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    /**
     * Stores into msgImageResId, the value bindMessage compares with 0.
     */
    public void setMsgImageResId(int iconResId) {
        this.msgImageResId = iconResId;
    }

    public void setRead(boolean read) {
        isRead = read;
    }

    public void setSenderUid(String senderUid) {
        this.senderUid = senderUid;
    }

    public void setTextBackgroundResId(int textBackgroundResId) {
        this.textBackgroundResId = textBackgroundResId;
    }

    public void setTextColor(int textColor) {
        this.textColor = textColor;
    }

    public void setTextSize(int textSize) {
        this.textSize = textSize;
    }

    public void setUserNick(String userNick) {
        this.userNick = userNick;
    }
}
