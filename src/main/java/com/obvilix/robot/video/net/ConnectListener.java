package com.obvilix.robot.video.net;

/**
 * Fired by Channel's triggerConnect methods on whichever thread calls them.
 */
public interface ConnectListener {

	void onSuccess();
	void onFailed(int errorCode);
	void onDisconnected(int errorCode);
}
