/*
 * Wraps a raw audio payload as a command with the audio request id, copying the given byte range
 * into the body of a newly created buffer. Its encode only logs and returns 0.
 */
package com.obvilix.robot.video.command;

import com.obvilix.robot.video.comm.log;

public class AudioMessage extends Request {

	public static final String TAG = "AudioMessage";
	public static final int CMDID = CommandId.AUDIO_REQUEST;
	public static final String CMDNAME = "AudioMessage";

	public AudioMessage() {
		super(CMDID, CMDNAME);
	}

	public AudioMessage(byte[] data, int offset, int length) {
		this();
		// 20-byte header followed by the audio payload
		createBuffer(20 + length);
		DataPacket body = getBodyFromBuffer();
		System.arraycopy(data, offset, body.getData(), body.getOffset(), length);
	}

	public int encode() {
		log.v(TAG, "encode()");
		return 0;
	}
}
