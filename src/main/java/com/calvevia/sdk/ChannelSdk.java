/*
 * Holds process-wide SDK setup in two stages. init(Application) loads the configuration, exiting
 * the process if that fails, then applies the debug flag, sets up the channel plugin and
 * initializes third-party SDKs. initMainActivity must run afterwards with the main activity. It
 * registers bug reporting, may show the announcement, reports activation once per process, and
 * loads init data, killing the process if that fails. Only then does it give the activity to the
 * plugin. Customer-service calls forward to CustomerManager, and the singleton keeps the
 * application context, main activity and debug flag.
 */
package com.calvevia.sdk;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

import com.calvevia.sdk.annoucement.AnnoucementActivity;
import com.calvevia.sdk.buggly.BugReport;
import com.calvevia.sdk.config.Configurationer;
import com.calvevia.sdk.customer.CustomerManager;
import com.calvevia.sdk.event.ActiveEventHandler;
import com.calvevia.sdk.event.InitEvent;
import com.calvevia.sdk.log.Logger;
import com.calvevia.sdk.manager.ChannelSdkManager;
import com.calvevia.sdk.manager.ThirdManager;

import java.io.IOException;
import java.util.HashMap;

import org.json.JSONException;

public class ChannelSdk {

    private static ChannelSdk sChannelSdk;
    private boolean isDebug;
    private Activity mainActivity;
    private Context mContext;
    private boolean isInited = false;

    /**
     * Static, so the activation report is sent at most once per process however often
     * initMainActivity runs.
     */
    private static boolean isActive = false;

    /**
     * The whole method is synchronized, so concurrent first calls still create only one instance.
     */
    public static synchronized ChannelSdk getInstance() {
        if (sChannelSdk == null) {
            sChannelSdk = new ChannelSdk();
        }
        return sChannelSdk;
    }

    /**
     * 若没有特殊情况和需要，使用此init进行初始化就行。不要调用下面的
     */
    public void init(Application context) {
        if (isInited) {
            return;
        }
        // Kept so that getMyApplication can hand the Application back.
        this.mContext = context;
        //加载配置文件
        try {
            Configurationer.getInstance().loadConfig(context);
        } catch (IOException | JSONException e) {
            e.printStackTrace();
            // A config that cannot be read or parsed ends the process at once, because later steps
            // depend on it.
            System.exit(0);
        }
        // The debug value from the loaded config is pushed to this object, Configurationer and
        // Logger.
        setDebug(Configurationer.getInstance().isDebug());

        //初始化渠道插件
        ChannelSdkManager.getInstance().initPlugin(context);
        // The plugin is set up first, then its application hook runs, then third-party SDKs are
        // initialized.
        ChannelSdkManager.getPlugin().initApplication(context);

        //初始化第三方的sdk
        ThirdManager.initApplication(context);
    }

    public Application getMyApplication() {
        // The cast holds because mContext is only assigned from init, whose parameter is an
        // Application.
        return (Application) mContext;
    }

    /**
     * 必须位于渠道init落地后
     */
    public void initMainActivity(Activity context) {
        //bugly注册
        BugReport.register(context);

        mainActivity = context;
        //显示公告
        if (Configurationer.getChannelConf().isShowAnnouncement()) {
            // startActivity only queues the announcement screen, so the rest of this method keeps
            // running.
            context.startActivity(new Intent(context, AnnoucementActivity.class));
        }
        //激活事件上报
        if (!isActive) {
            activeEvent(context);
        }
        //先获取游戏数据
        InitEvent.getInitData(context);
        //初始化数据，失败时退出进程
        if (InitEvent.initSdk(context)) {
            Toast.makeText(context, "游戏数据异常", Toast.LENGTH_SHORT).show();
            context.finish();
            android.os.Process.killProcess(android.os.Process.myPid());
            System.exit(0);
        }

        //初始化平台常规的sdk
        ChannelSdkManager.getInstance().setTopContext(context);
        ChannelSdkManager.getPlugin().initActivity(context);
    }

    public void setUnicorn(Activity context, HashMap<String, String> map, String systemName) {
        CustomerManager.getInstance().setMap(map,systemName);

    }

    /**
     * 启动智齿客服
     *
     * @param uid     用户id
     * @param name    用户名
     */
    public String startChatting(Activity context, String token, String uid, String name) {
        return CustomerManager.getInstance().startCustomer(context, token, uid, name);
    }

    /**
     * 启动智齿客服，建议使用上面的带参方法
     *
     * @deprecated
     */
    @Deprecated
    public String startChatting(Activity context) {
        return CustomerManager.getInstance().startCustomer(context);
    }

    /**
     * 启动智齿网页聊天
     *
     * @param uid     用户id
     * @param name    用户名
     */
    public void startChatWeb(Activity context, String token, String uid, String name) {
        CustomerManager.getInstance().startCustomerWithWeb(context, token, uid, name);
    }

    //激活事件上报
    private void activeEvent(Activity activity) {
        ActiveEventHandler.reportActive(activity);
        // Set after the report, so later calls skip activeEvent.
        isActive = true;
    }


    public Activity getMainActivity() {
        return mainActivity;
    }


    public void init(Application context, boolean isDebug) {
        // Runs the normal init, then overrides the config's debug value with the explicit flag.
        init(context);
        setDebug(isDebug);
    }

    public boolean isDebug() {
        return isDebug;
    }

    /**
     * Keeps this flag, Configurationer and Logger in agreement.
     */
    public void setDebug(boolean debug) {
        this.isDebug = debug;
        Configurationer.getInstance().setDebug(debug);
        Logger.setDebug(debug);
    }


    public String getSdkVersion() {
        return "1.0.0";
    }

}
