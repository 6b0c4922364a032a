/*
 * Represents a robot-side user with its role fixed to Role.Robot. Its call number is its numeric
 * id written as decimal text, so id 1024 gives "1024".
 */
package com.obvilix.robot.video.sdk;

import com.obvilix.robot.video.command.User;

public class RobotUser extends User {
    
    public RobotUser(long id) {
        super(Role.Robot, id);
    }

    public RobotUser(long id, String name) {
        super(Role.Robot, id, name);
    }

    @Override
    public String getNumberType() {
        return "Robot";
    }
    
    @Override
    public String getCallNumber() {
        return Long.toString(mId);
    }

    @Override
    public String toString() {
        return "RobotUser [Role=" + mRole + ", Id=" + mId + ", UserName="
                + mUserName + "]";
    }
}
