/*
 * Holds one process-wide Application in a singleton; setApplication stores the application context
 * of any non-null Context it is given, and other code reads it from Holder.INSTANCE.application.
 */
package com.sq.api.util;

import android.app.Application;
import android.content.Context;

public class AppContext {

    public static class Holder {

        public static final AppContext INSTANCE = new AppContext();

        public static AppContext getInstance() {
            return INSTANCE;
        }
    }

    public AppContext() {
    }

    public Application application;

    public static void setApplication(Context context) {
        if (context == null) {
            return;
        }
        // Storing the application context rather than the passed Context means an Activity given
        // here is not held.
        Application application = (Application) context.getApplicationContext();
        if (application == Holder.getInstance().application) {
            return;
        }
        Holder.getInstance().application = application;
    }
}
