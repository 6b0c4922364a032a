/*
 * Request with command id 0x00000202 that carries a number type and a number, which Gson writes as
 * "type" and "number". The matching response id, 0x80000202, is this id with the high bit set.
 */
package com.obvilix.robot.video.command;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class WVMInviteCancelRequest extends Request {
	public final static String TAG = WVMInviteCancelRequest.class.getSimpleName();
	public static final int CMDID = 0x00000202;
	public static final String CMDNAME = "/wvm/invite/cancel";
	
	@Expose @SerializedName("type")
	private String mNumberType;
	@Expose @SerializedName("number")
	private long mNumber;

	public WVMInviteCancelRequest() {
		super(CMDID, CMDNAME);
	}

	public String getNumberType() {
		return mNumberType;
	}

	public void setNumberType(String type) {
		this.mNumberType = type;
	}

	public long getNumber() {
		return mNumber;
	}

	public void setNumber(long number) {
		this.mNumber = number;
	}

	@Override
	public String toString() {
		// Prints only the number fields; the inherited role and id are not shown.
		return "WVMInviteCancelRequest [NumberType=" + mNumberType + ", Number=" + mNumber + "]";
	}
}
