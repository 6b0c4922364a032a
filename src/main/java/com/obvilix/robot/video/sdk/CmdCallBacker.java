package com.obvilix.robot.video.sdk;

/**
 * The outcome of one command: the server's reply, or an error code (-1001 not executed, -1002
 * timeout, or the reply's ret).
 */
public interface CmdCallBacker {
    void onSuccess(Object object);

    void onFailed(int errorCode);
}
