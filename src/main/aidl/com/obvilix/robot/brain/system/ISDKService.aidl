package com.obvilix.robot.brain.system;

import com.obvilix.robot.brain.system.ISDKCallback;
import com.obvilix.robot.brain.system.ISDKTaskCallback;
import com.obvilix.robot.brain.system.ITTSCallback;
import com.obvilix.robot.brain.system.MainBean;

interface ISDKService {
    void addCallback(String packageName, ISDKCallback callback);
    void removeCallback(String packageName);
    MainBean sendCommand(int cmd, String extra);
    void sendCmdCallback(int cmd, String extra, ISDKTaskCallback callback);
    void startTTS(String text, String taskId, ITTSCallback callback);
    void pauseTTS();
    void resumeTTS();
    void stopTTS(String packageName);
    boolean isSpeaking();
}
