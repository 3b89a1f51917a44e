package cn.uc.paysdk.log;

import android.content.Context;
import android.text.TextUtils;

import cn.uc.paysdk.log.impl.LogEncoder;

import java.io.File;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

/**
 * 日志包上下文，被需接入应用获取以注入相关信息
 */
public class LogContext {

    /**
     * 默认日志存储文件夹名称
     */
    public static final String SHELL_LOGS_FOLDER_NAME = "shell_logs";

    /**
     * 实例
     */
    public static final LogContext getInstance() {
        return InstanceHolder.INSTANCE;
    }


    /**
     * 当前应用提供的信息支持接口
     */
    private SystemProxy systemProxy;

    /**
     * 定义日志存储规则的配置
     */
    private LogConfig config;

    /**
     * 日志文件存储的文件夹名称
     */
    private String logFolderName = SHELL_LOGS_FOLDER_NAME;

    private LogContext() {
    }

    /**
     * 设置日志存储文件夹名称, 为空时不修改
     *
     * @param logFolderName 日志存储文件夹名称
     */
    public void setLogFolderName(String logFolderName) {
        // Null or empty names leave the current folder name, which defaults to
        // SHELL_LOGS_FOLDER_NAME, unchanged.
        if (!TextUtils.isEmpty(logFolderName)) {
            this.logFolderName = logFolderName;
        }
    }

    /**
     * 获取内部日志存储路径
     *
     * @return 存储路径，提供结尾不带 "/"
     */
    public String getInternalLogPath() {
        // Requires setSystemProxy() first; with no proxy this line throws.
        File file = systemProxy.getContext2().getFilesDir();
        if (file == null) {
            return null;
        } else {
            String path = file.getAbsolutePath();
            // For example <filesDir>/shell_logs with the default folder name, with no trailing
            // separator.
            return path + File.separator + logFolderName;
        }
    }

    /**
     * 获取外部日志存储路径
     *
     * @return null
     */
    public String getExternalLogPath() {
        // Always null, so only the internal path is ever used for listing logs.
        return null;
    }



    /**
     * 应用提供的系统信息支持接口
     */
    public interface SystemProxy {
        /**
         * 获取 utdid
         */
        String getUtdid();

        /**
         * 获取 ucid
         */
        String getUcid();

        /**
         * 获取 channelId
         */
        String getChannelId();

        /**
         * 获取手机上当前登陆的 sim 卡号
         */
        String getSimIccid();

        /**
         * 获取手机上当前登陆的 sim 卡所属运营商
         */
        String getSimOperator();

        /**
         * 获取手机号码
         */
        String getPhoneNumber();

        /**
         * 获取当前网络描述
         */
        String getNetworkType();

        /**
         * 获取手机可用存储空间
         */
        long getInternalStorageAvailable();


        /**
         * 获取 sd card 可用存储空间
         */
        long getExternalStorageAvailable();

        /**
         * 获取当前登陆用户唯一 ID
         *
         * @return 返回登陆用户 ID
         */
        String getUserId();

        /**
         * 获取当前 app 预设投放游戏 ID
         *
         * @return 返回预设 app 投放游戏 ID
         */
        String getGameId();

        /**
         * 获取当前 app 预设投放业务 ID
         *
         * @return 返回预设 app 投放业务 ID
         */
        String getGameBizId();

        /**
         * 获取当前 app 对接 SDK 的版本号
         *
         * @return 返回预设 app 对接 SDK 的版本号
         */
        String getGameSdkVer();

        /**
         * 获取当前 app 对接 SDK 的 CI 配置信息
         *
         * @return 返回预设 app 对接 SDK CI 信息
         */
        String getGameSdkCi();

        /**
         * 获取 android 系统版本
         */
        String getEquipmentOs();

        /**
         * 获取 android 版本类型关键字
         *
         * @return 返回 android 类型关键字
         */
        String getEquipmentOsName();

        /**
         * 获取 android Mac地址
         *
         * @return android Mac地址
         **/

        String getEquipmentMac();
        /**
         * 获取 android device imei
         *
         * @return 返回 imei
         */
        String getEquipmentImei();

        /**
         * 获取 sim 卡 imsi
         *
         * @return 返回 imsi
         */
        String getPhoneImsi();

        /**
         * 获取 App Sdk Version
         *
         * @return 返回手机当前 App 对接的 Sdk 版本号
         */
        String getSdkVersion();

        /**
         * 获取 android 设备型号
         *
         * @return 返回 android 设备型号
         */
        String getEquipmentModel();

        /**
         * 获取应用 {@link Context}
         */
        Context getContext2();

    }


    public SystemProxy getSystemProxy() {
        return systemProxy;
    }

    /**
     * 设置应用信息提供接口
     * @param systemProxy
     */
    public void setSystemProxy(SystemProxy systemProxy) {
        // Must be set before getInternalLogPath() or any LogFiles operation, since both reach the
        // context through this proxy.
        this.systemProxy = systemProxy;
    }

    /**
     * 获取配置
     */
    public LogConfig getConfig() {
        return config;
    }

    /**
     * 设置配置
     * @param config
     */
    public void setLogConfig(LogConfig config) {
        this.config = config;
    }

    /**
     * M9 log 编码器
     */
    public static final LogEncoderBase M9_LOG_ENCODER = new LogEncoder();

    /**
     * 公用网络访问线程池
     */
    public static final Executor NETWORK_EXECUTOR = Executors.newSingleThreadExecutor();

    /**
     * 公用文件操作线程池
     */
    public static final Executor FILE_EXECUTOR = Executors.newSingleThreadExecutor();

    /**
     * Holder class gives one lazily created instance, initialised once by the JVM.
     */
    private static class InstanceHolder {
        private static final LogContext INSTANCE = new LogContext();
    }

    /**
     * 标记日志上传成功与否
     */
    public static boolean sIsUploadSuccess = false;

}
