/*
 * Static helpers for hex dumps, converting dp to pixels, looking up resource IDs by name in the
 * app's own package, and reading the active network type.
 */
package com.obvilix.robot.video.comm;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class Utils {

	public static String getHexString(int value) {
		// Always eight hex digits, for example 255 gives "0x000000FF".
		return String.format("0x%08X", value);
	}

	public static String getHexString(byte[] data) {
		return data == null ? "null" : getHexString(data, 0, data.length);
	}

	/**
	 * The bytes from offset as hex pairs separated by spaces.
	 */
	public static String getHexString(byte[] data, int offset, int length) {
		StringBuilder sb = new StringBuilder();
		// There is no bounds check, so an offset plus length past the end of the array throws.
		for (int i = offset; i < offset + length; i++) {
			// The & 0xff makes a negative byte print as two digits, for example -1 prints as "FF".
			sb.append(String.format("%02X", data[i] & 0xff));
			if (i < offset + length - 1) {
				sb.append(' ');
			}
		}
		return sb.toString();
	}

	public static int dp2px(Context context, float dp) {
		// Adding 0.5 before truncating rounds to the nearest pixel, for example 3 dp at density
		// 1.5 gives 4.5 + 0.5 = 5.
		return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
	}

	public static int getLayoutId(Context context, String name) {
		// getIdentifier returns 0 when the package has no resource with that name and type.
		return context.getResources().getIdentifier(name, "layout", context.getPackageName());
	}

	public static int getId(Context context, String name) {
		return context.getResources().getIdentifier(name, "id", context.getPackageName());
	}

	public static NetType getNetWorkType(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
		// A missing ConnectivityManager, no active network or an unconnected network all give
		// NETTYPE_NONE.
		if (info == null || !info.isConnected()) {
			return NetType.NETTYPE_NONE;
		}
		switch (info.getType()) {
		case ConnectivityManager.TYPE_WIFI:
			return NetType.NETTYPE_WIFI;
		case ConnectivityManager.TYPE_ETHERNET:
			return NetType.NETTYPE_ETHERNET;
		// Any connected type other than Wi-Fi or Ethernet is reported as mobile.
		default:
			return NetType.NETTYPE_MOBILE;
		}
	}
}
