/*
 * Central logging entry point on a replaceable singleton. Static methods such as d, i, w, e,
 * logExtra and the mark family map their arguments to a priority, an action code and record
 * fields, and submit queues the write on a single-thread executor. writeRecord builds a LogRecord
 * and buffers it until init has run, or otherwise dispatches it to a writer and channel chosen per
 * record, flushing action 4 and writing the rest. init(tag) calls startLogging, which configures
 * LogContext, prunes and uploads old files, then drains the buffer on the executor and sets the
 * initialized flag.
 */
package cn.uc.paysdk.log;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import cn.uc.paysdk.common.CommonVars;
import cn.uc.paysdk.common.utils.StorageUtil;
import cn.uc.paysdk.log.impl.DateLogFileName;
import cn.uc.paysdk.log.impl.LogRetentionPolicy;
import cn.uc.paysdk.log.impl.LogSwitch;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

/**
 * 日志入口, 初始化完成前的记录先缓存, 初始化后再分发到写入通道
 */
public class Logger {

    public static final String JNI_TAG = "JNI";
    public static final String JAVA_TAG = "JAVA";
    public static final String TAG_FOR_PREFERENTIAL = "TAG_FOR_PREFERENTIAL";

    /**
     * Placeholder code, stored in the record's tag field as the string "-1" when a caller supplies
     * no code.
     */
    static private final int NO_VALUE = -1;
    static private final String SUCCESS = "success";
    static private final String FAIL = "fail";
    static private final String ERROR = "error";
    static private final String END = "end";
    private static final String MARK = "mark";

    private final LogContext logContext = LogContext.getInstance();

    private final LogWriterFactory channelRegistry = new LogWriterFactory();;

    private final LogWriterSelector writerSelector = new LogWriterSelector();

    /**
     * Replaceable through setInstance; each static method uses whichever instance is current at
     * call time.
     */
    static private Logger INSTANCE = new Logger();

    static public void setInstance(Logger INSTANCE) {
        Logger.INSTANCE = INSTANCE;
    }

    /**
     * 设置日志执行线程池
     * 
     * @param executor
     */
    static public void setLogExecutor(Executor executor) {
        Logger.executor = executor;
    }

    /**
     * A single thread keeps queued records in submission order; setLogExecutor swaps it, and the
     * startLogging drain uses whichever executor is set at that time.
     */
    static private Executor executor = Executors.newSingleThreadExecutor();

    protected Logger() {
        super();
    }

    /**
     * Per tag: true once init succeeded, false after a failed attempt, absent if never tried.
     */
    static private final Map<String, Boolean> initializedTags = new ConcurrentHashMap<String, Boolean>();

    public static LogContext getContext() {
        return INSTANCE.logContext;
    }


    /**
     * Records written before initialization, guarded by the instance lock and dispatched in
     * arrival order by the drain task.
     */
    private List<LogRecord> pendingRecords = new ArrayList<LogRecord>();

    boolean initialized;

    /**
     * d, i, w and e map to priorities 1 to 4 with action 1. Here the caller's tag becomes the
     * component, notes fill extra, and CommonVars.GAME_ID fills notes, so an empty notes argument
     * drops the call.
     */
    public static void d(String tag, String dbgLog,String notes) {
        INSTANCE.enqueue(1, 1, tag, dbgLog,
                "" + NO_VALUE, notes, null, false, CommonVars.GAME_ID);

    }


    public static void log(String tag, String msg) {
        // Uses msg as both the debug text and the notes, so an empty msg is dropped by the action
        // 1 check.
        d(tag, msg, msg);
    }

    public static void i(String tag, String dbgLog,String notes) {
        INSTANCE.enqueue(2, 1, tag, dbgLog,
                "" + NO_VALUE, notes, null, false, CommonVars.GAME_ID);

    }

    public static void w(String tag, String dbgLog,String notes) {
        w(tag, dbgLog, NO_VALUE,notes);
    }

    public static void w(String tag, String dbgLog, int code,String notes) {
        // The code is stored in the tag field as text, so 404 becomes "404".
        INSTANCE.enqueue(3, 1, tag, dbgLog, "" + code, notes, null, false, CommonVars.GAME_ID);
    }

    /**
     * 不上传服务器log
     * @param tag
     * @param dbgLog
     * @param detail
     * @param notes
     */
    public static void e(String tag, String dbgLog, String detail, String notes) {
        // The record is still dropped when detail is empty, because detail becomes extra.
        e(tag, dbgLog, NO_VALUE, detail, false,notes);
    }



