/*
 * Queries the provider URI afresh on every call and maps each row through UserFactory to a User.
 * Both exist methods build on getFriends, so every check re-reads the whole list.
 */
package com.obvilix.robot.video.sdk;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.obvilix.robot.video.command.User;

import java.util.ArrayList;
import java.util.List;

/**
 * Reads the friend list the robot's main service keeps, through its content provider: one row a
 * friend, with columns role, id, name and phone.
 */
public class FriendProvider {
    public static final Uri CONTENT_URI = Uri.parse("content://com.obvilix.robot.mainservice.provider/friends");

    public static List<User> getFriends(Context context) {
        List<User> friends = new ArrayList<User>();
        // A null projection asks for every column, and a null selection asks for every row.
        Cursor cursor = context.getContentResolver().query(CONTENT_URI, null, null, null, null);
        if (cursor == null) {
            // A null cursor gives an empty list rather than an error.
            return friends;
        }
        try {
            while (cursor.moveToNext()) {
                // getColumnIndexOrThrow throws if a column is missing, which ends the read; the
                // finally block still closes the cursor.
                User user = UserFactory.createUser(cursor.getString(cursor.getColumnIndexOrThrow("role")),
                        cursor.getLong(cursor.getColumnIndexOrThrow("id")),
                        cursor.getString(cursor.getColumnIndexOrThrow("name")));
                // Only PhoneUser entries read the phone column.
                if (user instanceof PhoneUser) {
                    ((PhoneUser) user).setPhone(cursor.getString(cursor.getColumnIndexOrThrow("phone")));
                }
                // Rows for which UserFactory returns null are skipped.
                if (user != null) {
                    friends.add(user);
                }
            }
        } finally {
            cursor.close();
        }
        return friends;
    }

    public static boolean exist(Context context, String role, long id) {
        // contains compares with equals, so the match depends on how User defines equality.
        return getFriends(context).contains(new User(role, id));
    }

    public static boolean exist(Context context, String phone) {
        for (User user : getFriends(context)) {
            // equals is called on the argument, so a null phone throws NullPointerException; the
            // first match ends the scan.
            if (user instanceof PhoneUser && phone.equals(((PhoneUser) user).getPhone())) {
                return true;
            }
        }
        return false;
    }
}
