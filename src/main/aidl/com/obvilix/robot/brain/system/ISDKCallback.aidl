package com.obvilix.robot.brain.system;

interface ISDKCallback {
    void onAudio(String data, int len);
    void onReceive(int code, String text);
}
