/*
 * Renders video onto a TextureView by wrapping the view's SurfaceTexture in a Surface and sending
 * it to the parent GLES player as message 105 with the width and height, and by sending message
 * 106 when the texture is destroyed. bindView makes this player the view's texture listener and
 * unbinds any earlier view first. Each texture callback is forwarded to the next filter when that
 * filter also implements the listener. sendSurface also sends the surface if the texture already
 * exists when the view is bound.
 */
package com.cylara.acsdk.media.play;

import android.graphics.SurfaceTexture;
import android.os.Message;
import android.view.Surface;
import android.view.TextureView;
import android.view.View;

import com.cylara.acsdk.media.CodecConfigs;
import com.cylara.acsdk.media.Filter;
import com.cylara.utils.Log;

//
// Load video through `TextureView`
//
public final class GlTextureViewPlayer
        extends GlesVideoPlayer
        implements TextureView.SurfaceTextureListener {

    /**
     * The bound view, or null when unbound; bindView is the only code shown that changes it.
     */
    public TextureView textureView;
    /**
     * Taken from next at bind time and called after this player handles each texture callback; it
     * keeps its value until the view is rebound or unbound.
     */
    public TextureView.SurfaceTextureListener textureListener;

    public GlTextureViewPlayer(Filter owner) {
        super("GLTextureViewPlayer", owner);
    }

    @Override
    public void sendSurface() {
        // getSurfaceTexture returns null until the texture is available, and the later
        // onSurfaceTextureAvailable callback then sends the surface instead.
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
    public void bindView(View newView) {
        // Binding the same view again does nothing, so the listener is registered and the surface
        // sent only once per view.
        if (newView instanceof TextureView) {
            if (newView != textureView) {
                // Unbinding the old view first stops it from calling back into this player.
                bindView((View) null);
                textureView = (TextureView) newView;
                Log.info(name, "view=" + viewInfo());
                textureView.setSurfaceTextureListener(this);
                if (next instanceof TextureView.SurfaceTextureListener)
                    textureListener = (TextureView.SurfaceTextureListener) next;
                sendSurface();
            }
        } else if (textureView != null) {
            textureView.setSurfaceTextureListener(null);
            textureListener = null;
            textureView = null;
            Log.info(name, "view=" + viewInfo());
        }
    }

    @Override
    public String viewInfo() {
        return CodecConfigs.describeTextureView(textureView);
    }

    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture surface, int w, int h) {
        Log.info(name, "onSurfaceTextureAvailable(%d, %d)", w, h);
        // A size change sends the same message 105 as creation, with a new Surface for the new
        // width and height.
        sendMessage(
                Message.obtain(null, 105, w, h, new Surface(surface))
        );
        if (textureListener != null)
            textureListener.onSurfaceTextureAvailable(surface, w, h);
    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
        Log.info(name, "onSurfaceTextureDestroyed()");
        // Returns true when there is no downstream listener, which lets TextureView release the
        // SurfaceTexture; otherwise the downstream listener's answer is returned.
        sendMessage(106);
        if (textureListener != null)
            return textureListener.onSurfaceTextureDestroyed(surface);
        return true;
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int w, int h) {
        Log.info(name, "onSurfaceTextureSizeChanged(%d, %d)", w, h);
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
