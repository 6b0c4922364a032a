/*
 * Sends an implicit broadcast for the given action, copying the bundle's extras only when a bundle
 * is given.
 */
package com.obvilix.robot.sdk.utils;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;

public class AppUtils {
    public static void sendBroadcast(Context context, String action, Bundle bundle) {
        Intent mIntent = new Intent(action);
        mIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // Receivers in stopped apps get the broadcast through FLAG_INCLUDE_STOPPED_PACKAGES, which
        // exists from API 12.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR1) {
            mIntent.setFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
        }
        if (bundle != null) mIntent.putExtras(bundle);
        context.sendBroadcast(mIntent);
    }
}