    /**
     * <p>
     * 记录错误信息
     * </p>
     * 
     * @param tag 业务模块domain
     * @param dbgLog 详情
     */
    public static void e(String tag, String dbgLog, int code, String detail, String notes) {
        e(tag, dbgLog, code, detail, false,notes);
    }


    /**
     * <p>
     * 记录错误信息
     * </p>
     * 
     * @param tag 业务模块domain
     * @param dbgLog 详情
     */
    public static void e(String tag, String dbgLog, int code, String detail, boolean isUpload,String notes) {

        // Unlike d, i and w, this passes the caller's notes into the notes field and detail into
        // extra.
        INSTANCE.enqueue(4, 1, tag, dbgLog, "" + code, detail, null, isUpload, notes);
    }

    /**
     * <p>
     * 直接写入的严重错误信息, detail 为空时不记录
     * </p>
     * 
     * @param tag 业务模块domain
     * @param dbgLog 详情
     */
    public static void critical(String tag, String dbgLog, String detail, boolean isUpload,String notes) {

        // Skips the executor and writes on the caller's thread with action 4, which dispatchRecord
        // flushes rather than writes; writeIfValid skips an empty detail.
        INSTANCE.writeIfValid(6, 4, tag, dbgLog, "" + NO_VALUE, detail, null, isUpload, "", 0L, notes);
    }

    public static void logDuration(String tag, long duration, String detail, boolean isUpload, String notes) {
        // Action 5 passes submit's check whatever detail holds; the duration is carried in its own
        // field.
        INSTANCE.submit(7, 5, tag, "", "" + NO_VALUE, detail, null, isUpload, "", duration, notes);
    }

    /**
     * 写入带附加信息的日志
     * 
     * @param tag
     * @param title
     * @param detail
     * @param extra
     */
    public static void logExtra(String tag, String title, String detail,String extra, boolean isUpload,String notes) {
        // Both logExtra and logEvent use priority 5 and action 2. logExtra puts detail in extra
        // and its extra in title, while logEvent puts its extra in extra and leaves title null.
        INSTANCE.enqueue(5, 2, tag, title, "" + NO_VALUE, detail, extra, isUpload, notes);

    }

    /**
     * 写入事件日志
     *
     * @param tag
     * @param msg
     */
    public static void logEvent(String tag, String msg,String extra, boolean isUpload,String notes) {
        INSTANCE.enqueue(5, 2, tag, msg, NO_VALUE + "", extra, null, isUpload, notes);

    }

    /**
     * 标记一个方法结束，附带耗时信息
     * 
     * @param tag
     * @param duration
     * @param methodName
     */
    public static void markEnd(String tag, long duration,String methodName) {
        markTimed(END, tag, null, duration, methodName);
    }

    /**
     * 标记一个方法正常结束
     * 
     * @param tag
     */
    public static void markSuccess(String tag,String notes) {
        markMessage(SUCCESS, tag, null,notes);
    }


    /**
     * 标记一个方法正常结束
     *
     * @param tag
     */
    public static void markSuccess(String tag, String message,String notes) {
        markMessage(SUCCESS, tag, message,notes);
    }

    public static void markSuccess(String tag, long duration,String notes) {
        markTimed(SUCCESS, tag, null, duration,notes);
    }

    public static void markFail(String tag, String detail,String notes) {
        markMessage(FAIL, tag, detail,notes);
    }


    public static void markError(String tag, String detail,String notes) {
        markMessage(ERROR, tag, detail,notes);
    }

    public static void markFail(String tag, String detail, long duration,String notes) {
        markTimed(FAIL, tag, detail, duration,notes);
    }

    static void markMessage(String status, String tag, String detail,String notes) {
        markTimed(status, tag, detail, 0,notes);
    }

    /**
     * 内建普通 mark log, 根据 status 区分
     *
     * @param status 业务状态 [end success fail error]
     * @param tag 业务模块domain
     * @param detail 详情
     * @param duration 模块占用时间
     */
    static void markTimed(String status, String tag, String detail, long duration,String notes) {
        // All marks share component "mark", priority 5, action 3 and isUpload true; the caller's
        // tag goes into the tag field, where writeRecord checks for "init".
        INSTANCE.submit(5, 3, MARK, "", tag,
                detail, null, true, status, duration,notes);
    }

    void enqueue(int priorty, int action, String component, String dbgLog, String tag,
            String extra,String title, boolean isUpload, String notes) {
        submit(priorty, action, component, dbgLog, tag, extra,title, isUpload, "", 0,notes);
    }

