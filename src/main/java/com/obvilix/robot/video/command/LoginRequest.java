package com.obvilix.robot.video.command;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Logs the role and id in to the main service; source names the module that logs in.
 */
public class LoginRequest extends Request {
	public final static String TAG = LoginRequest.class.getSimpleName();
	public static final int CMDID = CommandId.LOGIN_REQUEST;
	public static final String CMDNAME = "/localserver/login";

	@Expose @SerializedName("source")
	private String mSource;

	public LoginRequest() {
		super(CMDID, CMDNAME);
	}

	public String getSource() {
		return mSource;
	}

	public void setSource(String source) {
		this.mSource = source;
	}

	@Override
	public String toString() {
		return "LoginRequest [Role=" + mRole + ", Id=" + mId + ", Source=" + mSource + "]";
	}
}
