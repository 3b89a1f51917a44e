/*
 * Process-wide holder that forwards permission requests and checks to an implementation installed
 * through setRequestImpl. Until one is installed, requests are dropped and hasPermission reports
 * false.
 */
package cn.uc.paysdk.face.permission;

/**
 * @Description: 权限代理
 */

public class PermissionProxy implements IPermissionRequest {

    private IPermissionRequest mImpl;

    private PermissionProxy() {

    }

    public void setRequestImpl(IPermissionRequest mImpl) {
        // A null argument is ignored, so once installed the implementation can be replaced but not
        // cleared.
        if (mImpl == null) {
            return;
        }
        this.mImpl = mImpl;
    }

    public IPermissionRequest getRequestImpl() {
        return mImpl;
    }

    public static final PermissionProxy getInstance() {
        return InstanceHolder.INSTANCE;
    }

    @Override
    public void requestPermissionsForResult(String[] permissions, PermissionResultCallBack permissionResultCallBack, Object mOnEventCallback) {
        if (mImpl != null) {
            mImpl.requestPermissionsForResult(permissions, permissionResultCallBack, mOnEventCallback);
        }
    }

    @Override
    public boolean hasPermission(String permission) {
        if (mImpl != null) {
            return mImpl.hasPermission(permission);
        }
        return false;
    }

    /**
     * The holder class delays creating the instance until getInstance first touches it; class
     * initialization creates it exactly once.
     */
    private static class InstanceHolder{
        private static final PermissionProxy INSTANCE = new PermissionProxy();
    }
}