    protected void submit(final int priorty, final int action, final String component,
                          final String dbgLog, final String tag, final String extra,  final String title, final boolean isUpload, final String status,
                          final long duration, final String notes) {

        // 参数前提
        if ((action == 1) && (TextUtils.isEmpty(extra))) {
            // Only action 1 needs a non-empty extra, and the check runs on the caller's thread
            // before anything is queued.
            return;
        }

        // writeRecord runs on the executor, so the caller does not wait for the instance lock.
        executor.execute(new Runnable() {

            @Override
            public void run() {
                writeRecord(priorty, action, component, dbgLog, tag, extra, title,isUpload, status, duration,notes);
            }

        });

    }

    protected void writeIfValid(final int priorty, final int action, final String component,
            final String dbgLog, final String tag, final String extra,final String title,final boolean isUpload,
            final String status, final long duration,final String notes) {

        // 参数前提
        if ((action == 4) && (TextUtils.isEmpty(extra))) {
            return;
        }

        writeRecord(priorty, action, component, dbgLog, tag, extra, title,isUpload,status, duration,notes);
    }

    /**
     * Accumulates the extras of "init" error marks, each followed by "|", until the next init end
     * or success mark takes them.
     */
    private String pendingInitTags = "";

    synchronized void writeRecord(int priorty, int action, String component, String dbgLog, String tag,
            String extra, String title,boolean isUpload, String status, long duration, String notes) {

        try {

            // Error marks for "init" are only collected, and a detail already contained in the
            // text, even as a substring, is not added again. An end or success mark takes the
            // collected text as its extra and resets it. Example: errors "a" then "b", then a
            // success mark, give extra "a|b|" with status success; an end mark would give the same
            // extra with status fail.
            if ("init".equals(tag)) {
                if (END.equals(status) || SUCCESS.equals(status)) {
                    extra = pendingInitTags;
                    pendingInitTags = "";
                    if (END.equals(status)) {
                        status = Logger.FAIL;
                    }
                } else if (ERROR.equals(status)) {

                    if (!pendingInitTags.contains(extra)) {
                        pendingInitTags += extra + "|";
                    }
                    return;
                }
            }

            LogRecord record = new LogRecord(priorty, action, component, dbgLog, tag, extra, title,isUpload,
                    status, duration, notes);

            // Buffered records keep their order; once the drain task sets initialized, new records
            // are dispatched directly.
            if (!initialized) {
                // 未初始化时先缓存
                pendingRecords.add(record);
            } else {
                dispatchRecord(record);
            }

        } catch (Throwable e) {
            // Log防御式编程
            e.printStackTrace();
        }

    }

    void dispatchRecord(LogRecord record) {

        LogWriter writer = writerSelector.select(logContext, record);
        // When no writer or no channel exists for the record's action, the record is discarded.
        if (writer == null) {
            return;
        }

        LogChannel channel = channelRegistry.getChannel(record.getAction());
        if (channel == null) {
            return;
        }

        // The writer is rebound to this record's channel before every write, so one writer can
        // serve several actions.
        writer.bindChannel(channel);

        // 根据日志类型选择写入方式
        if (record.getAction() == 4) {
            writer.flushRecord(logContext, record);
        } else {
            writer.writeRecord(logContext, record);
        }
    }

    /**
     * 获取 sdk 预设 CI 配置属性
     * 
     * @param context
     * @return
     */
    public synchronized static String getSdkCI(Context context) {

        // Reads the stored CI from private shared preferences; a missing or empty value is
        // returned as "".
        SharedPreferences aSharePreferencesService = context.getSharedPreferences(
                "cn.uc.gamesdk.pref", Context.MODE_PRIVATE);
        String ci = aSharePreferencesService.getString("cn.uc.gamesdk.ci", "");

        if (TextUtils.isEmpty(ci)) {
            ci = "";
        }
        return ci;
    }

    public static void init(String tag) {

        try {
            // An already initialized tag returns at once; a tag whose earlier attempt failed is
            // removed and tried again.
            if (initializedTags.containsKey(tag)) {
                if (initializedTags.get(tag)) {
                    return;
                }
                else {
                    initializedTags.remove(tag);
                }
            }

            INSTANCE.startLogging(tag);

            initializedTags.put(tag, true);

        } catch (Throwable e) {
            // Log防御式编程
            e.printStackTrace();
            // Marks the failure so the next init call with this tag retries.
            initializedTags.put(tag, false);
        }

    }


