/*
 * Initialises the FastSave store when the application process starts, before any activity runs, so
 * every later flag read finds it ready.
 */
package com.welmetro.clipindia;

import android.app.Application;

import com.appizona.yehiahd.fastsave.FastSave;

/**
 * Sets up FastSave once for the whole app, before any screen reads a flag from it.
 */
public class SuryaApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        FastSave.init(this);
    }
}
