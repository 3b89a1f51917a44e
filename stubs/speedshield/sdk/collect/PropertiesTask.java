/*
 * Stand-in, not the product: the speed-shield box-data collector (speedshield.sdk.collect,
 * proprietary, not served). The collector reads the device properties it can see (android.os.Build)
 * on its executor and reports to the callback: code "0" with the properties as JSON, or
 * "-1" with the error. Nothing is sent anywhere by the stand-in itself.
 */
package speedshield.sdk.collect;

import android.os.Build;

import org.json.JSONObject;

public class PropertiesTask implements Runnable {
    private final PropertiesCallback callback;

    public PropertiesTask(PropertiesCallback callback) {
        this.callback = callback;
    }

    @Override
    public void run() {
        try {
            JSONObject properties = new JSONObject();
            properties.put("brand", Build.BRAND);
            properties.put("model", Build.MODEL);
            properties.put("manufacturer", Build.MANUFACTURER);
            properties.put("device", Build.DEVICE);
            properties.put("fingerprint", Build.FINGERPRINT);
            properties.put("sdkInt", Build.VERSION.SDK_INT);
            callback.onResult("0", properties.toString());
        } catch (Exception e) {
            callback.onResult("-1", String.valueOf(e.getMessage()));
        }
    }
}
