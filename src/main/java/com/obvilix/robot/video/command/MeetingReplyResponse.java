/*
 * Holds the reply to a MeetingReplyRequest: a message text plus the media server host, port and
 * room, filled by Gson from the JSON keys in the annotations. The setters let code build or change
 * a response by hand; msg has no accessor and shows only through toString.
 */
package com.obvilix.robot.video.command;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Reply to MeetingReplyRequest: id 14 with the high bit set. Same server, port and room keys as
 * MeetingInviteResponse.
 */
public class MeetingReplyResponse extends Response {
	public static final String TAG = "MeetingReplyResponse";
	public static final int CMDID = CommandId.MEETING_REPLY_RESPONSE;
	public static final String CMDNAME = "/media/reply/response";

	@Expose
	@SerializedName("msg")
	private String mMsg;
	@Expose
	@SerializedName("media_tcp_ip")
	private String mVideoServer;
	/**
	 * Read from "media_tcp_port"; it stays 0 when the key is missing, so 0 means no port was
	 * given.
	 */
	@Expose
	@SerializedName("media_tcp_port")
	private int mPort;
	/**
	 * It stays 0 when the response carries no "room_id".
	 */
	@Expose
	@SerializedName("room_id")
	private int mRoomId;

	public MeetingReplyResponse() {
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

	/**
	 * Lists this class's fields first, then the inherited command name, role and id.
	 */
	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder("MeetingReplyResponse [");
		sb.append("Msg=").append(mMsg);
		sb.append(", VideoServer=").append(mVideoServer);
		sb.append(", Port=").append(mPort);
		sb.append(", RoomId=").append(mRoomId);
		sb.append(", CmdName=").append(mCmdName);
		sb.append(", Role=").append(mRole);
		sb.append(", Id=").append(mId);
		sb.append("]");
		return sb.toString();
	}

}
