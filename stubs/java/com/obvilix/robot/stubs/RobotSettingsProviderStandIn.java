package com.obvilix.robot.stubs;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;

import org.robolectric.Robolectric;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the robot's settings provider (authority com.obvilix.robot.system), part of the
 * host's system, not in this repo. content://com.obvilix.robot.system/settings/ID gives the row
 * kept under that id, with its robot_name column, or no row.
 */
public class RobotSettingsProviderStandIn extends ContentProvider {
    public static final String AUTHORITY = "com.obvilix.robot.system";

    private final Map<Long, String> mRobotNames = new HashMap<>();

    /** Registers a provider with the host, as Android does for the real one. */
    public static RobotSettingsProviderStandIn register() {
        return Robolectric.setupContentProvider(RobotSettingsProviderStandIn.class, AUTHORITY);
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        long id = values.getAsLong("_id");
        mRobotNames.put(id, values.getAsString("robot_name"));
        return Uri.withAppendedPath(uri, Long.toString(id));
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        MatrixCursor cursor = new MatrixCursor(new String[] {"_id", "robot_name"});
        long id = Long.parseLong(uri.getLastPathSegment());
        if (mRobotNames.containsKey(id)) {
            cursor.addRow(new Object[] {id, mRobotNames.get(id)});
        }
        return cursor;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }
}
