package com.obvilix.robot.video.sdk;

import com.obvilix.robot.video.command.RoomUser;
import com.obvilix.robot.video.command.User;

import java.util.ArrayList;
import java.util.List;

/**
 * The meeting in progress as the app fills it: the media server to stream to, the local user, the
 * room and its users, and the video the local camera sends.
 */
public class MeetingInfo {
    public String VideoServer_UdpIp;
    public int VideoServer_UdpPort;

    public User LocalUser;
    public long RoomId;
    public List<RoomUser> RoomUsers = new ArrayList<RoomUser>();

    public int VideoWidth = 640;
    public int VideoHeight = 480;
    public int FrameRate = 15;
    public int BitRate = 512000;

    public boolean contains(User user) {
        return findUser(user) != null;
    }

    public boolean contains(RoomUser user) {
        return findRoomUser(user) != null;
    }

    /**
     * The room user with the same role and id, or null.
     */
    public RoomUser findUser(User user) {
        for (RoomUser roomUser : RoomUsers) {
            if (roomUser.equals(user)) {
                return roomUser;
            }
        }
        return null;
    }

    public RoomUser findRoomUser(RoomUser user) {
        return findUser(user);
    }
}
