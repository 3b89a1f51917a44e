/*
 * A decoder that renders straight into a TextureView's SurfaceTexture; surface() wraps that
 * texture in a new Surface for the codec. Binding a view registers this object as its listener,
 * keeps next as a chained listener if it implements the interface, and resets the codec when a
 * valid surface already exists. Availability and size changes reset the codec and then forward the
 * event. Destruction sends 101 when resetCount is not positive.
 */
package com.cylara.acsdk.media.play;

import android.graphics.SurfaceTexture;
import android.view.Surface;
import android.view.TextureView;
import android.view.View;

import com.cylara.acsdk.media.CodecConfigs;
import com.cylara.acsdk.media.Filter;
import com.cylara.acsdk.media.codec.BaseVideoDecoder;
import com.cylara.utils.Log;

public final class TextureViewPlayer extends BaseVideoDecoder implements TextureView.SurfaceTextureListener {

	public TextureView textureView;
	public TextureView.SurfaceTextureListener surfaceTextureListener;

	public TextureViewPlayer(Filter listener) {
		super("TextureViewPlayer", listener);
	}

	@Override
	public Surface surface() {
		// Null when no view is bound or its texture is not yet available.
		Surface surface = null;
		if (textureView != null) {
			SurfaceTexture surfaceTexture = textureView.getSurfaceTexture();
			if (surfaceTexture != null) {
				surface = new Surface(surfaceTexture);
			}
		}
		return surface;
	}

	@Override
	public void bindView(View view) {
		if (view instanceof TextureView) {
			if (view != textureView) {
				bindView((View)null);
				textureView = (TextureView) view;
				Log.info(name, "view=" + viewInfo());
				textureView.setSurfaceTextureListener(this);
				// A TextureView holds a single listener, so events are forwarded by hand to next.
				if (next instanceof TextureView.SurfaceTextureListener) {
					surfaceTextureListener = (TextureView.SurfaceTextureListener) next;
				}
				Surface surface = surface();
				if (surface != null && surface.isValid()) {
					resetCodec();
				}
			}
		} else if (textureView != null) {
			textureView.setSurfaceTextureListener(null);
			surfaceTextureListener = null;
			textureView = null;
			Log.info(name, "view=" + viewInfo());
		}
	}

	@Override
	public String viewInfo() {
		return CodecConfigs.describeTextureView(textureView);
	}

	@Override
	public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
		Log.info(name, "onSurfaceTextureAvailable(%d, %d)", width, height);
		resetCodec();
		if (surfaceTextureListener != null) {
			surfaceTextureListener.onSurfaceTextureAvailable(surface, width, height);
		}
	}

	@Override
	public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
		Log.info(name, "onSurfaceTextureDestroyed(), resetCount:" + resetCount);
		// Message 101 is sent only when resetCount is zero or below.
		if (resetCount <= 0)
			sendMessage(101);
		// The chained listener decides whether the texture is released; without one the answer is
		// true.
		return surfaceTextureListener != null ? surfaceTextureListener.onSurfaceTextureDestroyed(surface) : true;
	}

	@Override
	public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {
		Log.info(name, "onSurfaceTextureSizeChanged(%d, %d)", width, height);
		resetCodec();
		if (surfaceTextureListener != null) {
			surfaceTextureListener.onSurfaceTextureSizeChanged(surface, width, height);
		}
	}

	@Override
	public void onSurfaceTextureUpdated(SurfaceTexture surface) {
		if (surfaceTextureListener != null) {
			surfaceTextureListener.onSurfaceTextureUpdated(surface);
		}
	}
}
