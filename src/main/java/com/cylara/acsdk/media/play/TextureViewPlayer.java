package com.cylara.acsdk.media.play;

import android.graphics.SurfaceTexture;
import android.view.Surface;
import android.view.TextureView;
import android.view.View;

import com.cylara.acsdk.media.MediaStrings;
import com.cylara.acsdk.media.PlayerListener;
import com.cylara.acsdk.media.codec.DecoderPlayer;
import com.cylara.utils.Log;

public final class TextureViewPlayer extends DecoderPlayer implements TextureView.SurfaceTextureListener {

	public TextureView textureView;
	public TextureView.SurfaceTextureListener surfaceTextureListener;

	public TextureViewPlayer(PlayerListener listener) {
		super("TextureViewPlayer", listener);
	}

	@Override
	public Surface createSurface() {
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
	public void setView(View view) {
		if (view instanceof TextureView) {
			if (view != textureView) {
				setView((View)null);
				textureView = (TextureView) view;
				Log.info(tag, "view=" + describeView());
				textureView.setSurfaceTextureListener(this);
				if (listener instanceof TextureView.SurfaceTextureListener) {
					surfaceTextureListener = (TextureView.SurfaceTextureListener) listener;
				}
				Surface surface = createSurface();
				if (surface != null && surface.isValid()) {
					restart();
				}
			}
		} else if (textureView != null) {
			textureView.setSurfaceTextureListener(null);
			surfaceTextureListener = null;
			textureView = null;
			Log.info(tag, "view=" + describeView());
		}
	}

	@Override
	public String describeView() {
		return MediaStrings.describeView(textureView);
	}

	@Override
	public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
		Log.info(tag, "onSurfaceTextureAvailable(%d, %d)", width, height);
		setSurfaceReady(true);
		if (surfaceTextureListener != null) {
			surfaceTextureListener.onSurfaceTextureAvailable(surface, width, height);
		}
	}

	@Override
	public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
		Log.info(tag, "onSurfaceTextureDestroyed(), resetCount:" + resetCount);
		if (resetCount <= 0)
			postEmptyMessage(101);
		return surfaceTextureListener != null ? surfaceTextureListener.onSurfaceTextureDestroyed(surface) : true;
	}

	@Override
	public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {
		Log.info(tag, "onSurfaceTextureSizeChanged(%d, %d)", width, height);
		restart();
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
