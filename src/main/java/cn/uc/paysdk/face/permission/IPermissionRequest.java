/*
 * Contract for asking for permissions with a result callback and checking whether a single
 * permission is granted.
 */
package cn.uc.paysdk.face.permission;

public interface IPermissionRequest {
    void requestPermissionsForResult(String[] permissions, PermissionResultCallBack permissionResultCallBack, Object mOnEventCallback);

    boolean hasPermission(String permission);
}
