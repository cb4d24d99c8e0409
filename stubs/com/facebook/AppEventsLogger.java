// Stand-in for the Facebook SDK 3.x com.facebook.AppEventsLogger: no Facebook here; app
// activation and deactivation are only logged.
package com.facebook;

import android.content.Context;
import android.util.Log;

public class AppEventsLogger {
    private static final String TAG = "AppEventsLogger";

    public static void activateApp(Context context) {
        Log.d(TAG, "activateApp " + context.getPackageName());
    }

    public static void deactivateApp(Context context) {
        Log.d(TAG, "deactivateApp " + context.getPackageName());
    }
}
