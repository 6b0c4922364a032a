/*
 * Integer codes for three bitrate levels, ordered from lowest (0) to highest (2).
 */
package com.obvilix.robot.video.av;

/**
 * @brief 码率类型
 */
public interface BitrateType {
    int LOW = 0;
    int MEDIUM = 1;
    int HIGH = 2;
}
