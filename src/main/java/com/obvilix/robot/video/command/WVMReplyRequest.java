/*
 * Carries the reply to a video invitation: the caller sets the room, client, invite type, invite
 * id and answer, and Gson turns the exposed fields into the JSON body of the command the
 * constructor names.
 */
package com.obvilix.robot.video.command;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Unset string fields are left out of the JSON; invite_id and reply are always sent, as 0 if
 * unset. The answer travels as the int key "reply".
 */
public class WVMReplyRequest extends Request {
	public final static String TAG = WVMReplyRequest.class.getSimpleName();
	/**
	 * Passed to the Request constructor along with the path; the invite and cancel requests use
	 * 0x201 and 0x202 beside this 0x203.
	 */
	public static final int CMDID = 0x00000203;
	public static final String CMDNAME = "/wvm/invite/reply";
	
	@Expose @SerializedName("roomid")
	private String mRoomId;
	@Expose @SerializedName("clientid")
	private String mClientId;
	/**
	 * This key is "invite_type", while the invite and cancel requests send their type under
	 * "type".
	 */
	@Expose @SerializedName("invite_type")
	private String mInviteType;
	@Expose @SerializedName("invite_id")
	private long mInviteId;
	@Expose @SerializedName("reply")
	private int mAnswer;
	
	public WVMReplyRequest() {
		super(CMDID, CMDNAME);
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
	
	public int getAnswer() {
		return mAnswer;
	}

	/**
	 * Any int is stored unchecked and sent as given.
	 */
	public void setAnswer(int answer) {
		this.mAnswer = answer;
	}
	
	@Override
	public String toString() {
		// Also prints the role and id inherited from Request, which this class never sets.
		return "WVMReplyRequest [Role=" + mRole + ", Id=" + mId + ", RoomId=" + mRoomId
				+ ", ClientId=" + mClientId + ", InviteType=" + mInviteType + ", InviteId=" + mInviteId + ", Answer=" + mAnswer + "]";
	}
}
