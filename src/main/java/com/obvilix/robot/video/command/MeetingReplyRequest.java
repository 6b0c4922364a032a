/*
 * Builds the answer to a meeting invite: it names the invite by type and id, gives the replier's
 * nickname and an integer answer, and Gson writes each one under the key in its annotation. Each
 * field has a plain getter and setter with no checks, and numbers left unset are sent as 0.
 */
package com.obvilix.robot.video.command;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Request id 14. It answers an invite named by invite_type and invite_id.
 */
public class MeetingReplyRequest extends Request {
	public static final String TAG = "MeetingReplyRequest";
	public static final int CMDID = CommandId.MEETING_REPLY_REQUEST;
	public static final String CMDNAME = "/media/reply";

	/**
	 * Together with invite_id it identifies the invite this reply answers.
	 */
	@Expose
	@SerializedName("invite_type")
	private String mInviteType;
	/**
	 * A long, matching the invite number's type.
	 */
	@Expose
	@SerializedName("invite_id")
	private long mInviteId;
	@Expose
	@SerializedName("nickname")
	private String mNickName;
	/**
	 * Sent as the integer "reply"; the value is passed through unchecked.
	 */
	@Expose
	@SerializedName("reply")
	private int mAnswer;

	public MeetingReplyRequest() {
		super(CMDID, CMDNAME);
	}

	public String getInviteType() {
		return mInviteType;
	}

	public void setInviteType(String inviteType) {
		mInviteType = inviteType;
	}

	public long getInviteId() {
		return mInviteId;
	}

	public void setInviteId(long inviteId) {
		mInviteId = inviteId;
	}

	public String getNickName() {
		return mNickName;
	}

	public void setNickName(String nickname) {
		mNickName = nickname;
	}

	public int getAnswer() {
		return mAnswer;
	}

	public void setAnswer(int answer) {
		mAnswer = answer;
	}

	/**
	 * Shows the inherited role and id ahead of this class's four fields.
	 */
	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder("MeetingReplyRequest [");
		sb.append("Role=").append(mRole);
		sb.append(", Id=").append(mId);
		sb.append(", InviteType=").append(mInviteType);
		sb.append(", InviteId=").append(mInviteId);
		sb.append(", NickName=").append(mNickName);
		sb.append(", Answer=").append(mAnswer);
		sb.append("]");
		return sb.toString();
	}

}
