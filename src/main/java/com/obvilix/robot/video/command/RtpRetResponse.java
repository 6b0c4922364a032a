/*
 * Reply command for the room redirect request; it adds no fields and only fixes the id and name
 * passed to Response.
 */
package com.obvilix.robot.video.command;

public class RtpRetResponse extends Response {

    public static final String TAG = "RtpRetResponse";

    public static final int CMDID = CommandId.RTPRET_RESPONSE;
    public static final String CMDNAME = "/media/room/redirect/response";

    public RtpRetResponse() {
        super(CMDID, CMDNAME);
    }

}
