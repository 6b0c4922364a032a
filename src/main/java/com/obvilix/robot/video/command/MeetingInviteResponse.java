/*
 * Invite reply that Gson fills from the JSON keys msg, media_tcp_ip, media_tcp_port and room_id.
 * It exposes the media server host, port and room id through getters and setters, and toString
 * prints all of them along with the inherited fields.
 */
package com.obvilix.robot.video.command;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class MeetingInviteResponse extends Response {
	public static final String TAG = "MeetingInviteResponse";
	public static final int CMDID = CommandId.MEETING_INVITE_RESPONSE;
	public static final String CMDNAME = "/media/invite/response";

	@Expose
	@SerializedName("msg")
	private String mMsg;
	@Expose
	@SerializedName("media_tcp_ip")
	private String mVideoServer;
	@Expose
	@SerializedName("media_tcp_port")
	private int mPort;
	@Expose
	@SerializedName("room_id")
	private int mRoomId;

	public MeetingInviteResponse() {
		super(CMDID, CMDNAME);
	}

	public String getVideoServer() {
		return mVideoServer;
	}

	public void setVideoServer(String videoServer) {
		mVideoServer = videoServer;
	}

	public int getPort() {
		return mPort;
	}

	public void setPort(int cmdPort) {
		mPort = cmdPort;
	}

	public int getRoomId() {
		return mRoomId;
	}

	public void setRoomId(int roomId) {
		mRoomId = roomId;
	}

	@Override
	public String toString() {
		// Starts with the inherited mRet, mCmdName, mRole and mId, then appends the four reply
		// fields.
		StringBuilder sb = new StringBuilder("MeetingInviteResponse [");
		sb.append("Ret=").append(mRet);
		sb.append(", CmdName=").append(mCmdName);
		sb.append(", Role=").append(mRole);
		sb.append(", Id=").append(mId);
		sb.append(", Msg=").append(mMsg);
		sb.append(", VideoServer=").append(mVideoServer);
		sb.append(", Port=").append(mPort);
		sb.append(", RoomId=").append(mRoomId);
		sb.append("]");
		return sb.toString();
	}
}
