/*
 * Holds the reply to a room-entry request. Its single UserMedia entry supplies the send host and
 * port, which are returned as the video server address, and the UserMedias list holds the room
 * users.
 */
package com.obvilix.robot.video.command;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class EnterRoomResponse extends Response {

	public static final String TAG = "EnterRoomResponse";
	public static final int CMDID = CommandId.ENTER_ROOM_RESPONSE;
	public static final String CMDNAME = "/media/room/login/response";

	/**
	 * Initialised here so the field is not null when the JSON omits the key.
	 */
	@Expose @SerializedName("UserMedia")
	private RoomUser mRoomUser = new RoomUser();
	@Expose @SerializedName("UserMedias")
	private List<RoomUser> mRoomUserList = new ArrayList<RoomUser>();

	public EnterRoomResponse() {
		super(CMDID, CMDNAME);
	}

	public String getVideoServer() {
		return mRoomUser.getSendHost();
	}

	public int getVideoPort() {
		return mRoomUser.getSendPort();
	}
	
	/**
	 * Returns the live list, not a copy, so changes made by the caller alter this response.
	 */
	public List<RoomUser> getRoomUsers() {
		return mRoomUserList;
	}
	
	@Override
	public String toString() {
		return "EnterRoomResponse [" 
				+ "mRoomUser=" + mRoomUser 
				+ ", mRoomUserList=" + mRoomUserList
				+ "]";
	}
}
