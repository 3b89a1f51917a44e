package com.cylara.acsdk.media.play;

import android.graphics.SurfaceTexture;
import android.view.TextureView;
import android.view.View;

import com.cylara.acsdk.core.AcsInput;

public final class TextureViewInput extends ViewInput implements TextureView.SurfaceTextureListener {

	public TextureViewInput() {
		super("TextureViewInput");
	}

	@Override
	public void setView(View view) {
		if (view instanceof TextureView) {
			if (view != targetView) {
				setView((View)null);
				targetView = view;
				targetView.setOnKeyListener(keyListener);
				targetView.setOnTouchListener(this);
			}
			onSurfaceTextureSizeChanged(null, targetView.getWidth(), targetView.getHeight());
		} else if (targetView != null) {
			targetView.setOnKeyListener(null);
			targetView.setOnTouchListener(null);
			targetView = null;
		}
	}

	@Override
	public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
		onSurfaceTextureSizeChanged(surface, width, height);
	}

	@Override
	public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {
		if (width > 0 && height > 0) {
			AcsInput.setViewSize(width, height);
			onViewSizeChanged(width, height);
		}
	}

	@Override
	public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
		return true;
	}

	@Override
	public void onSurfaceTextureUpdated(SurfaceTexture surface) {
	}
}
