package com.obvilix.robot.video.av;

// 视图方式
public enum ViewStyle {
    /**
     * The order fixes each style's ordinal().
     */
    ThumbView, // 略缩图
    FullView // 全屏
}
