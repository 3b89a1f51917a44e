/*
 * Declares an Activity-shaped surface of window, content views, view lookup, resources, inflaters,
 * intents, preferences, system services and class loader, so code can work against this interface
 * instead of an Activity. It extends IProxyBridge, whose attach receives the host Activity and
 * whose two callbacks carry activity results and permission results; getActivity hands back an
 * Activity behind the surface.
 */
package cn.uc.paysdk.face.bridge;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

public interface IProxyActivity extends IProxyBridge {
    @Override
    void attach(Activity mProxy);

    boolean isFinishing();
    Window getWindow();
    void addContentView(View v, ViewGroup.LayoutParams lp);
    void setContentView(int resId);

    void setContentView(View v, ViewGroup.LayoutParams lp);
    void setContentView(View v);
    WindowManager getWindowManager();
    void startActivity(Intent intent);
    Intent getIntent();
    void finish();
    View findViewById(int id);
    Resources getResources();
    MenuInflater getMenuInflater();
    LayoutInflater getLayoutInflater();
    AssetManager getAssets();
    Context getApplicationContext();
    Activity getActivity();

    SharedPreferences getSharedPreferences(String pPrefName, int pMode);

    Object getSystemService(String name);
    ClassLoader getClassLoader();
}
