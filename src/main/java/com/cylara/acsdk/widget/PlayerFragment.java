package com.cylara.acsdk.widget;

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
