/*
 * Stores the video client's server address and port and its remembered login state (flag, numeric
 * id, password) in one private SharedPreferences file. Getters fall back to fixed defaults for
 * keys never written. One editor, created in the constructor, is shared by every setter, and each
 * setter puts one value and commits at once. saveLoginStatus writes all three login values in one
 * commit, and dump reads each value back through the getters for debug logging.
 */
package com.obvilix.robot.video.sdk;

import android.content.Context;
import android.content.SharedPreferences;

import com.obvilix.robot.video.comm.log;

public class Option {

    private static final String TAG = "Option";

    // default option
    private static final String DEFAULT_SERVER_ADDRESS = "localserver";
    /**
     * Defaults apply only until the matching setter has committed a value, so a fresh install
     * reports port 6000.
     */
    private static final int DEFAULT_SERVER_PORT = 6000;

    // shared key
    private static final String PREFERENCE_NAME = "yyd_robot_video_setting";
    private static final String SHARED_KEY_SERVER_ADDRESS = "shared_key_setting_server_address";
    private static final String SHARED_KEY_SERVER_PORT = "shared_key_setting_server_port";
    private static final String SHARED_KEY_PREVIOUSLY_LOGIN = "shared_key_setting_previously_login";
    private static final String SHARED_KEY_LOGIN_USERID = "shared_key_setting_login_userid";
    private static final String SHARED_KEY_LOGIN_PASSWORD = "shared_key_setting_login_password";

    private SharedPreferences mSharedPreferences;
    /**
     * Created once and reused by every setter; each put is followed by commit(), which writes
     * synchronously on the calling thread.
     */
    private SharedPreferences.Editor mEditor;

    public Option(Context context) {
        mSharedPreferences = context.getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE);
        mEditor = mSharedPreferences.edit();
    }

    public String getServerAddress() {
        return mSharedPreferences.getString(SHARED_KEY_SERVER_ADDRESS, DEFAULT_SERVER_ADDRESS);
    }

    public void setServerAddress(String address) {
        mEditor.putString(SHARED_KEY_SERVER_ADDRESS, address);
        // commit() returns whether the write succeeded, and that boolean is dropped here and in
        // the other setters.
        mEditor.commit();
    }

    public int getServerPort() {
        return mSharedPreferences.getInt(SHARED_KEY_SERVER_PORT, DEFAULT_SERVER_PORT);
    }

    public void setServerPort(int port) {
        mEditor.putInt(SHARED_KEY_SERVER_PORT, port);
        mEditor.commit();
    }

    public boolean isPreviouslyLogIn() {
        // Returns false until setPreviouslyLogIn or saveLoginStatus has stored a value.
        return mSharedPreferences.getBoolean(SHARED_KEY_PREVIOUSLY_LOGIN, false);
    }

    public void setPreviouslyLogIn(boolean previously) {
        mEditor.putBoolean(SHARED_KEY_PREVIOUSLY_LOGIN, previously);
        mEditor.commit();
    }
    
    public long getLogInId() {
        // A stored id of 0 looks the same as no saved id, because 0 is also the default returned
        // here.
        return mSharedPreferences.getLong(SHARED_KEY_LOGIN_USERID, 0);
    }

    public void setLogInId(long id) {
        mEditor.putLong(SHARED_KEY_LOGIN_USERID, id);
        mEditor.commit();
    }
    
    public String getLogInPassword() {
        // Returns null when no password was ever saved; dump relies on that null to print null
        // instead of the mask.
        return mSharedPreferences.getString(SHARED_KEY_LOGIN_PASSWORD, null);
    }

    public void setLogInPassword(String password) {
        mEditor.putString(SHARED_KEY_LOGIN_PASSWORD, password);
        mEditor.commit();
    }
    
    /**
     * Putting all three keys before a single commit stores them in one write, whereas calling the
     * three setters would commit three separate times.
     */
    public void saveLoginStatus (boolean isPreviouslyLogIn, long id, String password) {
        mEditor.putBoolean(SHARED_KEY_PREVIOUSLY_LOGIN, isPreviouslyLogIn);
        mEditor.putLong(SHARED_KEY_LOGIN_USERID, id);
        mEditor.putString(SHARED_KEY_LOGIN_PASSWORD, password);
        mEditor.commit();
    }
    
    public void dump() {
        log.d(TAG, "Options: ");
        log.d(TAG, "ServerAddress: " + getServerAddress());
        log.d(TAG, "ServerPort: " + getServerPort());
        log.d(TAG, "isPreviouslyLogIn: " + isPreviouslyLogIn());
        // Each line comes from the public getters, so the log shows the defaults when nothing has
        // been saved yet.
        log.d(TAG, "getLogInUserId: " + getLogInId());
        // the password itself is never written to the log
        log.d(TAG, "getLogInPassword: " + (getLogInPassword() != null ? "******" : null));
    }
}
