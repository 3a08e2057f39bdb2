// Stand-in for the Urban Airship push SDK (not served by any registry): holds the application after takeOff.
package com.urbanairship;

import android.app.Application;
import android.content.Context;

public class UAirship {
    private static UAirship sShared;

    private final Application mApplication;

    private UAirship(Application application) {
        mApplication = application;
    }

    public static void takeOff(Application application) {
        sShared = new UAirship(application);
    }

    public static UAirship shared() {
        return sShared;
    }

    public Context getApplicationContext() {
        return mApplication.getApplicationContext();
    }
}
