/*
 * Application subclass that initializes UMConfigure once at process start, after super.onCreate.
 */
package org.fenvefen.app;

import android.app.Application;

import com.umeng.commonsdk.UMConfigure;

public class ZybdApplication extends Application {
    @Override
    public void onCreate() {
        super.onCreate();
        UMConfigure.init(this, null, null, UMConfigure.DEVICE_TYPE_PHONE, null);
    }
}
