/*
 * Reply to removing a friend. It declares no fields of its own beyond the id and name passed up.
 */
package com.obvilix.robot.video.command;

public class FriendRemoveResponse extends Response {

	public static final String TAG = "FriendRemoveResponse";
	public static final int CMDID = CommandId.REMOVE_FRIEND_RESPONSE;
	public static final String CMDNAME = "/media/friend/remove/response";

	public FriendRemoveResponse() {
		super(CMDID, CMDNAME);
	}
}
