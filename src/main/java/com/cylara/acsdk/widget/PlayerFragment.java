package com.cylara.acsdk.widget;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.cylara.acsdk.player.StreamSdkQ;

/**
 * The video Fragment of the player. Only what the streaming engine itself reads is here: whether
 * the hosting Activity rotates on its own, in which case the input keeps the view's own size.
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

    private StreamSdkQ player;
    private Object callback;
    private FragmentListener fragmentListener;

    /** Display options shared by every player fragment; set once when the SDK starts. */
    public static void initialize(boolean fullScreen, boolean autoRotate, boolean enableStretch, boolean showStats,
                                  boolean showProgressBar) {
        PlayerFragment.fullScreen = fullScreen;
        PlayerFragment.activityAutoRotate = autoRotate;
        PlayerFragment.enableStretch = enableStretch;
        PlayerFragment.showStats = showStats;
        PlayerFragment.showProgressBar = showProgressBar;
    }

    /** The caller's message callback (a Handler.Callback or the SDK's own callback type). */
    public void setCallback(Object callback) {
        this.callback = callback;
    }

    public void bindPlayer(StreamSdkQ player) {
        this.player = player;
    }

    public StreamSdkQ getPlayer() {
        return player;
    }

    public void setFragmentListener(FragmentListener listener) {
        this.fragmentListener = listener;
    }

    /** The fragment's view is the surface the stream is drawn on. */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return new TextureView(inflater.getContext());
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

    /** Told when the player's loading bar shows or hides. */
    public interface OnProgressBarListener {
        void onProgressBarVisible(int visibility);
    }

    public String progressBarText;
    public OnProgressBarListener progressBarListener;

    /** The loading bar's text and the listener told of its visibility. */
    public void setProgressBar(String text, OnProgressBarListener listener) {
        this.progressBarText = text;
        this.progressBarListener = listener;
    }

    /** Stretch the video to the whole view (true) or keep the stream's aspect (false). */
    public void enableStretch(boolean enable) {
        PlayerFragment.enableStretch = enable;
        View view = getVideoView();
        if (view != null) {
            view.requestLayout();
        }
    }

    /** The view the stream is drawn in: the player's bound view, else this fragment's own. */
    public View getVideoView() {
        return player != null && player.mBoundView != null ? player.mBoundView : getView();
    }

    /** A key of the hosting screen goes to the cloud device through the player's input. */
    public boolean dispatchKeyEvent(KeyEvent event) {
        return player != null && player.mInputListener.onKey(getVideoView(), event);
    }
}
