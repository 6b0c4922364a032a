/*
 * Drives the static YYDRobotSDK facade against VoiceServiceStandIn, which the application context
 * binds to. Each test connects with init followed by an idle of the main looper, so the service
 * connection is delivered. It then checks what the SDK sends to the service as cmd:msg pairs and
 * what each call returns. It also checks how pushed messages, audio, speech progress, the settings
 * provider, motor broadcasts and expression broadcasts reach the app. Every callback appends to
 * the shared events list, and the tests compare that list as a whole.
 */
package com.obvilix.robot.sdk.presentation.presenter;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ContentValues;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;

import com.obvilix.robot.brain.system.MainBean;
import com.obvilix.robot.stubs.RobotSettingsProviderStandIn;
import com.obvilix.robot.stubs.VoiceServiceStandIn;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class YYDRobotSDKTest {
    private Application app;
    private VoiceServiceStandIn voice;
    /**
     * A copy-on-write list, so callbacks that run on other threads, such as the speech callbacks
     * awaited with a latch below, can append while a test reads it.
     */
    private final List<String> events = new CopyOnWriteArrayList<>();

    private final YYDRobotSDK.InitCallback initCallback = new YYDRobotSDK.InitCallback() {
        @Override
        public void onSuccess() {
            events.add("success");
        }

        @Override
        public void onFailure(int code, String msg) {
            events.add("failure " + code);
        }
    };

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // getRobotID is expected to return the id given here once the SDK is connected.
        voice = new VoiceServiceStandIn("AB12-XYZ9");
        voice.routeBind(app);
    }

    private void connect() {
        YYDRobotSDK.init(app, initCallback);
        // Without this idle the connection callback has not run yet, as
        // commandsBeforeTheConnectionReturnNothing shows.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private List<String> sent() {
        List<String> list = new ArrayList<>();
        for (MainBean bean : voice.commands) {
            // A null message prints as null, so a command without a payload shows up as, for
            // example, 210:null.
            list.add(bean.getCmd() + ":" + bean.getMsg());
        }
        return list;
    }

    @Test
    public void initBindsTheServiceAndDestroyUnbinds() {
        connect();
        assertEquals(List.of("success"), events);
        assertEquals(1, shadowOf(app).getBoundServiceConnections().size());

        YYDRobotSDK.destroy();
        assertEquals(1, shadowOf(app).getUnboundServiceConnections().size());

        // A null context is refused and reported through onFailure with code -1, after the earlier
        // success.
        YYDRobotSDK.init(null, initCallback);
        assertEquals(List.of("success", "failure -1"), events);
    }

    @Test
    public void aCallAfterDestroyBindsAgain() {
        connect();
        YYDRobotSDK.destroy();
        assertEquals(0, shadowOf(app).getBoundServiceConnections().size());

        // The first call after destroy has no service, returns -1 and starts a new bind; once the
        // main looper idles, the next call goes through.
        assertEquals(-1, YYDRobotSDK.robotForward(3));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, shadowOf(app).getBoundServiceConnections().size());
        assertEquals(204, YYDRobotSDK.robotForward(3));
    }

    @Test
    public void commandsReturnTheReply() {
        connect();
        // Each return value equals the command code the call records in sent(): robotForward(3)
        // returns 204 and records 204:3.
        assertEquals(204, YYDRobotSDK.robotForward(3));
        assertEquals(206, YYDRobotSDK.robotTurnLeft(true, 2));
        assertEquals(208, YYDRobotSDK.robotTurnLeft(false, 2));
        assertEquals(210, YYDRobotSDK.robotMoveStop());
        assertEquals("AB12-XYZ9", YYDRobotSDK.getRobotID());
        assertEquals(VoiceServiceStandIn.PACKAGE, YYDRobotSDK.getCurAppPkgName());
        YYDRobotSDK.setCanUseWheel(false);
        // getRobotID and getCurAppPkgName are also sent as commands, 10 and 1 with no payload, and
        // setCanUseWheel(false) is sent as 37 with the boolean as its message.
        assertEquals(List.of("204:3", "206:2", "208:2", "210:null", "10:null", "1:null", "37:false"), sent());
    }

    @Test
    public void commandsBeforeTheConnectionReturnNothing() {
        YYDRobotSDK.init(app, initCallback);
        // init was called but the looper never idled, so there is no connection yet: the int call
        // gives -1 and the string call gives null.
        assertEquals(-1, YYDRobotSDK.robotForward(3));
        assertNull(YYDRobotSDK.getRobotID());
    }

    @Test
    public void speedLedAndDriveTypeFilters() {
        connect();
        YYDRobotSDK.setSpeed(50);
        YYDRobotSDK.setSpeed(1);
        YYDRobotSDK.setSpeed(100);
        YYDRobotSDK.setSpeed(0);
        YYDRobotSDK.setSpeed(101);
        YYDRobotSDK.setLedLight(true, "app", 1, 2);
        YYDRobotSDK.setLedLight(true, "app", 1, 3);
        YYDRobotSDK.setDriveType(1);
        YYDRobotSDK.setDriveType(2);
        // Speeds 0 and 101 send nothing, while 1, 50 and 100 are sent scaled to 3, 20 and 38. Only
        // the LED call with frequency 2 and only drive type 1 are sent, and the LED message gains
        // a priority of 9.
        assertEquals(List.of("202:20", "202:3", "202:38",
                "4:{\"onOff\":true,\"from\":\"app\",\"color\":1,\"frequency\":2,\"priority\":9}",
                "201:1"), sent());
    }

    @Test
    public void pushedMessagesAndAudioReachTheCallback() throws Exception {
        connect();
        YYDRobotSDK.setSDKCallback(new YYDRobotSDK.SDKCallback() {
            @Override
            public void onReceive(int code, String msg) {
                events.add(code + " " + msg);
            }

            @Override
            public void onAudio(byte[] audio, int length) {
                // 0xC8 is stored as a signed byte, and masking with 0xff reads it back as 200.
                events.add("audio " + length + " " + (audio[1] & 0xff));
            }
        });
        voice.push(6, "wake up");
        voice.pushAudio(new byte[] {1, (byte) 0xC8, 3});
        // An empty audio buffer is not passed on, so no "audio 0" entry appears.
        voice.pushAudio(new byte[0]);
        assertEquals(List.of("success", "6 wake up", "audio 3 200"), events);

        // A null callback stops delivery, and the list stays at its three entries.
        YYDRobotSDK.setSDKCallback(null);
        voice.push(6, "again");
        assertEquals(3, events.size());
    }

    private class Speech implements YYDRobotSDK.SynthesizerCallback {
        final CountDownLatch done = new CountDownLatch(1);

        @Override
        public void OnBegin() {
            events.add("begin");
        }

        @Override
        public void OnPause() {
            events.add("pause");
        }

        @Override
        public void OnResume() {
            events.add("resume");
        }

        @Override
        public void OnComplete(Throwable error, String taskId) {
            // Records the error's message, or null when speech ends normally, along with the task
            // id, which the tests expect to be the app's package name.
            events.add("complete " + (error == null ? null : error.getMessage()) + " " + taskId);
            done.countDown();
        }
    }

    @Test
    public void speechBeginsAndCompletes() throws Exception {
        connect();
        events.clear();
        Speech speech = new Speech();
        YYDRobotSDK.startTTS("hello", speech);
        assertTrue(YYDRobotSDK.isSpeaking());
        // isSpeaking stays true from startTTS until the completion callback, and the latch waits
        // up to five seconds for that callback.
        assertTrue(speech.done.await(5, TimeUnit.SECONDS));
        assertFalse(YYDRobotSDK.isSpeaking());
        assertEquals(List.of("begin", "complete null " + app.getPackageName()), events);
    }

    private void awaitEvent(String event) throws InterruptedException {
        // Polls every 10 ms for up to 5 s and returns without failing on timeout; the final
        // comparison of the list catches a missing event.
        for (int i = 0; i < 500 && !events.contains(event); i++) {
            Thread.sleep(10);
        }
    }

    @Test
    public void speechPauseResumeStopAndError() throws Exception {
        connect();
        events.clear();
        Speech speech = new Speech();
        YYDRobotSDK.startTTS("a long sentence to speak", speech);
        YYDRobotSDK.pauseTTS();
        awaitEvent("pause");
        YYDRobotSDK.resumeTTS();
        awaitEvent("resume");
        // Stopping ends the task through OnComplete, with an error whose message is "stopped".
        YYDRobotSDK.stopTTS();
        assertTrue(speech.done.await(5, TimeUnit.SECONDS));
        assertFalse(YYDRobotSDK.isSpeaking());
        assertEquals(List.of("begin", "pause", "resume", "complete stopped " + app.getPackageName()), events);

        events.clear();
        Speech empty = new Speech();
        YYDRobotSDK.startTTS("", empty);
        // Empty text completes at once, before startTTS returns, with the error "nothing to speak"
        // and no begin event.
        assertEquals(List.of("complete nothing to speak " + app.getPackageName()), events);
    }

    @Test
    public void robotNameComesFromTheSettingsProvider() {
        connect();
        RobotSettingsProviderStandIn.register();
        // The provider is registered but has no row yet, so the name is null.
        assertNull(YYDRobotSDK.getRobotName());

        ContentValues values = new ContentValues();
        values.put("_id", 11L);
        values.put("robot_name", "Xiaoyong");
        // Inserting a row with _id 11 and a robot_name is what makes the name appear.
        app.getContentResolver().insert(Uri.parse("content://com.obvilix.robot.system/settings"), values);
        assertEquals("Xiaoyong", YYDRobotSDK.getRobotName());
    }

    @Test
    public void onlyAStoppedMotorCallsMoveStop() {
        connect();
        YYDRobotSDK.setMoveCallback(() -> events.add("move stop"));
        // Two motor callback broadcasts, with cmdType 1 and cmdType 3; only one of them runs the
        // move callback, as the single "move stop" entry shows.
        for (int cmdType : new int[] {1, 3}) {
            Intent intent = new Intent("com.obvilix.robot.motor.callBackData");
            intent.putExtra("cmdType", cmdType);
            app.sendBroadcast(intent);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(List.of("success", "move stop"), events);
    }

    @Test
    public void expressionsAreBroadcast() {
        connect();
        YYDRobotSDK.startOnceExpression(FacePresenter.OP_ACTION_LAUGH, true);
        YYDRobotSDK.startLoopExpression(FacePresenter.OP_ACTION_SAD, 2000L, false);
        YYDRobotSDK.stopExpression();
        List<Intent> sent = shadowOf(app).getBroadcastIntents();
        assertEquals(3, sent.size());
        for (Intent intent : sent) {
            assertEquals("com.yydrobot.emotion.CHAT", intent.getAction());
        }
        Intent once = sent.get(0);
        assertEquals("laugh", once.getStringExtra("emoji"));
        // Each extra is read with a default opposite to the expected value, so a missing extra
        // fails the check.
        assertFalse(once.getBooleanExtra("isLoop", true));
        assertEquals(0L, once.getLongExtra("durationTime", -1));
        assertTrue(once.getBooleanExtra("isExitApp", false));
        Intent loop = sent.get(1);
        assertEquals("sad", loop.getStringExtra("emoji"));
        assertTrue(loop.getBooleanExtra("isLoop", false));
        assertEquals(2000L, loop.getLongExtra("durationTime", -1));
        // The stop broadcast carries result=finish and no other extra.
        assertArrayEquals(new String[] {"result"}, sent.get(2).getExtras().keySet().toArray());
        assertEquals("finish", sent.get(2).getStringExtra("result"));
    }
}
