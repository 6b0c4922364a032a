/*
 * Gathers the invite parameters as fields marked @Expose, which Message.calParamLen writes into
 * the command JSON under their SerializedName keys. It uses a Gson that skips every unexposed
 * field, and the inherited id and role go alongside them. Callers fill the fields through plain
 * setters before the message is encoded.
 */
package com.obvilix.robot.video.command;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Invites a number to an audio/video meeting on the caller's channel. Unset strings are left out
 * of the JSON; number is always sent.
 */
public class AVMInviteRequest extends Request {
	public final static String TAG = AVMInviteRequest.class.getSimpleName();
	public static final int CMDID = CommandId.AVM_INVITE_REQUEST;
	public static final String CMDNAME = "/avm/invite";

	/**
	 * Written under the key nickname, the same key LoginResponse reads its user name from.
	 */
	@Expose @SerializedName("nickname")
	private String mUserName;
	@Expose @SerializedName("channelid")
	private String mChannelId;
	@Expose @SerializedName("mode")
	private String mMode;
	@Expose @SerializedName("type")
	private String mNumberType;
	/**
	 * A primitive long defaults to 0, so a request whose number was never set still carries number
	 * 0.
	 */
	@Expose @SerializedName("number")
	private long mNumber;

	public AVMInviteRequest() {
		super(CMDID, CMDNAME);
	}

	public String getUserName() {
		return mUserName;
	}

	public void setUserName(String userName) {
		this.mUserName = userName;
	}

	public String getChannelId() {
		return mChannelId;
	}

	public void setChannelId(String channelId) {
		this.mChannelId = channelId;
	}

	public String getMode() {
		return mMode;
	}

	public void setMode(String mode) {
		this.mMode = mode;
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
		return "AVMInviteRequest [Role=" + mRole + ", Id=" + mId + ", UserName=" + mUserName + ", ChannelId=" + mChannelId
				+ ", NumberType=" + mNumberType + ", Number=" + mNumber + "]";
	}
}
