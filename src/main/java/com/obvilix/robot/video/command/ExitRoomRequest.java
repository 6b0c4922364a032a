/*
 * Asks to leave a room. Its one exposed field, the room id, is sent under the JSON key room_id,
 * and toString adds the inherited role and id for logging.
 */
package com.obvilix.robot.video.command;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class ExitRoomRequest extends Request {

	public static final String TAG = "ExitRoomRequest";
	public static final int CMDID = CommandId.EXIT_ROOM_REQUEST;
	public static final String CMDNAME = "/media/room/logout";

	@Expose @SerializedName("room_id")
	private int     mRoomId;

	public ExitRoomRequest() {
		super(CMDID, CMDNAME);
	}
	
	public int getRoomId() {
		return mRoomId;
	}

	public void setRoomId(int roomId) {
		mRoomId = roomId;
	}
	
	@Override
	public String toString() {
		return "ExitRoomRequest ["
				+ "Role=" + mRole
				+ ", Id=" + mId
				+ ", RoomId=" + mRoomId
				+ "]";
	}
}
