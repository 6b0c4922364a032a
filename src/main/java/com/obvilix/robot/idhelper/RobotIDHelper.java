/*
 * Reads a robot serial number from NVRAM through the NvRAMAgent binder service and shortens it.
 * getRobotSN checks that NVRAM is initialised, then calls readSNFromNvRAM for the raw text capped
 * at 32 characters and trims it; failures are logged and yield an empty string.
 */
package com.obvilix.robot.idhelper;

import android.os.IBinder;
import android.os.ServiceManager;
import android.os.SystemProperties;
import android.util.Log;

public class RobotIDHelper {

	private final static String TAG = RobotIDHelper.class.getSimpleName();
	private final static int AP_CFG_REEB_PRODUCT_INFO_LID = 59;

	/**
	 * The single constant holds one helper built with the enum, so every createIDHelper call
	 * returns that same instance.
	 */
	public enum Builder {
		THIS;

		private RobotIDHelper mThis = new RobotIDHelper();

		public RobotIDHelper createIDHelper() {
			return mThis;
		}
	}

	/**
	 * 把读到的数据按照“-”拆分，第二段保留前4位
	 */
	public String getRobotSN() {
		String robotSN = "";
		try {
			String nvramReady = SystemProperties.get(
					"service.nvram_init", "none");
			// Any other property value, including the "none" default, skips the read and returns
			// "".
			if (nvramReady.equals("Ready")) { // nvram ready
				Log.d(TAG, "YYD-SN: requestSN...NVRAM-Ready");
				try {
					String sn = readSNFromNvRAM();
					if (sn != null && !sn.isEmpty()) {
						// 解析SN, 截取4位
						if (sn.trim().matches("\\w+-\\w+")) {
							String[] strs = sn.split("-");
							robotSN = strs[0].trim() + "-"
									+ strs[1].trim().substring(0, 4);
						} else {
							robotSN = sn;
						}
						Log.d(TAG, "YYD-SN: getRobotSN : " + robotSN);
					}
				} catch (Exception e) {
					Log.d(TAG, "YYD-SN: getRobotSN Error. " + e.getLocalizedMessage());
				}
			}
		} catch (Exception e) {
			Log.d(TAG, "YYD-SN: requestSN, Error. " + e.getLocalizedMessage());
		}
		return robotSN;
	}

	public String readSNFromNvRAM() {
		String sn = "";
		IBinder binder = ServiceManager.getService("NvRAMAgent");
		NvRAMAgent agent = NvRAMAgent.Stub.asInterface(binder);
		// A missing service leaves sn empty, so "" is returned.
		if (agent != null) {
			try {
				byte[] buff = agent.readFile(AP_CFG_REEB_PRODUCT_INFO_LID);
				// Decodes with the platform default charset.
				sn = new String(buff);
				if (sn.length() > 32) { // at most 32 chars
					sn = sn.substring(0, 32);
				}
				Log.d(TAG, "YYD-SN: get SN from NvRAM: " + sn);
			} catch (Exception e) {
				Log.e(TAG,
						"YYD-SN: NvRAMAgent read file fail "
								+ e.getLocalizedMessage());
				return "";
			}
		}
		return sn == null ? "" : sn;
	}

}
