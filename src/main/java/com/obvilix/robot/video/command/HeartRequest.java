/*
 * Heartbeat message whose encoded form is eight bytes, all zero. Its decode reads nothing and
 * reports that same length.
 */
package com.obvilix.robot.video.command;

import com.obvilix.robot.video.comm.log;

public class HeartRequest extends Request {

	public static final String TAG = "HeartRequest";
	public static final int  CMDID = CommandId.HEART_REQUEST;
	public static final int HEART_LEN = 8;
	public static final String CMDNAME = "HeartRequest";

	public HeartRequest() {
		super(CMDID, CMDNAME);
	}

	/**
	 * Zeroes the first HEART_LEN bytes of the buffer explicitly and returns HEART_LEN as the
	 * encoded size.
	 */
	public int encode() {
		log.v(TAG, "encode(): " + this.getClass().getSimpleName());
		createBuffer(HEART_LEN);
		for(int i = 0; i < HEART_LEN; i ++) {
			mBuffer[i] = 0;
		}
		log.v(TAG, toString());
		return HEART_LEN;
	}
	
	public int decode() {
		log.v(TAG, "decode(): " + this.getClass().getSimpleName());
		log.v(TAG, toString());
		return HEART_LEN;
	}
}
