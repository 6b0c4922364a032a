/*
 * Request that carries a role and an id for joining a room. Gson binds the user-media field to the
 * JSON key UserMedia, and toString shows the role, the id and that user.
 */
package com.obvilix.robot.video.command;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class JoinRoomRequest extends Request {
	public static final String TAG = "JoinRoomRequest";
	public static final int CMDID = CommandId.JOIN_ROOM_REQUEST;
	public static final String CMDNAME = "/media/room/join";

	@Expose
	@SerializedName("UserMedia")
	private RoomUser mRoomUser;

	public JoinRoomRequest() {
		super(CMDID, CMDNAME);
	}

	/**
	 * Chains to the no-argument constructor first, so the command id and name are set before the
	 * inherited mId and mRole.
	 */
	public JoinRoomRequest(String role, long id) {
		this();
		mId = id;
		mRole = role;
	}

	public RoomUser getRoomUser() {
		return mRoomUser;
	}

	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder("JoinRoomRequest [");
		sb.append("Role=").append(mRole);
		sb.append(", Id=").append(mId);
		sb.append(", RoomUser=").append(mRoomUser);
		sb.append("]");
		return sb.toString();
	}

}
