package com.obvilix.robot.brain.system;

interface ITTSCallback {
    void OnBegin();
    void OnPause();
    void OnResume();
    void OnComplete(String message, String taskId);
}
