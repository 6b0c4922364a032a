package com.obvilix.robot.breathled.aidl;

interface BreathledController {
    int openDev();
    int closeDev();
    int setOnoff(String Led, String onoff);
    char getOnoff(String Led);
    int setColor(String Led, String color);
    char getColor(String Led);
    int setFreq(String Led, String freq);
    char getFreq(String Led);
}
