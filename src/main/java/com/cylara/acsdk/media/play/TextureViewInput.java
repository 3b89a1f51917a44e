/*
 * Connects a TextureView to input handling. setView moves the key and touch listeners from the old
 * view to the new one, and size reports go to AcsInput.setViewSize and applySize. Nothing here
 * registers this object as the view's SurfaceTextureListener; TextureViewPlayer forwards its
 * callbacks to its next filter when that filter implements the interface.
 */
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
			if (this.view != view) {
				setView((View)null);
				this.view = view;
				view.setOnKeyListener(input);
				view.setOnTouchListener(this);
			}
			// The current size is pushed even when the same view is set again. A view not yet laid
			// out reports 0 and is ignored by the check below.
			onSurfaceTextureSizeChanged(null, view.getWidth(), view.getHeight());
		} else if (this.view != null) {
			this.view.setOnKeyListener(null);
			this.view.setOnTouchListener(null);
			this.view = null;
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
			applySize(width, height);
		}
	}

	@Override
	public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
		// Returning true lets the TextureView release its SurfaceTexture itself.
		return true;
	}

	@Override
	public void onSurfaceTextureUpdated(SurfaceTexture surface) {
	}
}
