package cn.uc.paysdk.face;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import cn.uc.paysdk.face.commons.SDKCallbackListener;
import cn.uc.paysdk.face.listener.CallbackListener;

import java.util.HashMap;

/**
 * 命令分发器: 执行一条命令, 或交给为该命令注册的分发器
 */
public interface IDispatcher {
    Bundle invoke(Commands command, Bundle params, Activity activity, SDKCallbackListener callBack);

    void register(Context context, String serviceName, CallbackListener<Bundle, Bundle> listener,
                  HashMap<Commands, IDispatcher> dispatcherMap);

    CallbackListener<Bundle, Bundle> getCallbackListener();

    IDispatcher getDispatcher(Commands command);

    Context getContext();
}
