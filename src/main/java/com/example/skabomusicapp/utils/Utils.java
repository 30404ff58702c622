/*
 * Two static helpers: one reads an asset file into a string, the other checks connectivity through
 * the context that AppClass keeps.
 */
package com.example.skabomusicapp.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.example.skabomusicapp.AppClass;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class Utils {

    // Reads a bundled asset as UTF-8 text.
    public static String loadJSONFromAsset(Context context, String fileName) throws IOException {
        InputStream is = context.getAssets().open(fileName);
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int read;
            // Copies in 8 KB chunks until read returns -1; an empty asset gives an empty string.
            while ((read = is.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }
            return out.toString("UTF-8");
        } finally {
            is.close();
        }
    }

    // True while the device has a connected network.
    public static boolean isOnline() {
        ConnectivityManager cm = (ConnectivityManager) AppClass.GetApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm.getActiveNetworkInfo();
        // With no active network the manager gives null, which counts as offline;
        // Host.network(false) sets exactly that state.
        return info != null && info.isConnected();
    }
}
