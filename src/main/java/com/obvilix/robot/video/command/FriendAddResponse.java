/*
 * Reply to adding a friend, with no fields beyond the command id and name handed to its
 * superclass.
 */
package com.obvilix.robot.video.command;

public class FriendAddResponse extends Response {

	public static final String TAG = "FriendAddResponse";
	public static final int CMDID = CommandId.ADD_FRIEND_RESPONSE;
	public static final String CMDNAME = "/media/friend/add/response";

	public FriendAddResponse() {
		super(CMDID, CMDNAME);
	}
}
