/*
 * Plays an RTMP stream into a SurfaceView inflated from a layout and shows the URL as the title.
 * Playback starts only when a non-empty url from play() and a valid surface both exist. play()
 * starts it if the surface is already valid, otherwise surfaceCreated does. Surface destruction
 * and stop() tear it down, and isPlaying stops a second init or release from running twice.
 * Samples from the RtmpPlayer go to the FilterManager by track id, and player callbacks are posted
 * to a Handler bound to the constructing thread's looper, where onPlaying and onClosed run.
 */
package com.cylara.acsdk.widget;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cylara.acsdk.core.StreamSample;
import com.cylara.acsdk.media.FilterManager;
import com.cylara.acsdk.rtmp.RtmpPlayer;
import com.cylara.utils.Log;
import com.galravex.telribex.R;

public class RtmpPlayerLayout extends RelativeLayout implements Handler.Callback {
    private static final String TAG = "RtmpPlayerLayout";

    /**
     * handleMessage has cases only for the closed and playing codes; any other code, including the
     * one sent from onConnected, is consumed with no action.
     */
    private static final int CODE_RTMPPLAYER_ONERROR = 100;
    private static final int CODE_RTMPPLAYER_ONCLOSED = 101;
    private static final int CODE_PLAYER_ACTION_PLAYING = 102;

    /**
     * Track ids used both for FilterManager calls and for matching StreamSample.trackId.
     */
    private static final int TRACK_AUDIO = 1;
    private static final int TRACK_VIDEO = 2;

    public final RtmpPlayer rtmpPlayer = new RtmpPlayer() {
        @Override
        public void onConnected(String error) {
            RtmpPlayerLayout.this.handler.sendEmptyMessage(CODE_RTMPPLAYER_ONERROR);
        }

        @Override
        public void resetState() {
            RtmpPlayerLayout.this.handler.sendEmptyMessage(CODE_RTMPPLAYER_ONCLOSED);
        }

        @Override
        public void onSample(StreamSample streamSample) {
            // firstFrameShown is read here outside the handler, so several playing messages may be
            // posted. The check in handleMessage makes onPlaying fire once per session.
            if (!firstFrameShown && streamSample.trackId == TRACK_VIDEO && streamSample.subtype == 1) {
                RtmpPlayerLayout.this.handler.sendEmptyMessage(CODE_PLAYER_ACTION_PLAYING);
            }

            // Every sample is forwarded, including those that arrive before the first video sample
            // with subtype 1.
            getStreamPlayer().process(streamSample.trackId, streamSample);
        }
    };

    public final FilterManager streamPlayer = new FilterManager();
    public final SurfaceHolder.Callback surfaceCallback = new SurfaceHolder.Callback() {
        @Override
        public void surfaceCreated(SurfaceHolder surfaceHolder) {
            Log.info(TAG, "[surfaceCreated]" + surfaceHolder);
            onSurfaceCreated();
        }

        @Override
        public void surfaceChanged(SurfaceHolder surfaceHolder, int i, int i1, int i2) {

        }

        @Override
        public void surfaceDestroyed(SurfaceHolder surfaceHolder) {
            Log.info(TAG, "[surfaceDestroyed]" + surfaceHolder);
            onSurfaceDestroyed();
        }
    };

    public View rootView;
    public TextView titleView;
    public SurfaceView surfaceView;
    public Handler handler;
    /**
     * Playback cannot start while this is null or empty.
     */
    public String url;
    /**
     * True from initPlayer until deinitPlayer.
     */
    public boolean isPlaying;
    /**
     * Reset at each init, deinit and close, so onPlaying fires again for the next session.
     */
    public boolean firstFrameShown;

    public RtmpPlayerLayout(Context context) {
        super(context);
        initViews(context);
    }

