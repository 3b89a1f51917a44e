/*
 * Receives each permission's grant or denial, then a Bundle when the request finishes.
 */
package cn.uc.paysdk.face.permission;

import android.os.Bundle;

public interface PermissionResultCallBack {

    void onGranted(String permission);

    void onDenied(String permission);

    void finished(Bundle bundle);
}
