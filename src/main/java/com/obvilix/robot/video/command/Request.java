/*
 * Common base for request messages; it only passes the command id and name on to Message.
 */
package com.obvilix.robot.video.command;

public abstract class Request extends Message {

	public Request(int cmdId, String cmdName) {
		super(cmdId, cmdName);
	}
}
