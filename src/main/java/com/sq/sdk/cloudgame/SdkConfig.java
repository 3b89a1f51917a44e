/*
 * Holds the runtime settings the SDK reads after start-up, assembled through the nested Builder.
 * Callers set builder fields with chained setters, each returning the same builder, and create()
 * moves every builder value into a new SdkConfig through the private constructor plus direct field
 * writes. The config exposes getters, and getAppEnv converts the SDK-side CloudEnv choice into the
 * client library's CloudAppEnv. Fields stay public and writable after creation, and
 * setBusinessInfo replaces the business info on a built config.
 */
package com.sq.sdk.cloudgame;

import com.zallevan.client.api.CloudAppEnv;

/**
 * sdk运行时配置类
 */
public final class SdkConfig {

    public SPlatform.PlatformType platform;            // 平台信息
    public CloudEnv appEnv;                            // APP请求服务环境
    /**
     * Passed in through the constructor; false unless setEnableLog(true) was called on the
     * builder.
     */
    public boolean isEnableLog;                        // 是否开启日志，默认关闭
    public String liveRoomId;                          // 直播间ID
    /**
     * Holds whatever int the builder passed; nothing here limits it to 0 or 1.
     */
    public int encoderType;                            // 编码器类型，0 软编， 1硬编，默认硬编
    /**
     * Builder.create overwrites this initializer with the builder's own useClientTokenAPI, which
     * also starts as true.
     */
    public boolean useClientTokenAPI = true;           // true使用基于ClientToken的API申请，false使用原始接口申请
    public boolean multiplexing = false;               // 是否启用复用，默认不使用复用
    public boolean permissionCheck;                    // 是否检查权限
    public String businessChannelCode;                 // 渠道号
    /**
     * The value 3 is the builder's default; the constructor leaves this at 0 until create assigns
     * it.
     */
    public int clearCacheErrTimes;                     // 清除游戏运行时缓存阈值，默认3
    public boolean enableStretch;                      // 是否启用分辨率拉伸来适配View大小
    /**
     * Phone cloud game comes from the builder default CLOUD_TYPE_PHONE; this field itself starts
     * null.
     */
    public CloudType cloudType;                        // 默认手机云游戏
    public BusinessInfo businessInfo;                  // 业务信息
    /**
     * The builder starts with H265 enabled, so this is true unless setSupportH265(false) was
     * called.
     */
    public boolean isSupport265;                       // 开关，是否支持H265
    public boolean isCustomizeActivity;                // 是否是自行定制Activity场景
    /**
     * Null unless the builder's setRenderView was called, because the builder has no default for
     * it.
     */
    public SdkConfig.RenderView renderView;            // 渲染控件的方式
    /**
     * Seconds; 60 from both the constructor and the builder default unless setScreenshotInterval
     * changes it.
     */
    public int screenshotInterval;                     // 截图时间间隔，单位是秒
    public String shortcutTargetClassName;             // 快捷方式的目标Activity类名称
    public boolean enableSpeedshieldCollect;           // 开关，是否收集连接包信息，默认关闭
    /**
     * Filled from Builder.mtu; 0 when setMtu was never called.
     */
    public int mtuUdp;                                 // 数据单元包大小
    public boolean isSupportLiveIm;                    // 是否初始化直播IM sdk
    public ISdkInitListener sdkInitListener;           // 用来监听初始化是否成功

    /**
     * Called only from Builder.create, which passes these three values and then assigns every
     * other field.
     */
    private SdkConfig(CloudEnv appEnv, boolean isEnableLog, boolean isSupport265) {
        // create overwrites each of these defaults right after construction with the builder's
        // evncType, usePoolApi, multiplexing, isCustomizeActivity and screenshotInterval, whose
        // own defaults (1, true, false, false, 60) match these.
        this.encoderType = 1;
        this.usePoolAPI = true;
        this.multiplexing = false;
        this.isCustomizeActivity = false;
        this.screenshotInterval = 60;
        // May be null when the builder never received an environment; getAppEnv handles that case.
        this.appEnv = appEnv;
        this.isEnableLog = isEnableLog;
        this.isSupport265 = isSupport265;
    }

    public ISdkInitListener getSdkInitListener() {
        return sdkInitListener;
    }

    public RenderView getRenderView() {
        return renderView;
    }

    public boolean isEnableSpeedshieldCollect() {
        return enableSpeedshieldCollect;
    }

