package com.cylara.acsdk.media.play;

import android.graphics.Rect;
import android.os.Message;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;

import com.cylara.acsdk.media.MediaStrings;
import com.cylara.acsdk.media.PlayerListener;
import com.cylara.utils.Log;

public final class GlSurfaceViewPlayer extends GlesVideoPlayer implements SurfaceHolder.Callback {

	public SurfaceView surfaceView;

	public GlSurfaceViewPlayer(PlayerListener listener) {
		super("GLSurfaceViewPlayer", listener);
	}

	@Override
	public void sendSurface() {
		if (surfaceView != null) {
			Surface surface = surfaceView.getHolder().getSurface();
			if (surface != null && surface.isValid()) {
				Rect rect = surfaceView.getHolder().getSurfaceFrame();
				postMessage(android.os.Message.obtain(null, 105, rect.width(), rect.height(), surface));
			}
		}
	}

	@Override
	public void setView(View view) {
		if (view instanceof SurfaceView) {
			if (view != surfaceView) {
				setView((View)null);
				surfaceView = (SurfaceView) view;
				Log.info(tag, "view=" + describeView());
				surfaceView.getHolder().addCallback(this);
				sendSurface();
			}
		} else if (surfaceView != null) {
			surfaceView.getHolder().removeCallback(this);
			surfaceView = null;
			Log.info(tag, "view=" + describeView());
		}
	}

	@Override
	public String describeView() {
		return MediaStrings.describeView(surfaceView);
	}

	/*--------------------------------------------------------*/
	// SurfaceHolder.Callback methods

	@Override
	public void surfaceChanged(SurfaceHolder surfaceHolder, int i, int w, int h) {
		Log.info(tag, "surfaceChanged(%d, %d)", w, h);
		postMessage(Message.obtain(null, 105, w, h, surfaceHolder.getSurface()));
	}

	@Override
	public void surfaceCreated(SurfaceHolder surfaceHolder) {
		Log.info(tag, "surfaceCreated()");
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder surfaceHolder) {
		Log.info(tag, "surfaceDestroyed()");
		postEmptyMessage(106);
	}
}
