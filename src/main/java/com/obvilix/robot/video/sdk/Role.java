package com.obvilix.robot.video.sdk;

/**
 * Message中,一个角色(role)可能属于两种类型
 * <br>Robot: 表示Robot端交互
 * <br>User: 表示Client端交互
 */
public interface Role {
    /** Robot端 */
    public static final String Robot = "Robot";
    
    /** Client端 */
    public static final String User = "User";
}
