/*
 * Callback that receives one decoded message at a time for handling.
 */
package com.obvilix.robot.video.net;

import com.obvilix.robot.video.command.IData;

public interface RecvCallBacker {
    public void onCallBack(IData data);
}
