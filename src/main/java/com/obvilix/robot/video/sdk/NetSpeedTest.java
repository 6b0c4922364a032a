package com.obvilix.robot.video.sdk;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;

/**
 * The bandwidth of the network in use, as the system estimates it.
 */
public class NetSpeedTest {

    /**
     * Downstream bandwidth of the active network in bits per second; 0 with no network.
     */
    public static int getNetSpeed() {
        ConnectivityManager cm = (ConnectivityManager) YYDVideoServer.getInstance().getContext()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkCapabilities caps = cm.getNetworkCapabilities(cm.getActiveNetwork());
        return caps == null ? 0 : caps.getLinkDownstreamBandwidthKbps() * 1000;
    }
}
