/*
 * Holds the app-wide backend selection, the base URLs and the folders used for ringtone and music
 * files.
 */
package com.obvolia.ringtonemanager.config;

import android.os.Environment;

import com.obvolia.ringtonemanager.App;

import java.io.File;

public class AppConfig {
    /**
     * Mutable at runtime. Only the exact value "server" turns SDK mode off.
     */
    public static String SYSTEM_INTERFACE = "sdk";
    public static final String SDK = "sdk";
    public static final String SERVER = "server";
    public static final String HTTP_SERVER = "http://203.0.113.11:18181/v2/";
    public static final String HTTP_LOCAL = "http://192.168.3.244:8080/ttly/v2/";

    public static boolean isUseSdk() {
        // Returns true for any other value, including null, because equals is called on the
        // constant.
        return !SERVER.equals(SYSTEM_INTERFACE);
    }

    public static File getRingtonesDir() {
        // Uses the shared public ringtones folder, creating it if absent.
        File file = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_RINGTONES);
        if (!file.exists()) {
            file.mkdirs();
        }
        return file;
    }

    public static File getMusicDir() {
        // Uses the app-specific external music folder rather than the public one.
        File file = App.context.getExternalFilesDir(Environment.DIRECTORY_MUSIC);
        if (!file.exists()) {
            file.mkdirs();
        }
        return file;
    }

}
