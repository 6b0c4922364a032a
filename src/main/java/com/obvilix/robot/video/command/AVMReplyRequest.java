/*
 * Carries the answer to one invite as three exposed fields. Gson writes them under invite_type,
 * invite_id and reply, next to the inherited id and role.
 */
package com.obvilix.robot.video.command;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Answers an audio/video meeting invite: reply 1 accepts, 0 refuses.
 */
public class AVMReplyRequest extends Request {
	public final static String TAG = AVMReplyRequest.class.getSimpleName();
	public static final int CMDID = CommandId.AVM_REPLY_REQUEST;
	public static final String CMDNAME = "/avm/invite/reply";

	@Expose @SerializedName("invite_type")
	private String mInviteType;
	/**
	 * Names the invite being answered; as a long, an id that was never set goes out as 0.
	 */
	@Expose @SerializedName("invite_id")
	private long mInviteId;
	/**
	 * A byte, which Gson writes as a JSON number; left unset it stays 0, which sends a refusal.
	 */
	@Expose @SerializedName("reply")
	private byte mAnswer;

	public AVMReplyRequest() {
		super(CMDID, CMDNAME);
	}

	public String getInviteType() {
		return mInviteType;
	}

	public void setInviteType(String type) {
		this.mInviteType = type;
	}

	public long getInviteId() {
		return mInviteId;
	}

	public void setInviteId(long inviteId) {
		this.mInviteId = inviteId;
	}

	public byte getAnswer() {
		return mAnswer;
	}

	public void setAnswer(byte answer) {
		this.mAnswer = answer;
	}

	@Override
	public String toString() {
		return "AVMReplyRequest [Role=" + mRole + ", Id=" + mId + ", InviteType=" + mInviteType
				+ ", InviteId=" + mInviteId + ", Answer=" + mAnswer + "]";
	}
}
