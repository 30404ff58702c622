package com.example.skabomusicapp;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Looper;
import android.widget.VideoView;

import com.example.skabomusicapp.servis.BackgroundPlayer;
import com.example.skabomusicapp.view.InitDataBaseActivity;
import com.squareup.picasso.PicassoProvider;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowConnectivityManager;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;

/**
 * The host's part of starting the app, done as Android would: the declared Picasso provider, the
 * launcher activity, the end of the splash video, the activity and the service the app asks for.
 */
public class Host {

    public ActivityController<InitDataBaseActivity> splash;
    public ActivityController<MainActivity> main;
    public ServiceController<BackgroundPlayer> service;

    /** Starts the launcher activity and waits until its background import has finished. */
    public InitDataBaseActivity launch() {
        network(true);
        Robolectric.setupContentProvider(PicassoProvider.class, "com.example.skabomusicapp.com.squareup.picasso");
        splash = Robolectric.buildActivity(InitDataBaseActivity.class).setup();
        waitFor(() -> finished(splash.get(), "parseJsonAsyncTaskClass")
                && finished(splash.get(), "storeInDataBaseAsyncTaskClass") || splash.get().isFinishing());
        return splash.get();
    }

    /** Lets the splash video end, then opens the activity and starts the service it asks for. */
    public MainActivity openMain() {
        VideoView video = splash.get().findViewById(R.id.launcherVideo);
        shadowOf(video).getOnCompletionListener().onCompletion(null);
        Intent next = shadowOf(splash.get()).getNextStartedActivity();
        main = Robolectric.buildActivity(MainActivity.class, next).setup();
        Intent start = shadowOf(main.get()).getNextStartedService();
        service = Robolectric.buildService(BackgroundPlayer.class, start).create().startCommand(0, 1);
        idle(500);
        return main.get();
    }

    /** The device's Wi-Fi and mobile networks, named as Android names them; Wi-Fi connected or not. */
    public static void network(boolean connected) {
        ShadowConnectivityManager cm = shadowOf(RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class));
        NetworkInfo wifi = networkInfo(ConnectivityManager.TYPE_WIFI, "WIFI", connected);
        cm.setNetworkInfo(ConnectivityManager.TYPE_WIFI, wifi);
        cm.setNetworkInfo(ConnectivityManager.TYPE_MOBILE, networkInfo(ConnectivityManager.TYPE_MOBILE, "MOBILE", false));
        cm.setActiveNetworkInfo(connected ? wifi : null);
    }

    private static NetworkInfo networkInfo(int type, String name, boolean connected) {
        NetworkInfo info = ShadowNetworkInfo.newInstance(null, type, 0, connected,
                connected ? NetworkInfo.State.CONNECTED : NetworkInfo.State.DISCONNECTED);
        ReflectionHelpers.setField(info, "mTypeName", name);
        return info;
    }

    public static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** Runs the main looper until the condition holds, while background tasks run on their threads. */
    public static void waitFor(java.util.function.BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The activity's background task in that field has finished, or was never started. */
    private static boolean finished(InitDataBaseActivity activity, String field) {
        AsyncTask<?, ?, ?> task = ReflectionHelpers.getField(activity, field);
        return task == null || task.getStatus() == AsyncTask.Status.FINISHED;
    }
}