    /**
     * Translates the SDK environment into the client library's CloudAppEnv by enum constant; the
     * string value inside CloudEnv plays no part. Example: a builder created with CloudEnv.SQC
     * yields PRO_CLUSTER, and YYX yields PRO.
     */
    public CloudAppEnv getAppEnv() {
        CloudAppEnv cloudAppEnv = CloudAppEnv.LOCAL;
        // A builder made with the no-argument constructor and no setAppEnv call leaves appEnv
        // null, so the result falls back to LOCAL, the same as NEWTEST.
        if (appEnv == null) {
            return cloudAppEnv;
        }
        // Each of the three constants has a case; the LOCAL set above remains the result only for
        // NEWTEST or for a constant added later without a case.
        switch (appEnv) {
            case NEWTEST:
                cloudAppEnv = CloudAppEnv.LOCAL;
                break;
            case YYX:
                cloudAppEnv = CloudAppEnv.PRO;
                break;
            case SQC:
                cloudAppEnv = CloudAppEnv.PRO_CLUSTER;
                break;
        }
        return cloudAppEnv;
    }

    public BusinessInfo getBusinessInfo() {
        return businessInfo;
    }

    public CloudType getCloudType() {
        return cloudType;
    }

    public int getScreenshotInterval() {
        return screenshotInterval;
    }

    public boolean isSupportLiveIm() {
        return isSupportLiveIm;
    }

    public boolean isEnableLog() {
        return isEnableLog;
    }

    public String getLiveRoomId() {
        return liveRoomId;
    }

    public boolean isSupport265() {
        return isSupport265;
    }

    public boolean isCustomizeActivity() {
        return isCustomizeActivity;
    }

    public boolean isUseClientTokenAPI() {
        return useClientTokenAPI;
    }

    public boolean isUsePoolAPI() {
        return usePoolAPI;
    }

    public boolean isMultiplexing() {
        return multiplexing;
    }

    public int getEncoderType() {
        return encoderType;
    }

    public String getShortcutTargetClassName() {
        return shortcutTargetClassName;
    }

    public boolean isPermissionCheck() {
        return permissionCheck;
    }

    public String getBusinessChannelCode() {
        return businessChannelCode;
    }

    public int getClearCacheErrTimes() {
        return clearCacheErrTimes;
    }

    public SPlatform.PlatformType getPlatform() {
        return platform;
    }

    public int getMtuUdp() {
        return mtuUdp;
    }

    public boolean isEnableStretch() {
        // Writes a debug log line on every call, so frequent polling of this getter adds log
        // output.
        Log.d("SdkConfig", "isEnableStretch " + enableStretch);
        return enableStretch;
    }

    /**
     * The only setter on a built config; it replaces the reference copied from the builder,
     * leaving the builder's own businessInfo field unchanged.
     */
    public void setBusinessInfo(BusinessInfo businessInfo) {
        this.businessInfo = businessInfo;
    }

    /**
     * Declared below the methods but still an ordinary instance field; the constructor sets it to
     * true and create then sets it from Builder.usePoolApi.
     */
    public boolean usePoolAPI;                         // 是否使用连接池API，默认使用true

    /**
     * SDK 服务端环境，针对sdk来说，我们默认把这几种环境分别描述
     */
    public enum CloudEnv {
        /**
         * Each constant carries a lowercase string exposed through getValue; getAppEnv maps by
         * constant, not by this string.
         */
        NEWTEST("local"),               // 对应LOCAL环境
        YYX("pro"),                     // 对应PRO环境
        SQC("pro_cluster");             // 对应PRO_CLUSTER环境

        CloudEnv(String value) {
            this.value = value;
        }

        public String getValue() {
            return value;
        }

        /**
         * Public and not final, so any code can read or assign it directly; a change is seen by
         * every user of that enum constant.
         */
        public String value;
    }

    /**
     * Chosen through Builder.setRenderView; without that call the config holds null rather than
     * either constant.
     */
    public enum RenderView {
        TEXTUREVIEW,            // 使用textureview来渲染
        SURFACEVIEW             // 使用surfaceview来渲染
        ;
    }

