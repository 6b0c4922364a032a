/*
 * Three states of a login: not tried yet, succeeded, or failed.
 */
package com.obvilix.robot.video.sdk;

public enum LoginStatus {
    UnLogin,
    LoginSuccess,
    LoginFailed
}
