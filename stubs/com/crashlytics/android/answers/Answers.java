// Stand-in for Crashlytics Answers (not served by a registry): logs the custom events the app would
// have sent to the analytics service.
package com.crashlytics.android.answers;

import android.util.Log;

public class Answers {

    private static final Answers INSTANCE = new Answers();

    /**
     * Returned even before Fabric.with is called, unlike the real Answers kit.
     */
    public static Answers getInstance() {
        return INSTANCE;
    }

    public void logCustom(CustomEvent event) {
        Log.i("Answers", "custom event: " + event);
    }
}
