package com.cylara.acsdk.widget;

import androidx.fragment.app.Fragment;

/**
 * The video Fragment of the player. Only what the streaming engine itself reads is here: whether
 * the hosting Activity rotates on its own, in which case the input keeps the view's own size.
 */
public class PlayerFragment extends Fragment {

    public static boolean activityAutoRotate;

    public static boolean activityAutoRotate() {
        return activityAutoRotate;
    }
}
