package com.cylara.acsdk.media.play;

import android.graphics.SurfaceTexture;
import android.os.Message;
import android.view.Surface;
import android.view.TextureView;
import android.view.View;

import com.cylara.acsdk.media.PlayerListener;
import com.cylara.acsdk.media.ViewUtils;
import com.cylara.utils.Log;

//
// Load video through `TextureView`
//
public final class GlTextureViewPlayer
        extends GlesVideoPlayer
        implements TextureView.SurfaceTextureListener {

    public TextureView textureView;
    public TextureView.SurfaceTextureListener textureListener;

    public GlTextureViewPlayer(PlayerListener owner) {
        super("GLTextureViewPlayer", owner);
    }

    @Override
    public void sendSurface() {
        if (textureView != null) {
            SurfaceTexture surfaceTexture = textureView.getSurfaceTexture();
            if (surfaceTexture != null) {
                Surface surface = new Surface(surfaceTexture);
                if (surface.isValid())
                    sendMessage(
                            Message.obtain(null,
                                    105,
                                    textureView.getWidth(),
                                    textureView.getHeight(),
                                    surface)
                    );
            }
        }
    }

    @Override
    public void setView(View newView) {
        if (newView instanceof TextureView) {
            if (newView != textureView) {
                setView((View) null);
                textureView = (TextureView) newView;
                Log.info(TAG, "view=" + describeView());
                textureView.setSurfaceTextureListener(this);
                if (owner instanceof TextureView.SurfaceTextureListener)
                    textureListener = (TextureView.SurfaceTextureListener) owner;
                sendSurface();
            }
        } else if (textureView != null) {
            textureView.setSurfaceTextureListener(null);
            textureListener = null;
            textureView = null;
            Log.info(TAG, "view=" + describeView());
        }
    }

    @Override
    public String describeView() {
        return ViewUtils.describe(textureView);
    }

    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture surface, int w, int h) {
        Log.info(TAG, "onSurfaceTextureAvailable(%d, %d)", w, h);
        sendMessage(
                Message.obtain(null, 105, w, h, new Surface(surface))
        );
        if (textureListener != null)
            textureListener.onSurfaceTextureAvailable(surface, w, h);
    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
        Log.info(TAG, "onSurfaceTextureDestroyed()");
        sendEvent(106);
        if (textureListener != null)
            return textureListener.onSurfaceTextureDestroyed(surface);
        return true;
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int w, int h) {
        Log.info(TAG, "onSurfaceTextureSizeChanged(%d, %d)", w, h);
        sendMessage(
                Message.obtain(null, 105, w, h, new Surface(surface))
        );
        if (textureListener != null)
            textureListener.onSurfaceTextureSizeChanged(surface, w, h);
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture surface) {
        if (textureListener != null)
            textureListener.onSurfaceTextureUpdated(surface);
    }
}
