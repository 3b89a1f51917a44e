/*
 * Decodes video straight onto a SurfaceView. surface() hands the decoder the holder's Surface, and
 * every create or change callback resets the codec on the current surface. When the surface is
 * destroyed, message 101 is sent only if resetCount is not positive.
 */
package com.cylara.acsdk.media.play;

import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;

import com.cylara.acsdk.media.CodecConfigs;
import com.cylara.acsdk.media.Filter;
import com.cylara.utils.Log;

//
// Load video through `SurfaceView`
//
public final class SurfaceViewPlayer
        extends com.cylara.acsdk.media.codec.BaseVideoDecoder
        implements SurfaceHolder.Callback {

    public SurfaceView surfaceView;

    public SurfaceViewPlayer(Filter owner) {
        super("SurfaceViewPlayer", owner);
    }

    @Override
    public Surface surface() {
        // Returns null while no view is bound.
        if (surfaceView != null) {
            return surfaceView.getHolder().getSurface();
        }
        return null;
    }

    @Override
    public void bindView(View newView) {
        if (newView instanceof SurfaceView) {
            // Binding the same view again changes nothing and does not reset the codec.
            if (newView != surfaceView) {
                bindView((View) null);
                surfaceView = (SurfaceView) newView;
                Log.info(name, "view=" + viewInfo());
                surfaceView.getHolder().addCallback(this);
                Surface surface = surface();
                // The codec is reset right away only if the surface is already valid; otherwise
                // the later surfaceCreated callback resets it.
                if (surface != null && surface.isValid())
                    resetCodec();
            }
        } else if (surfaceView != null) {
            surfaceView.getHolder().removeCallback(this);
            surfaceView = null;
            Log.info(name, "view=" + viewInfo());
        }
    }

    @Override
    public String viewInfo() {
        return CodecConfigs.describeView(surfaceView);
    }

    //=== SurfaceHolder.Callback ===

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int w, int h) {
        Log.info(name, "surfaceChanged(%d, %d)", w, h);
        resetCodec();
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        Log.info(name, "surfaceCreated()");
        resetCodec();
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        Log.info(name, "surfaceDestroyed(), resetCount:" + resetCount);
        // resetCount is inherited; message 101 is sent only when it is zero or negative.
        if (resetCount <= 0)
            sendMessage(101);
    }
}
