package com.obvilix.robot.video.sdk;

import com.obvilix.robot.video.command.User;

/**
 * One call: with whom, when it began (ms since the epoch) and how long it lasted (seconds).
 */
public class CallHistory {
    private User mUser;
    private long mTime;
    private int mDuration;

    public CallHistory(User user, long time, int duration) {
        mUser = user;
        mTime = time;
        mDuration = duration;
    }

    public User getUser() {
        return mUser;
    }

    public long getTime() {
        return mTime;
    }

    public int getDuration() {
        return mDuration;
    }

    @Override
    public String toString() {
        return "CallHistory [User=" + mUser + ", Time=" + mTime + ", Duration=" + mDuration + "]";
    }
}
