/*
 * Request for "/wvm/invite" that carries the nickname, room id, client id, mode and the number
 * being called. Gson maps each field to the JSON key in its annotation. The command id and name
 * reach Message through Request.
 */
package com.obvilix.robot.video.command;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class WVMInviteRequest extends Request {
	public final static String TAG = WVMInviteRequest.class.getSimpleName();
	public static final int CMDID = 0x00000201;
	public static final String CMDNAME = "/wvm/invite";
	
	/**
	 * The key here is "nickname", while User uses "nikename".
	 */
	@Expose @SerializedName("nickname")
	private String mUserName;
	@Expose @SerializedName("roomid")
	private String mRoomId;
	@Expose @SerializedName("clientid")
	private String mClientId;
	@Expose @SerializedName("mode")
	private String mMode;
	@Expose @SerializedName("type")
	private String mNumberType;
	/**
	 * A primitive long, so it is sent as 0 when it was never set.
	 */
	@Expose @SerializedName("number")
	private long mNumber;

	public WVMInviteRequest() {
		super(CMDID, CMDNAME);
	}
	
	public String getUserName() {
		return mUserName;
	}

	public void setUserName(String userName) {
		this.mUserName = userName;
	}

	public String getRoomId() {
		return mRoomId;
	}

	public void setRoomId(String roomId) {
		this.mRoomId = roomId;
	}

	public String getClientId() {
		return mClientId;
	}

	public void setClientId(String clientId) {
		this.mClientId = clientId;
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
		// mRole and mId come from Message; mMode is not printed.
		return "WVMInviteRequest [Role=" + mRole + ", Id=" + mId + " , UserName=" + mUserName + ", RoomId=" + mRoomId + ", ClientId=" + mClientId
				+ ", NumberType=" + mNumberType + ", Number=" + mNumber + "]";
	}
}
