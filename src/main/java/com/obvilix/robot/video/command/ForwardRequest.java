/*
 * Request under the /media/room/forward command carrying a single room id, which Gson handles
 * under the key room_id because it is marked @Expose. toString logs it together with the inherited
 * role and id.
 */
package com.obvilix.robot.video.command;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class ForwardRequest extends Request {

	public static final String TAG = "ForwardRequest";
	public static final int CMDID = CommandId.FORWARD_REQUEST;
	public static final String CMDNAME = "/media/room/forward";
	
	@Expose @SerializedName("room_id")
	private int     mRoomId;

	public ForwardRequest() {
		super(CMDID, CMDNAME);
	}

	public int getRoomId() {
		return mRoomId;
	}

	public void setRoomId(int RoomId) {
		this.mRoomId = RoomId;
	}

	@Override
	public String toString() {
		return "ForwardRequest ["
				+ "Role=" + mRole 
				+ ", Id="  + mId 
				+ " , RoomId=" +mRoomId
				+ "]";
	}

}
