/*
 * Reply to leaving a room, carrying only the command id and name given to its superclass.
 */
package com.obvilix.robot.video.command;

public class ExitRoomResponse extends Response {

	public static final String TAG = "ExitRoomResponse";
	public static final int CMDID = CommandId.EXIT_ROOM_RESPONSE;
	public static final String CMDNAME = "/media/room/logout/response";

	public ExitRoomResponse() {
		super(CMDID, CMDNAME);
	}
}