    public RtmpPlayerLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews(context);
    }

    @Override
    public boolean handleMessage(Message message) {
        // Returns true for every message, so none is passed on to other handling.
        switch (message.what) {
            case CODE_RTMPPLAYER_ONCLOSED:
                firstFrameShown = false;
                onClosed();
                break;

            case CODE_PLAYER_ACTION_PLAYING:
                if (!firstFrameShown) {
                    firstFrameShown = true;
                    onPlaying();
                }
                break;
        }

        return true;
    }

    /**
     * Overridable hooks that run on the handler's thread; by default they only log.
     */
    public void onClosed() {
        Log.info(TAG, "onClosed");
    }

    public void onPlaying() {
        Log.info(TAG, "onPlaying");
    }

    private FilterManager getStreamPlayer() {
        return streamPlayer;
    }

    /**
     * Any running session is torn down and both tracks cleared before the new feature value is
     * set, so calling play again switches streams. If the surface is not ready yet, the start is
     * left to surfaceCreated.
     */
    public void play(String url, boolean videoOnly) {
        Log.info(TAG, url + " videoOnly=" + videoOnly);
        this.url = url;
        setTitle(url);

        deinitPlayer();
        getStreamPlayer().clear(TRACK_AUDIO);
        getStreamPlayer().clear(TRACK_VIDEO);

        getStreamPlayer().setFeature(videoOnly ? 902 : 901);
        // The surface may be null or not yet valid before the SurfaceView's surface has been
        // created.
        Surface surface = surfaceView.getHolder().getSurface();
        if (surface != null && surface.isValid()) {
            initPlayer();
        }
    }

    public void setTitle(String title) {
        if (titleView != null) {
            titleView.setText(title);
        }
    }

    public void stop() {
        deinitPlayer();
    }

    private void initViews(Context context) {
        // Inflating with this as the root attaches the layout's content to this view. The layout
        // must contain tvTitle and videoView, because surfaceView is used without a null check.
        rootView = LayoutInflater.from(context).inflate(R.layout.layout_rtmpplayer, this);

        titleView = (TextView) rootView.findViewById(R.id.tvTitle);
        surfaceView = (SurfaceView) rootView.findViewById(R.id.videoView);
        SurfaceHolder surfaceHolder = surfaceView.getHolder();
        surfaceHolder.addCallback(surfaceCallback);

        handler = new Handler(this);
    }

    private void onSurfaceCreated() {
        initPlayer();
    }

    private void onSurfaceDestroyed() {
        deinitPlayer();
    }

    private void initPlayer() {
        Log.info(TAG, "-playerInit- isPlaying=" + isPlaying + ", " + this);
        // A no-op when already playing or when no url is set, so repeated surfaceCreated calls, or
        // play() followed by surfaceCreated, start only one session.
        if (!(isPlaying || TextUtils.isEmpty(url))) {
            isPlaying = true;
            firstFrameShown = false;

            getStreamPlayer().bindVideoView(surfaceView);

            // Audio is fixed at 48000 Hz stereo and video at 1280x720, whatever the stream
            // carries; the codec values are passed through as given.
            Bundle audioFormat = new Bundle();
            audioFormat.putInt("sampleRate", 48000);
            audioFormat.putInt("channels", 2);
            audioFormat.putInt("codec", 61);
            getStreamPlayer().init(TRACK_AUDIO, audioFormat);

            Bundle videoFormat = new Bundle();
            videoFormat.putInt("width", 1280);
            videoFormat.putInt("height", 720);
            videoFormat.putInt("codec", 31);
            getStreamPlayer().init(TRACK_VIDEO, videoFormat);

            Bundle config = new Bundle();
            config.putString("rtmp_pull_url", this.url);
            rtmpPlayer.init(config);
            rtmpPlayer.start();
        }
    }

    private void deinitPlayer() {
        Log.info(TAG, "-playerDeinit- isPlaying=" + isPlaying + ", " + this);
        // A second call, from stop() or surface destruction, does nothing.
        if (isPlaying) {
            firstFrameShown = false;
            isPlaying = false;

            FilterManager.getAudioPlayFeature();
            // The video view is unbound before the tracks and the player are released.
            getStreamPlayer().bindVideoView(null);
            getStreamPlayer().release(TRACK_AUDIO);
            getStreamPlayer().release(TRACK_VIDEO);
            rtmpPlayer.release();
        }
    }
}
