/*
 * Callback interface handed each newly accepted Channel through onAccept.
 */
package com.obvilix.robot.video.net;

public interface ChannelListener {

	public void onAccept(Channel channel);
}
