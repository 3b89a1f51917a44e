package com.weltania.android.core;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;

import com.weltania.android.bean.WeltaNiaPay;
import com.weltania.android.bean.WeltaNiaRole;
import com.weltania.android.bean.WeltaNiaState;
import com.weltania.android.event.BREventListener;
import com.weltania.android.event.BRLifecycleListener;
import com.weltania.android.platform.WeltaNiaChannel;
import com.weltania.android.utils.BRLogger;

/**
 * WeltaNia聚合入口：创建渠道(系统属性 weltania.channel，默认九游)，转发调用和生命周期
 */
public class WeltaNiaApi {

    private static final String DEFAULT_CHANNEL = "com.weltania.android.platform.JiuyouChannel";
    private static WeltaNiaApi instance;

    private BREventListener eventListener;
    private WeltaNiaChannel channel;
    private int orderSeq;

    public static synchronized WeltaNiaApi getInstance() {
        if (instance == null) {
            instance = new WeltaNiaApi();
        }
        return instance;
    }

    public void setEventListener(BREventListener listener) {
        eventListener = listener;
    }

    public BREventListener getEventListener() {
        return eventListener;
    }

    /**
     * 渠道实例，首次调用时按类名创建，并绑定当前Activity
     */
    public synchronized WeltaNiaChannel getChannel() {
        if (channel == null) {
            String name = System.getProperty("weltania.channel", DEFAULT_CHANNEL);
            try {
                channel = (WeltaNiaChannel) Class.forName(name).getConstructor().newInstance();
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException("channel " + name + " can't be created", e);
            }
            channel.setActivity(WindowContext.getActivity());
        }
        if (WindowContext.getActivity() != null) {
            channel.setActivity(WindowContext.getActivity());
        }
        return channel;
    }

    private static WeltaNiaState ok() {
        return new WeltaNiaState(WeltaNiaState.Code.success, null);
    }

    public void showProtocol() {
        getChannel().onProtocol();
    }

    public void onInit() {
        getChannel().onInit(ok());
    }

    public void onLogin() {
        getChannel().onLogin(false);
    }

    public void onLogout() {
        getChannel().onLogout(ok());
    }

    public void onUpRole(WeltaNiaRole role) {
        getChannel().upRole(ok(), role);
    }

    public void onPay(WeltaNiaPay pay) {
        pay.setOrderNum("BR" + System.currentTimeMillis() + (++orderSeq));
        BRLogger.d("order %s", pay.getOrderNum());
        getChannel().payment(pay);
    }

    public void onExit() {
        getChannel().onExit();
    }

    /**
     * 渠道Activity生命周期的转发入口
     */
    public BRLifecycleListener lifecycle() {
        return new BRLifecycleListener() {
            @Override
            public void onActivityCreated(Activity act, Bundle savedInstanceState) {
                WindowContext.set(act);
                for (BRLifecycleListener l : getChannel().getLifecycleListeners()) l.onActivityCreated(act, savedInstanceState);
            }

            @Override
            public void onActivityStarted(Activity act) {
                for (BRLifecycleListener l : getChannel().getLifecycleListeners()) l.onActivityStarted(act);
            }

            @Override
            public void onActivityResumed(Activity act) {
                WindowContext.set(act);
                for (BRLifecycleListener l : getChannel().getLifecycleListeners()) l.onActivityResumed(act);
            }

            @Override
            public void onActivityPaused(Activity act) {
                for (BRLifecycleListener l : getChannel().getLifecycleListeners()) l.onActivityPaused(act);
            }

            @Override
            public void onActivityStopped(Activity act) {
                for (BRLifecycleListener l : getChannel().getLifecycleListeners()) l.onActivityStopped(act);
            }

            @Override
            public void onActivitySaveInstanceState(Activity act, Bundle outState) {
                for (BRLifecycleListener l : getChannel().getLifecycleListeners()) l.onActivitySaveInstanceState(act, outState);
            }

            @Override
            public void onActivityDestroyed(Activity act) {
                for (BRLifecycleListener l : getChannel().getLifecycleListeners()) l.onActivityDestroyed(act);
            }

            @Override
            public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
                for (BRLifecycleListener l : getChannel().getLifecycleListeners()) l.onRequestPermissionsResult(requestCode, permissions, grantResults);
            }

            @Override
            public void onActivityResult(int requestCode, int resultCode, Intent data) {
                for (BRLifecycleListener l : getChannel().getLifecycleListeners()) l.onActivityResult(requestCode, resultCode, data);
            }

            @Override
            public void onConfiguration(Configuration configuration) {
                for (BRLifecycleListener l : getChannel().getLifecycleListeners()) l.onConfiguration(configuration);
            }
        };
    }
}
