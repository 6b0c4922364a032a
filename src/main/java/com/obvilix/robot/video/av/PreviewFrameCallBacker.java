/*
 * Receives each raw camera preview frame; VideoInput's implementation encodes and sends it.
 */
package com.obvilix.robot.video.av;

interface PreviewFrameCallBacker {
	void onPreviewFrame(byte[] data);
}
