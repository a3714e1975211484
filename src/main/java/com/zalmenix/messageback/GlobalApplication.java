/*
 * Keeps the application context in a static field and sets up the universal image loader with its
 * default configuration when the app is created. It also holds static references to a current and
 * a main activity, which callers set and read.
 */
package com.zalmenix.messageback;

import android.app.Activity;
import android.app.Application;
import android.content.Context;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

public class GlobalApplication extends Application
{
    public static Context mContext;
    public static Activity currentActivity = null;
    public static Activity mainActivity = null;

    public static Activity getCurrentActivity()
    {
        return currentActivity;
    }

    public static void setCurrentActivity(Activity currentActivity)
    {
        GlobalApplication.currentActivity = currentActivity;
    }

    public static Context getGlobalApplicationContext()
    {
        return mContext;
    }

    public static Activity getMainActivity() {
        return mainActivity;
    }

    public static void setMainActivity(Activity mainActivity) {
        GlobalApplication.mainActivity = mainActivity;
    }

    @Override
    public void onCreate()
    {
        super.onCreate();
        // Assigned only here, so getGlobalApplicationContext returns null until onCreate has run.
        mContext = this;
        ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));
    }
}
