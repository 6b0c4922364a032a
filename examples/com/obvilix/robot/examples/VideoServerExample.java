/*
 * Exercises YYDVideoServer against a MainServiceStandIn that holds account 1001 and its friend
 * list provider. The test initializes the server and registers an event listener, then tries
 * addFriend before connecting. It logs in with an ID and password and waits for the LoginResponse
 * event. It then runs friend, meeting-report and invite/reply commands one at a time, pushes two
 * inbound commands from the service, edits the call history and disconnects. Every command goes
 * through run, which turns its callback into a blocking wait, so the results print in call order.
 */
package com.obvilix.robot.examples;

import android.app.Application;

import com.obvilix.robot.stubs.MainServiceStandIn;
import com.obvilix.robot.video.sdk.CallHistory;
import com.obvilix.robot.video.sdk.CmdCallBacker;
import com.obvilix.robot.video.sdk.RobotUser;
import com.obvilix.robot.video.sdk.YYDVideoServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/** 005: YYDVideoServer against the robot's main service. */
@RunWith(RobolectricTestRunner.class)
public class VideoServerExample {

    private static void print(String text) {
        System.out.println("[005] " + text);
    }

    /** Prints a command's outcome and waits for it. */
    private static void run(String name, CommandCall call) throws InterruptedException {
        // Either callback releases the latch. The wait returns silently after 12 seconds, so a
        // command with no answer prints nothing and the next one starts.
        CountDownLatch done = new CountDownLatch(1);
        call.send(new CmdCallBacker() {
            public void onSuccess(Object object) {
                print(name + " -> onSuccess " + object);
                done.countDown();
            }

            public void onFailed(int errorCode) {
                print(name + " -> onFailed " + errorCode);
                done.countDown();
            }
        });
        done.await(12, TimeUnit.SECONDS);
    }

    /**
     * Lets each call site pass its server call as a lambda that receives the callback built in
     * run.
     */
    interface CommandCall {
        void send(CmdCallBacker callBacker);
    }

    @Test
    public void run() throws Exception {
        // host's part: the main service with the robot's account and its friend list provider
        Application app = RuntimeEnvironment.getApplication();
        MainServiceStandIn main = new MainServiceStandIn().addAccount(1001, "Kitchen robot");
        main.start();
        main.registerFriends();

        YYDVideoServer server = YYDVideoServer.getInstance();
        server.init(app);
        CountDownLatch loggedIn = new CountDownLatch(1);
        // Registered before connect so it is in place when the login reply arrives. Only an event
        // whose enum name is "LoginResponse" releases loggedIn.
        server.registerEventListener((event, object) -> {
            print("event " + event + ": " + object);
            if (event.name().equals("LoginResponse")) {
                loggedIn.countDown();
            }
        });
        // Runs before any login ID is set or connect is called. The printed result shows how
        // addFriend answers without a session.
        run("addFriend before connect", cb -> server.addFriend("Robot", 1002, cb));
        server.getOption().setLogInId(1001);
        server.getOption().setLogInPassword("secret");
        server.connect();
        // If no login event arrives within 5 seconds, the test goes on and prints whatever status
        // the server reports.
        loggedIn.await(5, TimeUnit.SECONDS);
        print("status " + server.getConnectStatus() + ", " + server.getLoginStatus() + ", user " + server.getLoginUser());

        run("addFriend(Robot, 1002)", cb -> server.addFriend("Robot", 1002, cb));
        run("modifyFriend(Robot, 1002, kitchen)", cb -> server.modifyFriend("Robot", 1002, "kitchen", cb));
        print("friends " + server.getFriendList() + ", existFriend(Robot, 1002) " + server.existFriend("Robot", 1002));
        run("removeFriend(Robot, 1002)", cb -> server.removeFriend("Robot", 1002, cb));
        print("friends " + server.getFriendList());
        run("meetingReport", cb -> server.meetingReport("Robot", 1002, "m1", "10:00", "10:05", 300, 12.5f, cb));
        run("AVMInvite", cb -> server.AVMInvite("Robot", 1002, "channel-1", cb));
        run("AVMInviteCancel", cb -> server.AVMInviteCancel("Robot", 1002, cb));
        run("AVMReply(true)", cb -> server.AVMReply(true, "Robot", 1002, cb));
        run("WVMInvite", cb -> server.WVMInvite("Robot", 1002, "room-1", "client-1", cb));
        run("WVMInviteCancel", cb -> server.WVMInviteCancel("Robot", 1002, cb));
        run("WVMReply(false)", cb -> server.WVMReply(false, "Robot", 1002, cb));

        // Arguments after the command name are key and value pairs for a message sent from the
        // main service. The 300 ms sleep gives the listener time to print the resulting events.
        main.push("/avm/invite", "role", "User", "id", 2001, "nickname", "Mum", "type", "Robot", "number", 1001);
        main.push("/wvm/invite/reply", "role", "User", "id", 2001, "clientid", "c-9", "reply", 1);
        Thread.sleep(300);

        CallHistory call = new CallHistory(new RobotUser(1002, "Hall"), System.currentTimeMillis(), 42);
        server.addCallHistory(call);
        print("call history " + server.getCallHistoryList());
        server.removeCallHistory(call);
        print("call history after remove " + server.getCallHistoryList());

        server.disConnect();
        print("disConnect -> " + server.getConnectStatus());
        main.stop();
    }
}
