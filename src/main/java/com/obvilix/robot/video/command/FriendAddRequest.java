/*
 * Request to add a friend, carrying a number and a type string under the JSON keys number and
 * type.
 */
package com.obvilix.robot.video.command;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class FriendAddRequest extends Request {

	public static final String TAG = "FriendAddRequest";
	public static final int CMDID = CommandId.ADD_FRIEND_REQUEST;
	public static final String CMDNAME = "/media/friend/add";

	@Expose @SerializedName("type")
	private String mNumberType;
	/**
	 * The number is a long, so values beyond the int range are kept. An unset type stays null, and
	 * Gson omits null fields by default when serializing.
	 */
	@Expose @SerializedName("number")
	private long   mNumber;

	public FriendAddRequest() {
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
		return "FriendAddRequest ["
				+ "Role=" + mRole
				+ ", Id="  + mId
				+ ", NumberType=" + mNumberType 
				+ ", Number=" + mNumber 
				+ "]";
	}
}
