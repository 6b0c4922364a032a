/*
 * Receive worker contract: start, returning an int, and stop.
 */
package com.obvilix.robot.video.net;

public interface IRecvThread {

    int start();
    void stop();
}
