package com.example.skabomusicapp;

import android.app.Application;
import android.content.Context;

/**
 * The application; keeps its context where adapters, fragments and the service reach it.
 */
public class AppClass extends Application {

    private static Context context;

    @Override
    public void onCreate() {
        super.onCreate();
        context = getApplicationContext();
    }

    public static Context GetApplicationContext() {
        return context;
    }
}
