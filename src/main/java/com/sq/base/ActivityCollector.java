/*
 * Tracks activities in a static map keyed by class, so at most one instance per class is
 * remembered; BaseActivity adds itself in onCreate and removes itself in onDestroy. Callers can
 * ask whether an activity of a class is still alive, or finish all tracked ones at once.
 */
package com.sq.base;

import android.app.Activity;

import com.sq.base.pub.Log;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

public class ActivityCollector {

    /**
     * LinkedHashMap keeps first-registration order for removeAllActivity; a second instance of the
     * same class replaces the first entry.
     */
    public static HashMap<Class<?>, Activity> activities = new LinkedHashMap<>();

    public static void addActivity(Activity activity, Class<?> clazz) {
        Log.d("ActivityCollector", " addActivity ");
        activities.put(clazz, activity);
    }

    public static <T extends Activity> boolean isActivityExist(Class<T> clazz) {
        Activity activity = activities.get(clazz);
        // An entry that is finishing or destroyed counts as absent, so a non-null map value alone
        // is not enough.
        boolean exist = (activity != null)
                && !activity.isFinishing()
                && !activity.isDestroyed();
        Log.d("ActivityCollector", " isActivityExist  " + exist);
        return exist;
    }

    public static void removeActivity(Activity activity) {
        Log.d("ActivityCollector", " removeActivity ");
        // If a newer instance of the same class has replaced this one, containsValue fails and the
        // newer entry stays.
        if (activities.containsValue(activity)) {
            activities.remove(activity.getClass());
        }
    }

    public static void removeAllActivity() {
        Log.d("ActivityCollector", " removeAllActivity 0321");
        if (activities != null && activities.size() > 0) {
            for (Map.Entry<Class<?>, Activity> entry : activities.entrySet()) {
                // finish only asks the activity to close; its onDestroy runs later, and clear
                // empties the map right away regardless.
                if (!entry.getValue().isFinishing()) {
                    entry.getValue().finish();
                }
            }
        }
        activities.clear();
    }


}
