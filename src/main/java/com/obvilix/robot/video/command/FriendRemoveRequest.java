/*
 * Request to remove a friend, carrying the same type and number pair as the add request under the
 * JSON keys type and number.
 */
package com.obvilix.robot.video.command;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class FriendRemoveRequest extends Request {

	public static final String TAG = "FriendRemoveRequest";
	public static final int CMDID = CommandId.REMOVE_FRIEND_REQUEST;
	public static final String CMDNAME = "/media/friend/remove";

	/**
	 * Unlike mNumber, which defaults to 0, this stays null until set, and Gson leaves null fields
	 * out by default.
	 */
	@Expose @SerializedName("type")
	private String	mNumberType;
	@Expose @SerializedName("number")
	private long   mNumber;

	public FriendRemoveRequest() {
		super(CMDID, CMDNAME);
	}
	public String getNumberType() {
		return mNumberType;
	}

	public void setNumberType(String numberType) {
		this.mNumberType = numberType;
	}

	public long getNumber() {
		return mNumber;
	}

	public void setNumber(long number) {
		this.mNumber = number;
	}

	@Override
	public String toString() {
		return "FriendRemoveRequest ["
				+ "Role=" + mRole
				+ ", Id="  + mId
				+ ", NumberType=" + mNumberType
				+ ", Number=" + mNumber
				+ "]";
	}
}
