/*
 * Request to change a friend entry's alias, identifying the entry by a number and a type string.
 * The three exposed fields map to the JSON keys type, number and alias.
 */
package com.obvilix.robot.video.command;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class FriendModifyRequest extends Request {

	public static final String TAG = "FriendModifyRequest";
	public static final int CMDID = CommandId.MODIFY_FRIEND_REQUEST;
	public static final String CMDNAME = "/media/friend/modify";

	@Expose
	@SerializedName("type")
	private String	mNumberType;
	@Expose
	@SerializedName("number")
	private long   	mNumber;
	/**
	 * Stays null until setAlias is called, and Gson leaves a null alias out of its output by
	 * default.
	 */
	@Expose
	@SerializedName("alias")
	private String 	mAlias;

	public FriendModifyRequest() {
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

	public String getAlias() {
		return mAlias;
	}

	public void setAlias(String alias) {
		this.mAlias = alias;
	}

	@Override
	public String toString() {
		return "FriendModifyRequest ["
				+ "Role=" + mRole
				+ ", Id="  + mId
				+ ", NumberType=" + mNumberType
				+ ", Number=" + mNumber
				+ ", Alias=" + mAlias
				+ "]";
	}
}
