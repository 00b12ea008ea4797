/*
 * Stand-in for a part of the Tencent open SDK (sign-in and sharing), which no registry serves:
 * the application's package name and files folder, taken from the running application.
 */
package com.tencent.open.utils;

import android.app.ActivityThread;
import android.app.Application;

import java.io.File;

public class Global {
    public static String getPackageName() {
        Application app = ActivityThread.currentApplication();
        return app == null ? null : app.getPackageName();
    }

    public static File getFilesDir() {
        Application app = ActivityThread.currentApplication();
        return app == null ? null : app.getFilesDir();
    }
}
