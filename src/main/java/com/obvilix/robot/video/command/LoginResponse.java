package com.obvilix.robot.video.command;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Response to LoginRequest; carries the logged-in id and the name the server knows it by.
 */
public class LoginResponse extends Response {
	public final static String TAG = LoginResponse.class.getSimpleName();
	public static final int CMDID = CommandId.LOGIN_RESPONSE;
	public static final String CMDNAME = "/localserver/login/callback";

	@Expose @SerializedName("nickname")
	private String mUserName;

	public LoginResponse() {
		super(CMDID, CMDNAME);
	}

	public String getUserName() {
		return mUserName;
	}

	public void setUserName(String userName) {
		this.mUserName = userName;
	}
}
