/*
 * Send worker contract: start, stop, and add for outgoing IData.
 */
package com.obvilix.robot.video.net;

import com.obvilix.robot.video.command.IData;

public interface ISendThread {

    int start();
    void stop();
    void add(IData data);
}
