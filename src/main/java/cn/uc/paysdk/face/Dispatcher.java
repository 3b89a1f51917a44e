/*
 * Base for command handlers. register stores the application context, a Bundle-to-Bundle callback
 * listener and a shared map from Commands to handlers, and getDispatcher looks up the handler for
 * a command in that map. Subclasses supply invoke. Until register runs, the getters return null.
 */
package cn.uc.paysdk.face;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import cn.uc.paysdk.face.commons.SDKCallbackListener;
import cn.uc.paysdk.face.listener.CallbackListener;

import java.util.HashMap;

public abstract class Dispatcher implements IDispatcher {
    protected CallbackListener<Bundle, Bundle> listener = null;
    protected Context context = null;
    protected HashMap<Commands, IDispatcher> dispatcherMap = null;

    public Dispatcher() {

    }

    @Override
    public abstract Bundle invoke(Commands command, Bundle params, Activity activity,
                                  SDKCallbackListener callBack);

    @Override
    public void register(Context context, String serviceName, CallbackListener<Bundle, Bundle> listener,
                         HashMap<Commands, IDispatcher> dispatcherMap) {
        // Keeps the application context rather than the one passed in, so a short-lived Activity
        // is not retained; the argument must not be null.
        this.context = context.getApplicationContext();
        this.listener = listener;
        this.dispatcherMap = dispatcherMap;
    }

    @Override
    public CallbackListener<Bundle, Bundle> getCallbackListener() {
        return this.listener;
    }

    @Override
    public IDispatcher getDispatcher(Commands command) {
        // Stays null when register has not run or the map has no entry for the command.
        IDispatcher dispatcher = null;
        if (this.dispatcherMap != null) {
            if (this.dispatcherMap.containsKey(command)) {
                dispatcher = this.dispatcherMap.get(command);
            }
        }
        return dispatcher;

    }

    @Override
    public Context getContext() {
        return this.context;
    }

}
