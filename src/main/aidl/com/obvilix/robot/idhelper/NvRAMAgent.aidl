package com.obvilix.robot.idhelper;

interface NvRAMAgent {
    byte[] readFile(int file_lid);
}
