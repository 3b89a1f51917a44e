/*
 * Holds one process-wide set of tuning values (timeouts, retry counts and intervals, upload
 * limits) with built-in defaults. sConfigItem is public and non-final, so code can change single
 * fields or swap the whole object. getConfigItem returns whatever instance is current, not a copy.
 */
package com.zallevan.client.config;

public final class SdkInitConfig {
    public static ConfigItem sConfigItem = new ConfigItem();

    public static ConfigItem getConfigItem() {
        return sConfigItem;
    }

    public static class ConfigItem {
        public int errMaxTimesClearCache = 3;
        public boolean isForceClearCache = false;

        public int httpTimeout = 5000;
        public int httpReadTimeout =  5000;



        public int httpStartLoopInterval  = 500;


        public int httpApiLoopInterval = 1000;
        public int httpApiFailRetryInterval = 500;
        public int httpApiFailRetryMaxCount = 2;
        public int httpApiLoopRetryMaxCount = 5;
        public int httpApiReqCloudGameLoopRetryMaxCount = 10;
        public int httpApiHotFixFailRetryMaxCount = 2;
        public int httpApiHotFixFailRetryInterval = 1000;
        public int wssUploadFileRetryCount = 2;
        public int wssUploadFileRetryInterval = 1500;


        public int retryConnectionMaxCount = 1;
        public int uploadRetryCount = 3; // 分片上传的重试次数
        public long uploadRetryDelayed = 3000; // 分片上传的重试时间间隔
        public long uploadFileTimeoutPeriod = 120 * 1000; // 上传一个分片的超时时长
        public float uploadApkSizeRatio = 3; // 上传apk时计算可用空间的系数
        public float uploadFileSizeRatio = 1; // 拷贝文件时计算可用空间的系数
        //上传的最小要求 500MB
        public long uploadMinimumAvailableStorage = 500 * 1024 * 1024;

        public int httpApiGetNewWorkerDomainFailRetryInterval = 500;
        public int httpApiGetNewWorkerDomainFailRetryMaxCount = 1;

        /*域名不可用次数上限*/
        public int cbTopDomainNameUnavailableLimitCount = 2;

        public int msgKeepDevicesAliveInterval = 5000;
        public int msgTryKeepErrorDevicesAliveInterval = 8000;


        /**
         * Fields without an initializer start as null or false until something assigns them.
         */
        public String elkWhiteListKeys;
        /**
         * 是否启用安装黑名单
         */
        public boolean isEnableCallInstallBlackList;

        public String channel;
        public int mtuUdp = -1;

        // 多语言资源包版本
        public String t18nLanguagePkgVersionCode;

        public String bakTopDomainNameEncrypted;

    }
}
