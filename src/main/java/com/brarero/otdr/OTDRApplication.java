package com.brarero.otdr;

import android.app.Application;

import com.dalrevex.sdk.util.PreferenceManager;
import com.dalrevex.sdk.util.ToastUtil;
import com.dalrevex.sdk.util.WifiManagerUtil;

/**
 * Hands the SDK singletons that need a Context the application.
 */
public class OTDRApplication extends Application {
    @Override
    public void onCreate() {
        super.onCreate();
        PreferenceManager.getInstance().init(this);
        ToastUtil.getInstance().init(this);
        WifiManagerUtil.getInstance().init(this);
    }
}
