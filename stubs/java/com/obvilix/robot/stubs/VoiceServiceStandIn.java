package com.obvilix.robot.stubs;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.RemoteException;
import android.text.TextUtils;

import com.obvilix.robot.brain.system.ISDKCallback;
import com.obvilix.robot.brain.system.ISDKService;
import com.obvilix.robot.brain.system.ISDKTaskCallback;
import com.obvilix.robot.brain.system.ITTSCallback;
import com.obvilix.robot.brain.system.MainBean;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import static org.robolectric.Shadows.shadowOf;

/**
 * Stand-in for the robot's voice/system service (package com.obvilix.robot.voice, action
 * com.obvilix.robot.SDK), a host program not in this repo. It answers each command with that
 * command and a message worked out from it, keeps the callbacks registered by package and can push
 * messages and audio to them, and speaks one text at a time on its own thread, 20 ms a character.
 */
public class VoiceServiceStandIn extends ISDKService.Stub {
    public static final String PACKAGE = "com.obvilix.robot.voice";
    public static final String ACTION = "com.obvilix.robot.SDK";
    private static final int MS_PER_CHAR = 20;

    private final String mRobotId;
    private final Map<String, ISDKCallback> mCallbacks = new LinkedHashMap<>();
    /** Every command received, in order. */
    public final List<MainBean> commands = new ArrayList<>();
    private String mTopPackage = PACKAGE;

    private Thread mSpeech;
    private boolean mPaused;
    private boolean mStopped;

    public VoiceServiceStandIn(String robotId) {
        mRobotId = robotId;
    }

    /** Routes the bind of the SDK's intent to this binder, as Android does for the real service. */
    public void routeBind(Application app) {
        Intent intent = new Intent();
        intent.setPackage(PACKAGE);
        intent.setAction(ACTION);
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(intent,
                new ComponentName(PACKAGE, "VoiceService"), this);
    }

    @Override
    public synchronized void addCallback(String packageName, ISDKCallback callback) {
        mCallbacks.put(packageName, callback);
        mTopPackage = packageName;
    }

    @Override
    public synchronized void removeCallback(String packageName) {
        mCallbacks.remove(packageName);
    }

    /** Command 1 answers the package last heard from, 10 the robot id; others echo their extra. */
    @Override
    public synchronized MainBean sendCommand(int cmd, String extra) {
        commands.add(new MainBean(cmd, extra));
        String msg = cmd == 1 ? mTopPackage : cmd == 10 ? mRobotId : extra;
        return new MainBean(cmd, msg);
    }

    @Override
    public synchronized void sendCmdCallback(int cmd, String extra, ISDKTaskCallback callback) {
        commands.add(new MainBean(cmd, extra));
    }

    /** Delivers a message to every registered callback. */
    public synchronized void push(int code, String text) throws RemoteException {
        for (ISDKCallback callback : mCallbacks.values()) {
            callback.onReceive(code, text);
        }
    }

    /** Delivers audio to every registered callback, as one byte a character. */
    public synchronized void pushAudio(byte[] audio) throws RemoteException {
        for (ISDKCallback callback : mCallbacks.values()) {
            callback.onAudio(new String(audio, StandardCharsets.ISO_8859_1), audio.length);
        }
    }

    /**
     * Begins at once and completes after the text is spoken, with a null message; an empty text
     * completes with an error message, and a stop with "stopped". A new text stops the one before.
     */
    @Override
    public void startTTS(final String text, final String taskId, final ITTSCallback callback) throws RemoteException {
        stopTTS(null);
        if (TextUtils.isEmpty(text)) {
            callback.OnComplete("nothing to speak", taskId);
            return;
        }
        synchronized (this) {
            mPaused = false;
            mStopped = false;
            callback.OnBegin();
            mSpeech = new Thread(() -> speak(text.length() * MS_PER_CHAR, taskId, callback));
            mSpeech.start();
        }
    }

    private void speak(long duration, String taskId, ITTSCallback callback) {
        String message = null;
        try {
            synchronized (this) {
                long left = duration;
                while (!mStopped && left > 0) {
                    if (mPaused) {
                        callback.OnPause();
                        while (mPaused && !mStopped) {
                            wait();
                        }
                        if (!mStopped) {
                            callback.OnResume();
                        }
                        continue;
                    }
                    long start = System.currentTimeMillis();
                    wait(left);
                    left -= System.currentTimeMillis() - start;
                }
                message = mStopped ? "stopped" : null;
                mSpeech = null;
                notifyAll();
            }
            callback.OnComplete(message, taskId);
        } catch (InterruptedException | RemoteException e) {
            Thread.currentThread().interrupt();
        }
    }

    @Override
    public synchronized void pauseTTS() {
        mPaused = true;
        notifyAll();
    }

    @Override
    public synchronized void resumeTTS() {
        mPaused = false;
        notifyAll();
    }

    /** Stops the text being spoken and waits until it has completed. */
    @Override
    public synchronized void stopTTS(String packageName) {
        mStopped = true;
        notifyAll();
        while (mSpeech != null) {
            try {
                wait();
            } catch (InterruptedException e) {
                return;
            }
        }
    }

    @Override
    public synchronized boolean isSpeaking() {
        return mSpeech != null;
    }
}