    /**
     * @param rootDirName 日志存储文件夹名称
     */
    protected void startLogging (final String rootDirName){

        synchronized (this) {
            // Clears collected init errors under the same lock writeRecord holds.
            pendingInitTags = "";
        }


        // 初始化日志上下文
        CommonVars.GAME_SDK_CI = getSdkCI(CommonVars.context);
        logContext.setSystemProxy(new DefaultSystemProxy());
        // The tag passed to init doubles as the log folder name; an empty tag keeps the default
        // folder.
        logContext.setLogFolderName(rootDirName);
        LogConfig mLogConfig = new LogConfig(CommonVars.context);
        logContext.setLogConfig(mLogConfig);
        // 设置日志上传实现
        LogSwitch uploaderBridgeStrategy = new LogSwitch(true);
        // clearAndUpload needs the uploader, the system proxy and the config in place, so these
        // are set before it runs.
        LogFiles.setUploader(uploaderBridgeStrategy);
        // 删除符合条件的日志并上传日志
        Date today = new Date();
        // Runs on the calling thread: deletes the files that the first filter, built from today
        // and the configured retain days, accepts, then uploads the files the second filter
        // accepts.
        LogFiles.clearAndUpload(logContext, new DateLogFileName(today, logContext.getConfig().getRetainDays()),
                new LogRetentionPolicy(today, 0));


        // Queued behind any earlier submits on the same executor, so those records are buffered
        // and then drained here; the buffer is empty before initialized turns true.
        executor.execute(new Runnable() {
            @Override
            public void run() {

                try {

                    synchronized (Logger.this) {
                        for (LogRecord record : pendingRecords){
                            dispatchRecord(record);
                        }

                        pendingRecords.clear();

                        initialized = true;
                    }

                }catch (Throwable e){

                    // Log防御式编程
                    e.printStackTrace();
                }

            }
        });

    }

    /**
     * Answers every query from CommonVars static fields at call time and computes storage sizes
     * from CommonVars.context, so values reflect those fields when a record is written.
     */
    static class DefaultSystemProxy implements LogContext.SystemProxy {

        @Override
        public String getUtdid() {
            return CommonVars.UTDID;
        }

        @Override
        public String getUcid() {
            return CommonVars.UCID;
        }

        @Override
        public String getChannelId() {
            return CommonVars.CHANNEL_ID;
        }

        @Override
        public String getUserId() {
            return CommonVars.USER_ID;
        }

        @Override
        public String getSimOperator() {
            return CommonVars.SIM_OPERATOR;
        }

        @Override
        public String getGameSdkVer() {
            return CommonVars.GAME_SDK_VER;
        }

        @Override
        public String getGameId() {
            return CommonVars.GAME_ID;
        }

        @Override
        public String getGameBizId() {
            return CommonVars.GAME_BIZ_ID;
        }

        @Override
        public String getGameSdkCi() {
            return CommonVars.GAME_SDK_CI;
        }

        @Override
        public String getSdkVersion() {
            return CommonVars.SDK_VERSION;
        }

        @Override
        public String getEquipmentOs() {
            return CommonVars.EQUIPMENT_OS;
        }

        @Override
        public String getEquipmentOsName() {
            return CommonVars.EQUIPMENT_OS_NAME;
        }

        @Override
        public String getNetworkType() {
            return CommonVars.NETWORK_TYPE;
        }

        @Override
        public String getEquipmentModel() {
            return CommonVars.EQUIPMENT_MODEL;
        }

        @Override
        public String getEquipmentMac() {
            return CommonVars.EQUIPMENT_MAC;
        }


        @Override
        public long getInternalStorageAvailable() {
            return StorageUtil.getInternalStorageAvaliableSize(CommonVars.context);
        }

        @Override
        public long getExternalStorageAvailable() {
            return StorageUtil.getExternalStorageAvaliableSize(CommonVars.context);
        }

        @Override
        public String getSimIccid() {
            return CommonVars.SIM_ICCID;
        }

        @Override
        public String getPhoneImsi() {
            return CommonVars.PHONE_IMSI;
        }

        @Override
        public String getPhoneNumber() {
            return CommonVars.PHONE_NUMBER;
        }

        @Override
        public String getEquipmentImei() {
            return CommonVars.EQUIPMENT_IMEI;
        }

        @Override
        public Context getContext2() {
            return CommonVars.context;
        }
    }


}
