/*
 * Reply to the room-join request, told apart only by its command id and path-style name.
 */
package com.obvilix.robot.video.command;

public class JoinRoomResponse extends Response {
	public static final String TAG = "JoinRoomResponse";
	public static final int CMDID = CommandId.JOIN_ROOM_RESPONSE;
	public static final String CMDNAME = "/media/room/join/response";

	public JoinRoomResponse() {
		super(CMDID, CMDNAME);
	}
}