    /**
     * SDK 配置建造类
     */
    public static final class Builder {
        /**
         * Public fields mirror the config and can be set directly or through the chained setters;
         * create reads whatever they hold at the moment it is called.
         */
        public CloudEnv appEnv;
        public boolean isEnableLog;
        /**
         * Unlike the config's plain Java defaults, H265 support, the pool API and the ClientToken
         * API start enabled in the builder.
         */
        public boolean isSupport265 = true;
        public boolean isSupportLiveIm;
        public boolean usePoolApi = true;
        public boolean useClientTokenAPI = true;
        public boolean multiplexing = false;
        /**
         * Copied to SdkConfig.encoderType; 1 means hardware encoding per setEncoderType's
         * description.
         */
        public int evncType = 1;
        public boolean enableStretch;
        public CloudType cloudType = CloudType.CLOUD_TYPE_PHONE;
        public String liveRoomId;
        public boolean permissionCheck;
        public String businessChannelCode;
        public BusinessInfo businessInfo;
        /**
         * Error threshold before the game runtime cache is cleared; create copies it to
         * clearCacheErrTimes.
         */
        public int clearCacheErrTimes = 3;
        public boolean isCustomizeActivity = false;
        public String shortcutTargetClassName;
        public boolean enableSpeedshieldCollect;
        public RenderView renderView;
        public SPlatform.PlatformType platform;           // 平台
        public int screenshotInterval = 60;              // 截图间隔
        /**
         * Stays 0 unless setMtu is called; create stores it as mtuUdp.
         */
        public int mtu;                                  // 数据单元包大小
        public ISdkInitListener sdkInitListener;         // 初始化监听

        /**
         * Leaves appEnv null, which getAppEnv later treats as LOCAL unless setAppEnv is called.
         */
        public Builder() {
        }

        /**
         * @param value 传入sdk环境参数
         */
        public Builder(CloudEnv value) {
            // Same effect as the no-argument constructor followed by setAppEnv(value).
            appEnv = value;
        }

        /**
         * 设置初始化监听
         * @param sdkInitListener
         * @return
         */
        public Builder setSdkInitListener(ISdkInitListener sdkInitListener) {
            this.sdkInitListener = sdkInitListener;
            return this;
        }

        /**
         * 设置平台类型
         * @param platform
         * @return
         */
        public Builder setPlatform(SPlatform.PlatformType platform) {
            this.platform = platform;
            return this;
        }

        /**
         * 设置截图间隔，单位：秒
         * @param screenshotInterval
         * @return
         */
        public Builder setScreenshotInterval(int screenshotInterval) {
            // No range check; 0 or a negative value is stored as given.
            this.screenshotInterval = screenshotInterval;
            return this;
        }

        /**
         * 设置是否开启日志
         *
         * @param value boolean类型的属性
         * @return Builder
         */
        public Builder setEnableLog(boolean value) {
            isEnableLog = value;
            return this;
        }

        /**
         * 设置 云游戏自行定制版的activity
         *
         * @param isCustomizeActivity
         * @return
         */
        public Builder setCustomizeActivity(boolean isCustomizeActivity) {
            this.isCustomizeActivity = isCustomizeActivity;
            return this;
        }

        /**
         * 设置是否登陆直播IM sdk
         *
         * @param isSupportLiveIm
         * @return
         */
        public Builder setSupportLiveIm(boolean isSupportLiveIm) {
            this.isSupportLiveIm = isSupportLiveIm;
            return this;
        }

        /**
         * 设置云游戏类型
         *
         * @param cloudType
         * @return
         */
        public Builder setCloudType(CloudType cloudType) {
            this.cloudType = cloudType;
            return this;
        }

        /**
         * 是否支持H265
         *
         * @param supportH265
         * @return
         */
        public Builder setSupportH265(boolean supportH265) {
            this.isSupport265 = supportH265;
            return this;
        }

        /**
         * 设置快捷方式的目标Activity的类名称
         *
         * @param targetActivity
         * @return
         */
        public Builder setShortcutTargetClassName(String targetActivity) {
            this.shortcutTargetClassName = targetActivity;
            return this;
        }

        /**
         * 添加直播间ID
         *
         * @param roomId 直播间id
         * @return Builder
         */
        public Builder setLiveRoomId(String roomId) {
            this.liveRoomId = roomId;
            return this;
        }

        /**
         * 设置是否使用多路复用，默认是不使用。
         *
         * @param multiplexing
         * @return
         */
        @Deprecated
        public Builder setMultiplexing(boolean multiplexing) {
            // Still copied by create into the config's multiplexing field even though marked
            // deprecated.
            this.multiplexing = multiplexing;
            return this;
        }

        /**
         * 设置链接包信息，默认是不收集。true为链接包收集开启，false为连接包收集关闭
         *
         * @param enableSpeedshieldCollect
         * @return
         */
        public Builder setEnableSpeedshieldCollect(boolean enableSpeedshieldCollect) {
            this.enableSpeedshieldCollect = enableSpeedshieldCollect;
            return this;
        }

        /**
         * 设置数据单元包大小，默认不设置数据单元大小。
         * @param mtu
         * @return
         */
        public Builder setMtu(int mtu) {
            this.mtu = mtu;
            return this;
        }

