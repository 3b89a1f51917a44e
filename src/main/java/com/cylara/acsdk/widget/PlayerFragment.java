package com.cylara.acsdk.widget;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.SurfaceView;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.cylara.acsdk.adapter.AcsInputEx;
import com.cylara.acsdk.player.StreamSdkQ;

/**
 * The video Fragment of the player: its video view (a TextureView when the engine plays into one,
 * feature 102/107, else a SurfaceView) is bound to the player, the player's UI messages reach the
 * caller's Handler.Callback, keys go to the device, and a progress text shows until the first frame
 * (UI message 1202). Whether the hosting Activity rotates on its own is read by the engine's input.
 */
public class PlayerFragment extends Fragment {

    public static boolean activityAutoRotate;

    public static boolean activityAutoRotate() {
        return activityAutoRotate;
    }

    /** Told when the hosting screen goes to the background and comes back. */
    public interface FragmentListener {
        void onPause();

        void onResume();
    }

    static boolean fullScreen, keepScreenOn, enableStretch, showStats, showProgressBar;

    /** Told when the progress text over the video is shown or hidden. */
    public interface OnProgressBarListener {
        void onProgressBarVisible(int visibility);
    }

    private StreamSdkQ player;
    private Object callback;
    private Handler.Callback uiCallback;
    private FragmentListener fragmentListener;
    private View videoView;
    private TextView progressView;
    private String progressText;
    private OnProgressBarListener progressListener;
    private boolean stretch = enableStretch;
    private final Handler uiHandler = new Handler(Looper.getMainLooper(), msg -> {
        if (msg.what == 1202) {
            setProgressVisible(View.GONE);
        }
        return uiCallback != null && uiCallback.handleMessage(msg);
    });

    /** Display options shared by every player fragment; set once when the SDK starts. */
    public static void initialize(boolean fullScreen, boolean autoRotate, boolean enableStretch, boolean showStats,
                                  boolean showProgressBar) {
        PlayerFragment.fullScreen = fullScreen;
        PlayerFragment.activityAutoRotate = autoRotate;
        PlayerFragment.enableStretch = enableStretch;
        PlayerFragment.showStats = showStats;
        PlayerFragment.showProgressBar = showProgressBar;
    }

    /** The caller's message callback: a Handler.Callback gets the player's UI messages; the SDK's own callback type is kept. */
    public void setCallback(Object callback) {
        if (callback == null || callback instanceof Handler.Callback) {
            uiCallback = (Handler.Callback) callback;
        } else {
            this.callback = callback;
        }
    }

    public boolean hasUiCallback() {
        return uiCallback != null;
    }

    public void bindPlayer(StreamSdkQ player) {
        this.player = player;
        player.StreamSdkQ(uiHandler);
        if (videoView != null) {
            player.StreamSdkQ(videoView);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        FrameLayout root = new FrameLayout(inflater.getContext());
        int feature = com.cylara.acsdk.media.FilterManager.getVideoPlayFeature();
        videoView = feature == 102 || feature == 107 ? new TextureView(inflater.getContext()) : new SurfaceView(inflater.getContext());
        root.addView(videoView, videoParams());
        progressView = new TextView(inflater.getContext());
        progressView.setText(progressText);
        progressView.setVisibility(showProgressBar || progressListener != null ? View.VISIBLE : View.GONE);
        root.addView(progressView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        if (player != null) {
            player.StreamSdkQ(videoView);
        }
        return root;
    }

    public View getVideoView() {
        return videoView;
    }

    /** Keys of the hosting Activity go to the device. */
    public boolean dispatchKeyEvent(KeyEvent event) {
        AcsInputEx.handleKeyEvent(event);
        return true;
    }

    /** Stretched, the video fills the fragment; else it keeps its size, centred. */
    public void enableStretch(boolean enable) {
        stretch = enable;
        if (videoView != null) {
            videoView.setLayoutParams(videoParams());
        }
    }

    private FrameLayout.LayoutParams videoParams() {
        int size = stretch ? ViewGroup.LayoutParams.MATCH_PARENT : ViewGroup.LayoutParams.WRAP_CONTENT;
        return new FrameLayout.LayoutParams(size, size, Gravity.CENTER);
    }

    /** A progress text over the video until the first frame; the listener hears it shown and hidden. */
    public void setProgressBar(String text, OnProgressBarListener listener) {
        progressText = text;
        progressListener = listener;
        if (progressView != null) {
            progressView.setText(text);
        }
        setProgressVisible(View.VISIBLE);
    }

    private void setProgressVisible(int visibility) {
        if (progressView != null) {
            progressView.setVisibility(visibility);
        }
        if (progressListener != null) {
            progressListener.onProgressBarVisible(visibility);
        }
    }

    public StreamSdkQ getPlayer() {
        return player;
    }

    public void setFragmentListener(FragmentListener listener) {
        this.fragmentListener = listener;
    }

    /** Shows the soft keyboard over the player, or hides it when it is shown. */
    public void triggerSoftInput() {
        android.app.Activity activity = getActivity();
        if (activity == null) return;
        android.view.View focus = activity.getCurrentFocus() != null ? activity.getCurrentFocus() : activity.getWindow().getDecorView();
        if (SoftInputView.isSoftInputShown(activity)) {
            SoftInputView.hideSoftInput(activity, focus);
        } else {
            SoftInputView.showSoftInput(activity, focus);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (fragmentListener != null) {
            fragmentListener.onResume();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (fragmentListener != null) {
            fragmentListener.onPause();
        }
    }
}
