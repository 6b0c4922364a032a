/*
 * A Gson-annotated message that cancels a meeting invite by naming its target with a type string
 * and a long number; the command id and name go to the base Request constructor, so every instance
 * carries them from creation.
 */
package com.obvilix.robot.video.command;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Request id 12. Adds "type" and "number" to the JSON, next to the base cmd, role and id keys.
 */
public class MeetingInviteCancelRequest extends Request {
	public static final String TAG = "MeetingInviteCancelRequest";
	public static final int CMDID = CommandId.MEETING_INVITE_CANCEL_REQUEST;
	public static final String CMDNAME = "/media/cancel";

	@Expose
	@SerializedName("type")
	private String mNumberType;
	@Expose
	@SerializedName("number")
	private long mNumber;

	public MeetingInviteCancelRequest() {
		super(CMDID, CMDNAME);
	}

	public String getNumberType() {
		return mNumberType;
	}

	public void setNumberType(String numberType) {
		mNumberType = numberType;
	}

	public long getNumber() {
		return mNumber;
	}

	public void setNumber(long number) {
		mNumber = number;
	}

	/**
	 * Prints only this class's two fields, so the inherited role and id do not appear when this
	 * message is logged.
	 */
	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder("MeetingInviteCancelRequest [");
		sb.append("NumberType=").append(mNumberType);
		sb.append(", Number=").append(mNumber);
		sb.append("]");
		return sb.toString();
	}

}
