/*
 * A Request built with this command's ID and the name "/avm/invite/cancel". It carries the number
 * type and number of the invite being cancelled, which Gson writes under the keys "type" and
 * "number".
 */
package com.obvilix.robot.video.command;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Cancels an audio/video meeting invite to a number.
 */
public class AVMInviteCancelRequest extends Request {
	public final static String TAG = AVMInviteCancelRequest.class.getSimpleName();
	public static final int CMDID = CommandId.AVM_INVITE_CANCEL_REQUEST;
	public static final String CMDNAME = "/avm/invite/cancel";

	@Expose @SerializedName("type")
	private String mNumberType;
	@Expose @SerializedName("number")
	private long mNumber;

	public AVMInviteCancelRequest() {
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
		// Prints only the two fields of this class, not the command ID or name.
		return "AVMInviteCancelRequest [NumberType=" + mNumberType + ", Number=" + mNumber + "]";
	}
}
