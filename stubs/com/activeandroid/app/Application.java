// Stand-in for the ActiveAndroid ORM (not served by a registry): an Application that opens the
// database when the process starts.
package com.activeandroid.app;

import com.activeandroid.ActiveAndroid;

public class Application extends android.app.Application {

    @Override
    public void onCreate() {
        super.onCreate();
        ActiveAndroid.initialize(this);
    }
}
