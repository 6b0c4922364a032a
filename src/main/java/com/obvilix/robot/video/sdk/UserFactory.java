/*
 * Maps a role string to a user subclass, ignoring case: "robot" gives a RobotUser, "USER" a
 * PhoneUser without phone, anything else null.
 */
package com.obvilix.robot.video.sdk;

import com.obvilix.robot.video.command.User;

public class UserFactory {

    public static User createUser(String role, long id, String userName) {
        // role must be non-null, because equalsIgnoreCase is called on it.
        if (role.equalsIgnoreCase(Role.Robot)) {
            return new RobotUser(id, userName);
        } else if (role.equalsIgnoreCase(Role.User)) {
            return new PhoneUser(id, userName);
        } else {
            return null;
        }
    }
}
