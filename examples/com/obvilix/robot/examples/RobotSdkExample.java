package com.obvilix.robot.examples;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ContentValues;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;

import com.obvilix.robot.sdk.presentation.presenter.FacePresenter;
import com.obvilix.robot.sdk.presentation.presenter.YYDRobotSDK;
import com.obvilix.robot.stubs.RobotSettingsProviderStandIn;
import com.obvilix.robot.stubs.VoiceServiceStandIn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/** 003: an app using YYDRobotSDK against the robot's voice/system service. */
@RunWith(RobolectricTestRunner.class)
public class RobotSdkExample {

    private static void print(String text) {
        System.out.println("[003] " + text);
    }

    @Test
    public void run() throws Exception {
        // host's part: the voice service behind the SDK's bind, the settings provider, the looper
        Application app = RuntimeEnvironment.getApplication();
        VoiceServiceStandIn voice = new VoiceServiceStandIn("AB12-XYZ9");
        voice.routeBind(app);
        // Registers the provider, then inserts a row with _id 11 and robot_name "Xiaoyong" at the
        // settings URI, which gives the provider a name to hold before getRobotName is called.
        RobotSettingsProviderStandIn.register();
        ContentValues values = new ContentValues();
        values.put("_id", 11L);
        values.put("robot_name", "Xiaoyong");
        app.getContentResolver().insert(Uri.parse("content://com.obvilix.robot.system/settings"), values);

        // Both callbacks only print, so the output shows whether init with a null context succeeds
        // or fails and with what code.
        YYDRobotSDK.init(null, new YYDRobotSDK.InitCallback() {
            public void onSuccess() {
                print("init(null) -> onSuccess");
            }

            public void onFailure(int code, String msg) {
                print("init(null) -> onFailure(" + code + ", " + msg + ")");
            }
        });
        YYDRobotSDK.init(app, new YYDRobotSDK.InitCallback() {
            public void onSuccess() {
                print("init -> onSuccess");
            }

            public void onFailure(int code, String msg) {
                print("init -> onFailure(" + code + ", " + msg + ")");
            }
        });
        // Robolectric queues main-looper work instead of running it at once, so nothing posted by
        // either init runs until idle() is called.
        shadowOf(Looper.getMainLooper()).idle();

        print("robotForward(3) -> " + YYDRobotSDK.robotForward(3));
        print("robotTurnLeft(true, 2) -> " + YYDRobotSDK.robotTurnLeft(true, 2));
        print("robotMoveStop() -> " + YYDRobotSDK.robotMoveStop());
        print("getRobotID() -> " + YYDRobotSDK.getRobotID());
        print("getCurAppPkgName() -> " + YYDRobotSDK.getCurAppPkgName());
        print("getRobotName() -> " + YYDRobotSDK.getRobotName());
        // Each setter is called twice with different values (speed 50 and 0, LED color 2 and 3).
        // The command list printed below shows what each call sent.
        YYDRobotSDK.setSpeed(50);
        YYDRobotSDK.setSpeed(0);
        YYDRobotSDK.setLedLight(true, "app", 1, 2);
        YYDRobotSDK.setLedLight(true, "app", 1, 3);
        voice.commands.forEach(c -> print("service received command " + c.getCmd() + ": " + c.getMsg()));

        YYDRobotSDK.setSDKCallback(new YYDRobotSDK.SDKCallback() {
            public void onReceive(int code, String msg) {
                print("onReceive(" + code + ", " + msg + ")");
            }

            public void onAudio(byte[] audio, int length) {
                print("onAudio(" + length + " bytes)");
            }
        });
        // These pushes come after setSDKCallback, so code 6 and the four audio bytes can reach
        // onReceive and onAudio.
        voice.push(6, "wake up");
        voice.pushAudio(new byte[] {1, 2, 3, 4});

        // Only OnComplete releases the latch. await gives up after 5 seconds without throwing, so
        // the second isSpeaking print runs either way.
        CountDownLatch done = new CountDownLatch(1);
        YYDRobotSDK.startTTS("hello", new YYDRobotSDK.SynthesizerCallback() {
            public void OnBegin() {
                print("TTS OnBegin");
            }

            public void OnPause() {
                print("TTS OnPause");
            }

            public void OnResume() {
                print("TTS OnResume");
            }

            public void OnComplete(Throwable error, String taskId) {
                print("TTS OnComplete(" + error + ", " + taskId + ")");
                done.countDown();
            }
        });
        print("isSpeaking() -> " + YYDRobotSDK.isSpeaking());
        done.await(5, TimeUnit.SECONDS);
        print("isSpeaking() -> " + YYDRobotSDK.isSpeaking());

        YYDRobotSDK.setMoveCallback(() -> print("onMoveStop"));
        Intent motor = new Intent("com.obvilix.robot.motor.callBackData");
        motor.putExtra("cmdType", 3);
        // Robolectric delivers the broadcast to registered receivers on the main looper. The
        // idle() after it is needed before onMoveStop can print for cmdType 3.
        app.sendBroadcast(motor);
        shadowOf(Looper.getMainLooper()).idle();

        YYDRobotSDK.startOnceExpression(FacePresenter.OP_ACTION_LAUGH, false);
        YYDRobotSDK.startLoopExpression(FacePresenter.OP_ACTION_SAD, 3000L, false);
        YYDRobotSDK.stopExpression();
        // getBroadcastIntents returns every broadcast the app sent, including the motor one above,
        // so the loop keeps only the emotion-chat intents sent by the expression calls.
        for (Intent intent : shadowOf(app).getBroadcastIntents()) {
            if (FacePresenter.INTENT_EMOTION_CHAT.equals(intent.getAction())) {
                print("broadcast " + intent.getAction() + " " + intent.getExtras());
            }
        }

        YYDRobotSDK.destroy();
        // After destroy, the size of this list is the number of service connections the SDK
        // unbound.
        print("destroy -> unbound connections: " + shadowOf(app).getUnboundServiceConnections().size());
    }
}
