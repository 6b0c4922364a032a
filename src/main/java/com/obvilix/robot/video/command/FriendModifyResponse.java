/*
 * Reply to modifying a friend. It declares no fields of its own beyond the id and name passed up.
 */
package com.obvilix.robot.video.command;

public class FriendModifyResponse extends Response {

	public static final String TAG = "FriendModifyResponse";
	public static final int CMDID = CommandId.MODIFY_FRIEND_RESPONSE;
	public static final String CMDNAME = "/media/friend/modify/response";

	public FriendModifyResponse() {
		super(CMDID, CMDNAME);
	}
}
