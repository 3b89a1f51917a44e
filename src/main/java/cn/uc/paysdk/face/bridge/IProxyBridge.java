/*
 * Contract for receiving a host Activity through attach and forwarding its activity-result and
 * permission-result callbacks.
 */
package cn.uc.paysdk.face.bridge;

import android.app.Activity;
import android.content.Intent;

public interface IProxyBridge {
    public void attach(Activity mProxy);

    void onActivityResult(int requestCode, int resultCode, Intent data);

    void onRequestPermissionsResult(int requestCode,  String[] permissions, int[] grantResults);

}
