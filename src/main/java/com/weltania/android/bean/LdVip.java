package com.weltania.android.bean;

/**
 * 渠道VIP信息
 */
public class LdVip {

    private final int vipLevel;

    public LdVip(int vipLevel) {
        this.vipLevel = vipLevel;
    }

    public int getVipLevel() {
        return vipLevel;
    }
}
