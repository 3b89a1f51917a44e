package com.cylara.acsdk.widget;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

/** Checks runtime permissions and asks the user for them through a transparent Activity. */
public final class PermissionHelper {

    static final Map<Integer, PermissionListener> pending = new ConcurrentHashMap<>();
    static final AtomicInteger nextRequest = new AtomicInteger(1);

    private PermissionHelper() {
    }

    /** Whether every one of the permissions is granted. */
    public static boolean StreamSdkQ(Context context, String... permissions) {
        for (String permission : permissions) {
            if (context.checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    /** Asks for the permissions that are not granted yet; the listener hears the outcome. */
    public static void StreamSdkQ(Context context, PermissionListener listener, String... permissions) {
        if (StreamSdkQ(context, permissions)) {
            listener.permissionGranted(permissions);
            return;
        }
        int request = nextRequest.getAndIncrement();
        pending.put(request, listener);
        context.startActivity(new Intent(context, PermissionActivity.class)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                .putExtra("request", request)
                .putExtra("permissions", permissions));
    }

    /** The transparent Activity that shows the system's permission dialog. */
    public static class PermissionActivity extends Activity {
        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            String[] permissions = getIntent().getStringArrayExtra("permissions");
            int request = getIntent().getIntExtra("request", 0);
            if (permissions == null || !pending.containsKey(request)) {
                finish();
                return;
            }
            requestPermissions(permissions, request);
        }

        @Override
        public void onRequestPermissionsResult(int request, String[] permissions, int[] results) {
            PermissionListener listener = pending.remove(request);
            List<String> denied = new ArrayList<>();
            for (int i = 0; i < permissions.length; i++) {
                if (i >= results.length || results[i] != PackageManager.PERMISSION_GRANTED) denied.add(permissions[i]);
            }
            if (listener != null) {
                if (denied.isEmpty()) {
                    listener.permissionGranted(permissions);
                } else {
                    listener.permissionDenied(denied.toArray(new String[0]));
                }
            }
            finish();
        }
    }
}
