/*
 * Carries a command number and a message between processes as a Parcelable. writeToParcel writes
 * cmd and then msg, the Parcel constructor reads them back in that same order, and CREATOR uses
 * that constructor to rebuild the bean.
 */
package com.obvilix.robot.brain.system;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * The service's reply to a command: the command it answers and a message.
 */
public class MainBean implements Parcelable {
    private int cmd;
    private String msg;

    public MainBean(int cmd, String msg) {
        this.cmd = cmd;
        this.msg = msg;
    }

    /**
     * Reads must follow writeToParcel's order, int and then string. Reversing them would read the
     * fields out of place.
     */
    protected MainBean(Parcel in) {
        cmd = in.readInt();
        msg = in.readString();
    }

    public int getCmd() {
        return cmd;
    }

    public String getMsg() {
        return msg;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(cmd);
        dest.writeString(msg);
    }

    @Override
    public int describeContents() {
        // 0 means the parcel holds no file descriptors.
        return 0;
    }

    public static final Creator<MainBean> CREATOR = new Creator<MainBean>() {
        @Override
        public MainBean createFromParcel(Parcel in) {
            return new MainBean(in);
        }

        @Override
        public MainBean[] newArray(int size) {
            return new MainBean[size];
        }
    };
}
