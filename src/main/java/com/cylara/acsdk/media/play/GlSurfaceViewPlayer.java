/*
 * Supplies the GLES video player's output surface from a SurfaceView. Binding a view registers
 * this object as the holder's callback and sends the current surface and its size as message 105.
 * Each size change sends 105 again. Destruction sends 106, which GlesVideoPlayer.handleMessage
 * turns into renderFrame.
 */
package com.cylara.acsdk.media.play;

import android.graphics.Rect;
import android.os.Message;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;

import com.cylara.acsdk.media.CodecConfigs;
import com.cylara.acsdk.media.Filter;
import com.cylara.utils.Log;

public final class GlSurfaceViewPlayer extends GlesVideoPlayer implements SurfaceHolder.Callback {

	public SurfaceView surfaceView;

	public GlSurfaceViewPlayer(Filter listener) {
		super("GLSurfaceViewPlayer", listener);
	}

	@Override
	public void sendSurface() {
		// Nothing is sent until a valid surface exists; surfaceChanged delivers it later.
		if (surfaceView != null) {
			Surface surface = surfaceView.getHolder().getSurface();
			if (surface != null && surface.isValid()) {
				Rect rect = surfaceView.getHolder().getSurfaceFrame();
				sendMessage(android.os.Message.obtain(null, 105, rect.width(), rect.height(), surface));
			}
		}
	}

	@Override
	public void bindView(View view) {
		if (view instanceof SurfaceView) {
			if (view != surfaceView) {
				// The old holder's callback is removed first, so surface events from the old view
				// stop arriving here.
				bindView((View)null);
				surfaceView = (SurfaceView) view;
				Log.info(name, "view=" + viewInfo());
				surfaceView.getHolder().addCallback(this);
				// A holder whose surface already exists does not replay its callbacks, so the
				// current surface is pushed here.
				sendSurface();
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

	/*--------------------------------------------------------*/
	// SurfaceHolder.Callback methods

	@Override
	public void surfaceChanged(SurfaceHolder surfaceHolder, int i, int w, int h) {
		Log.info(name, "surfaceChanged(%d, %d)", w, h);
		sendMessage(Message.obtain(null, 105, w, h, surfaceHolder.getSurface()));
	}

	@Override
	public void surfaceCreated(SurfaceHolder surfaceHolder) {
		Log.info(name, "surfaceCreated()");
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder surfaceHolder) {
		Log.info(name, "surfaceDestroyed()");
		// Message 106 releases the EGL output before the surface goes away.
		sendMessage(106);
	}
}
