/*
 * Writes error logs only when BuildConfig.LOG_DEBUG is true; otherwise e does nothing.
 */
package com.obvilix.robot.sdk.utils;

import android.util.Log;

import com.obvilix.robot.sdk.BuildConfig;

public class LogUtils {
    public static void e(String tag, String msg) {
        if (BuildConfig.LOG_DEBUG) {
            Log.e(tag, msg);
        }
    }
}
