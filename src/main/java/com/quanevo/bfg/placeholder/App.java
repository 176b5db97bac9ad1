package com.quanevo.bfg.placeholder;

import android.app.Application;

/**
 * The application; keeps itself where getApp() returns it.
 */
public class App extends Application
{
    private static App app;

    @Override
    public void onCreate()
    {
        super.onCreate();
        // Application.onCreate runs before any activity, so activities find it set.
        app = this;
    }

    public static App getApp()
    {
        return app;
    }
}
