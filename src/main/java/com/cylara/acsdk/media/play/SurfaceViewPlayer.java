package com.cylara.acsdk.media.play;

import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;

import com.cylara.acsdk.media.MediaOwner;
import com.cylara.acsdk.media.ViewUtils;
import com.cylara.utils.Log;

//
// Load video through `SurfaceView`
//
public final class SurfaceViewPlayer
        extends com.cylara.acsdk.media.codec.CodecPlayer
        implements SurfaceHolder.Callback {

    public SurfaceView surfaceView;

    public SurfaceViewPlayer(MediaOwner owner) {
        super("SurfaceViewPlayer", owner);
    }

    @Override
    public Surface getSurface() {
        if (surfaceView != null) {
            return surfaceView.getHolder().getSurface();
        }
        return null;
    }

    @Override
    public void setView(View newView) {
        if (newView instanceof SurfaceView) {
            if (newView != surfaceView) {
                setView((View) null);
                surfaceView = (SurfaceView) newView;
                Log.info(TAG, "view=" + describeView());
                surfaceView.getHolder().addCallback(this);
                Surface surface = getSurface();
                if (surface != null && surface.isValid())
                    updateSurface();
            }
        } else if (surfaceView != null) {
            surfaceView.getHolder().removeCallback(this);
            surfaceView = null;
            Log.info(TAG, "view=" + describeView());
        }
    }

    @Override
    public String describeView() {
        return ViewUtils.describe(surfaceView);
    }

    //=== SurfaceHolder.Callback ===

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int w, int h) {
        Log.info(TAG, "surfaceChanged(%d, %d)", w, h);
        updateSurface();
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        Log.info(TAG, "surfaceCreated()");
        setSurfaceReady(true);
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        Log.info(TAG, "surfaceDestroyed(), resetCount:" + resetCount);
        if (resetCount <= 0)
            sendEvent(101);
    }
}
