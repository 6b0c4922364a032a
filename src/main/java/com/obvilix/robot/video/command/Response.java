/*
 * Base for response messages; it adds the return code that Gson reads and writes under the JSON
 * key "ret".
 */
package com.obvilix.robot.video.command;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class Response extends Message {
	/**
	 * Return code for success; no other values are interpreted here.
	 */
	public static final int RET_OK = 0;

	@Expose @SerializedName("ret")
	protected int mRet;

	public Response(int cmdId, String cmdName) {
		super(cmdId, cmdName);
	}
	
	public int getRet() {
		return mRet;
	}

	public void setRet(int retCode) {
		this.mRet = retCode;
	}

	@Override
	public String toString() {
		// mId and mRole are inherited from Message.
		return "Response [Ret=" + mRet + ", Id=" + mId + ", Role=" + mRole + "]";
	}
}
