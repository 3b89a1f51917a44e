/*
 * Binds a SurfaceView as the input view by registering holder, key and touch callbacks. Each
 * nonzero size it receives goes to AcsInput.setViewSize and then to the orientation-aware
 * applySize inherited from ViewInput.
 */
package com.cylara.acsdk.media.play;

import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;

import com.cylara.acsdk.core.AcsInput;

//==== Control the video placement with pre-registered view

public final class SurfaceViewInput
        extends ViewInput
        implements SurfaceHolder.Callback {

    public SurfaceViewInput() {
        super("SurfaceViewInput");
    }

    //==== Publics ====

    @Override
    public void setView(View view) {
        if (view instanceof SurfaceView) {
            if (view != this.view) {
                // Clears the listeners on the earlier view before the new one is stored.
                setView((View) null);

                this.view = view;
                SurfaceView surfaceView = (SurfaceView) this.view;
                surfaceView.getHolder().addCallback(this);
                this.view.setOnKeyListener(input);
                this.view.setOnTouchListener(this);
            }
            // Runs even when the same view is bound again, so its current size is reapplied; a
            // view that has not been laid out yet reports 0 and is ignored by surfaceChanged,
            // which never reads the null holder.
            surfaceChanged(null, 0, this.view.getWidth(), this.view.getHeight());
        } else if (this.view != null) {
            SurfaceView surfaceView = (SurfaceView) this.view;
            surfaceView.getHolder().removeCallback(this);
            this.view.setOnKeyListener(null);
            this.view.setOnTouchListener(null);
            this.view = null;
        }
    }

    //=== SurfaceHolder.Callback ===

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int w, int h) {
        // Zero sizes are skipped, so the last nonzero size stays applied.
        if (w > 0 && h > 0) {
            AcsInput.setViewSize(w, h);
            applySize(w, h);
        }
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
    }
}
