/*
 * Sets up the whole process: it starts crash reporting, then chooses which category and course
 * this build shows from the build flavor. It keeps these choices in static fields that are read
 * elsewhere, for example by IntroductionsActivity.
 */
package com.dormerio;

import android.content.Context;

import com.activeandroid.app.Application;
import com.crashlytics.android.Crashlytics;
import com.dormerio.structure.Category;
import com.dormerio.util.HaamimApps;

import io.fabric.sdk.android.Fabric;

public class HaamimApplication extends Application {

    /**
     * These defaults of 3 stay in place when the flavor matches none of the names checked in
     * onCreate.
     */
    public static int categoryId = 3;
    public static int courseId = 3;
    public static String default_tab = Category.LEVEL;

    Context context = this;

    @Override
    public void onCreate() {
        super.onCreate();
        Fabric.with(this, new Crashlytics());

        if (BuildConfig.FLAVOR.equals(HaamimApps.ravankhani)) {
            categoryId = 1;
            courseId = 1;
        } else if (BuildConfig.FLAVOR.equals(HaamimApps.tajvidq)) {
            categoryId = 2;
            courseId = 2;
        }  else if (BuildConfig.FLAVOR.equals(HaamimApps.universal)) {
            // Both universal flavors get -1 alike.
            categoryId = -1;
            courseId = -1;
        }  else if (BuildConfig.FLAVOR.equals(HaamimApps.universal1)) {
            categoryId = -1;
            courseId = -1;
        } else if (BuildConfig.FLAVOR.equals(HaamimApps.soutvalahnq)) {
            categoryId = 4;
            courseId = 4;
        }

    }

}
