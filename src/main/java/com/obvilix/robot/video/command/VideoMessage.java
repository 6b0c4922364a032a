/*
 * Wraps a block of bytes as a Request under the VIDEO_REQUEST command id: the three-argument
 * constructor sizes the message buffer and copies the bytes into its body, while encode only logs
 * and returns 0.
 */
package com.obvilix.robot.video.command;

import com.obvilix.robot.video.comm.log;

public class VideoMessage extends Request {

    public static final String TAG = "VideoMessage";

    public static final int CMDID = CommandId.VIDEO_REQUEST;
    public static final String CMDNAME = "VideoMessage";

    public VideoMessage() {
        super(CMDID, CMDNAME);
    }

    /**
     * Reserves 20 bytes beyond the payload, then copies length bytes from data[offset] to where
     * getBodyFromBuffer points.
     */
    public VideoMessage(byte[] data, int offset, int length) {
        // Chains to the no-argument constructor, so the command id and name are set before the
        // buffer is created.
        this();

        createBuffer(20 + length);

        DataPacket packet = getBodyFromBuffer();
        System.arraycopy(data, offset, packet.getData(),
                packet.getOffset(), length);
    }

    @Override
    public int encode() {
        log.v(TAG, "encode()");

        // Writes nothing into the buffer.
        return 0;
    }

}
