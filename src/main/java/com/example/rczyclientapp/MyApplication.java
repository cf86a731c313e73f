/*
 * Runs once per process before any screen and passes this Application to AppInitializer.init, so
 * that later static helpers such as CallManager can find a context.
 */
package com.example.rczyclientapp;

import android.app.Application;

import unnamed.AppInitializer;

/**
 * Keeps the application context for the static helpers.
 */
public class MyApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        AppInitializer.init(this);
    }
}
