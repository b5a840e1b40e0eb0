// Stand-in for Fabric's kit starter (io.fabric, not served by a registry): starts nothing remote; it
// logs which kits the app started and, once per process, logs an uncaught crash (what Crashlytics
// would have reported) before handing it on to the previous handler.
package io.fabric.sdk.android;

import android.content.Context;
import android.util.Log;

public final class Fabric {

    private static final String TAG = "Fabric";
    private static Fabric sInstance;

    private Fabric() {
    }

    public static synchronized Fabric with(Context context, Object... kits) {
        StringBuilder names = new StringBuilder();
        for (Object kit : kits)
            names.append(' ').append(kit.getClass().getSimpleName());
        Log.i(TAG, "kits started for " + context.getPackageName() + ":" + names);
        // The crash handler is set up even when no Crashlytics kit is passed, unlike Fabric, where
        // only that kit installs it.
        if (sInstance == null) {
            sInstance = new Fabric();
            final Thread.UncaughtExceptionHandler previous = Thread.getDefaultUncaughtExceptionHandler();
            Thread.setDefaultUncaughtExceptionHandler((thread, e) -> {
                Log.e(TAG, "crash that would have been reported (thread " + thread.getName() + ")", e);
                if (previous != null)
                    previous.uncaughtException(thread, e);
            });
        }
        return sInstance;
    }
}
