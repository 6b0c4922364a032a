/*
 * Handles a redirect request using the same fields RtpRetRequest carries, except the room id.
 */
package com.obvilix.robot.video.net;

public interface RetRequestCallBacker {
    public void onExec(String retRole, long retId, int retSSRC,
            byte retPayload, short retSequNo);
}
