/*
 * Keeps one SDK result listener per Context in a lazily created singleton, keyed by the context's
 * toString(), so adding a second listener for the same context replaces the first. onResult
 * snapshots the registered listeners and, on the main thread, hands each one the code, message and
 * info. For code 7 it also calls logOutForYiDun after each listener while the security manager
 * reports it is initialised.
 */
package com.calvevia.sdk.wrapper;

import android.content.Context;

import com.calvevia.sdk.ChannelSdkContext;
import com.calvevia.sdk.ChannelSdkListener;
import com.galravex.yidun.SDKSecurityManager;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class ChannelListenerContainer {

    private HashMap<String, ChannelSdkListener> map=new HashMap<>();
    private static ChannelListenerContainer sChannelListenerContainer;

    public static synchronized ChannelListenerContainer getInstance() {
        if(sChannelListenerContainer==null)
            sChannelListenerContainer=new ChannelListenerContainer();
        return sChannelListenerContainer;
    }

    /*
     * 添加SDK监听器
     */
    public synchronized void addListener(Context context, ChannelSdkListener listener) {
        if(context!=null&&listener!=null)
            map.put(context.toString(), listener);
    }

    /*
     * 删除SDK监听器
     */
    public synchronized void removeListener(Context context) {
        if(context!=null)
            map.remove(context.toString());
    }

    /*
     * SDK回调方法
     */
    public synchronized void onResult(final int code, final String msg, final HashMap<String, Object> info) {
        // The copy is made under the lock, so listeners added or removed after this call neither
        // receive nor miss this result, and the later iteration on the main thread cannot clash
        // with changes to the map.
        final Iterator iterator = new HashMap<>(map).entrySet().iterator();
        ChannelSdkContext.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                while(iterator.hasNext()) {
                    Map.Entry entry=(Map.Entry) iterator.next();
                    ChannelSdkListener listener=(ChannelSdkListener) entry.getValue();
                    listener.onResult(code,msg,info);
                    // 易盾登出
                    if (code==7&& SDKSecurityManager.INSTANCE.is_init()){
                        SDKSecurityManager.INSTANCE.logOutForYiDun();
                    }

                }
            }
        });
    }

}