        /**
         * 设置渲染控件
         * @param renderView
         * @return
         */
        public Builder setRenderView(RenderView renderView) {
            this.renderView = renderView;
            return this;
        }

        /**
         * 设置是否支持拉伸功能
         * @param enableStretch
         * @return
         */
        public Builder enableStretch(boolean enableStretch) {
            this.enableStretch = enableStretch;
            return this;
        }

        /**
         * 设置getServer 接口是否使用poolApi接口, 默认是使用该接口获取连接
         *
         * @param poolApi
         * @return Builder
         */
        public Builder setPoolApi(boolean poolApi) {
            // Stored under the builder's name usePoolApi and copied to the config's usePoolAPI.
            this.usePoolApi = poolApi;
            return this;
        }

        /**
         * 设置是否使用ClientToken申请服务器
         *
         * @param useClientTokenAPI
         * @return Builder.
         */
        public Builder setClientTokenAPI(boolean useClientTokenAPI) {
            this.useClientTokenAPI = useClientTokenAPI;
            return this;
        }

        /**
         * 设置编码器类型 默认硬编 0：软编 1：硬编
         *
         * @param evncType
         * @return Builder
         */
        public Builder setEncoderType(int evncType) {
            // Any int is accepted; only 0 and 1 carry the documented meaning.
            this.evncType = evncType;
            return this;
        }

        /**
         * sdk环境
         *
         * @param appEnv
         * @return Builder
         */
        public Builder setAppEnv(CloudEnv appEnv) {
            this.appEnv = appEnv;
            return this;
        }

        /**
         * 是否开启权限申请
         *
         * @param permissionCheck
         * @return Builder
         */
        public Builder setPermissionCheck(boolean permissionCheck) {
            this.permissionCheck = permissionCheck;
            return this;
        }

        /**
         * 设置渠道号
         *
         * @param businessChannelCode
         * @return Builder
         */
        public Builder setBusinessChannelCode(String businessChannelCode) {
            this.businessChannelCode = businessChannelCode;
            return this;
        }

        /**
         * 初始化clear阈值
         *
         * @param clearCacheErrTimes
         * @return 返回builder
         */
        public Builder setClearCacheErrTimes(int clearCacheErrTimes) {
            this.clearCacheErrTimes = clearCacheErrTimes;
            return this;
        }

        /**
         * 提供外部构造器的set方法
         *
         * @param businessInfo
         * @return 返回builder
         */
        public Builder setBusinessInfo(BusinessInfo businessInfo) {
            // Stores the reference only, so a config built afterwards shares this same
            // BusinessInfo object with the builder.
            this.businessInfo = businessInfo;
            return this;
        }

        /**
         * 创建sdk运行时配置
         *
         * @return SdkConfig
         */
        public SdkConfig create() {
            // Each call builds a new config from the builder's current fields, so one builder can
            // produce several configs; object fields such as businessInfo and sdkInitListener are
            // shared by reference, not copied. Example: new
            // Builder(CloudEnv.SQC).setEncoderType(0).create() gives encoderType 0,
            // screenshotInterval 60, clearCacheErrTimes 3, cloudType CLOUD_TYPE_PHONE and
            // getAppEnv PRO_CLUSTER.
            SdkConfig config = new SdkConfig(appEnv, isEnableLog, isSupport265);
            config.isSupportLiveIm = isSupportLiveIm;
            config.sdkInitListener = sdkInitListener;
            config.liveRoomId = liveRoomId;
            // Replaces the true set by the constructor with the builder's choice.
            config.usePoolAPI = usePoolApi;
            config.useClientTokenAPI = useClientTokenAPI;
            config.multiplexing = multiplexing;
            config.enableStretch = enableStretch;
            // The builder's evncType becomes encoderType here, replacing the constructor's 1.
            config.encoderType = evncType;
            config.permissionCheck = permissionCheck;
            config.businessChannelCode = businessChannelCode;
            config.clearCacheErrTimes = clearCacheErrTimes;
            config.cloudType = cloudType;
            config.businessInfo = businessInfo;
            config.isCustomizeActivity = isCustomizeActivity;
            config.platform = platform;
            config.screenshotInterval = screenshotInterval;
            config.shortcutTargetClassName = shortcutTargetClassName;
            config.enableSpeedshieldCollect = enableSpeedshieldCollect;
            // Builder.mtu becomes mtuUdp here; an unset mtu gives 0.
            config.mtuUdp = mtu;
            config.renderView = renderView;
            return config;
        }
    }
}
