/*
 * Exercises YYDVideoServer under Robolectric against MainServiceStandIn, which answers commands
 * over a local socket and serves the friend list. setUp registers one account (ROBOT) with the
 * service and starts it, then initialises the server from getInstance and registers a listener
 * that queues every event. Tests log in through connectAs, issue commands with a Result callback,
 * and check both the callback's outcome and the matching event. Outcomes and events arrive on
 * other threads, so every check waits on a queue with a timeout. tearDown disconnects the client
 * before stopping the service.
 */
package com.obvilix.robot.video.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.obvilix.robot.stubs.MainServiceStandIn;
import com.obvilix.robot.video.command.AVMInviteRequest;
import com.obvilix.robot.video.command.AVMInviteResponse;
import com.obvilix.robot.video.command.AVMReplyRequest;
import com.obvilix.robot.video.command.AVMReplyResponse;
import com.obvilix.robot.video.command.FriendAddResponse;
import com.obvilix.robot.video.command.MeetingReportResponse;
import com.obvilix.robot.video.command.User;
import com.obvilix.robot.video.command.WVMInviteCancelRequest;
import com.obvilix.robot.video.command.WVMInviteCancelResponse;
import com.obvilix.robot.video.command.WVMInviteRequest;
import com.obvilix.robot.video.command.WVMInviteResponse;
import com.obvilix.robot.video.command.WVMReplyRequest;
import com.obvilix.robot.video.command.WVMReplyResponse;
import com.obvilix.robot.video.command.AVMInviteCancelRequest;
import com.obvilix.robot.video.command.AVMInviteCancelResponse;
import com.obvilix.robot.video.net.ConnectStatus;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class YYDVideoServerTest {
    /**
     * The only id setUp registers as an account, so logging in as it succeeds; pushed requests
     * also use it as their number.
     */
    static final long ROBOT = 1001;

    private Application app;
    private MainServiceStandIn main;
    private YYDVideoServer server;
    /**
     * Holds (event, payload) pairs in arrival order; awaitEvent consumes them, so an event skipped
     * while waiting for another is gone.
     */
    private final BlockingQueue<Object[]> events = new LinkedBlockingQueue<>();

    /** Collects a command's outcome: the reply, or the error code. */
    static class Result implements CmdCallBacker {
        /**
         * Carries either the reply object or a boxed Integer error code, so tests tell success
         * from failure with instanceof.
         */
        final BlockingQueue<Object> outcome = new LinkedBlockingQueue<>();

        public void onSuccess(Object object) {
            outcome.add(object);
        }

        public void onFailed(int errorCode) {
            outcome.add(errorCode);
        }

        /**
         * Gives null when nothing arrives in time, so the following assertion fails instead of
         * hanging.
         */
        Object await(int seconds) throws InterruptedException {
            return outcome.poll(seconds, TimeUnit.SECONDS);
        }
    }

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        main = new MainServiceStandIn().addAccount(ROBOT, "Kitchen robot");
        main.start();
        main.registerFriends();
        server = YYDVideoServer.getInstance();
        server.init(app);
        server.registerEventListener((event, object) -> events.add(new Object[] {event, object}));
    }

    @After
    public void tearDown() throws Exception {
        server.disConnect();
        main.stop();
    }

    private Object awaitEvent(Event event, int seconds) throws InterruptedException {
        // A single deadline bounds the whole search: with 5 seconds, a first poll waits up to 5000
        // ms, and if a non-matching event came after 1200 ms the next poll waits only 3800 ms.
        long end = System.currentTimeMillis() + seconds * 1000L;
        Object[] next;
        // Once the deadline has passed the timeout is zero or negative, and poll returns null
        // immediately when the queue is empty, ending the loop.
        while ((next = events.poll(end - System.currentTimeMillis(), TimeUnit.MILLISECONDS)) != null) {
            if (next[0] == event) {
                return next[1];
            }
        }
        return null;
    }

    /**
     * Only checks that a LoginResponse arrived, not that it succeeded; a refused login also
     * produces one, as the refused-login test relies on.
     */
    private void connectAs(long id) throws InterruptedException {
        server.getOption().setLogInId(id);
        server.getOption().setLogInPassword("secret");
        server.connect();
        assertNotNull(awaitEvent(Event.LoginResponse, 5));
    }

    @Test
    public void connectLogsInAndKeepsTheLogin() throws Exception {
        connectAs(ROBOT);
        assertEquals(ConnectStatus.Connected, server.getConnectStatus());
        assertEquals(LoginStatus.LoginSuccess, server.getLoginStatus());
        User user = server.getLoginUser();
        assertEquals(ROBOT, user.getId());
        assertEquals(Role.Robot, user.getRole());
        assertEquals("Kitchen robot", user.getUserName());

        // A fresh Option built from the same context must read back the id and password, so the
        // login survives beyond this server instance.
        Option kept = new Option(app);
        assertTrue(kept.isPreviouslyLogIn());
        assertEquals(ROBOT, kept.getLogInId());
        assertEquals("secret", kept.getLogInPassword());
    }

    @Test
    public void refusedLoginFailsRetriesAndRefusesReplies() throws Exception {
        // 999 has no account, so the service answers the login with ret 1 and the server's status
        // becomes LoginFailed.
        connectAs(999);
        assertEquals(LoginStatus.LoginFailed, server.getLoginStatus());
        Result reply = new Result();
        // While not logged in, the command returns -1 at once, and the test expects its callback
        // to receive -1001 and a CommandNotExecute event carrying 0x103.
        assertEquals(-1, server.AVMReply(true, "Robot", 1002, reply));
        assertEquals(-1001, reply.await(1));
        assertEquals(0x103, awaitEvent(Event.CommandNotExecute, 1));

        main.addAccount(999, "Hall robot");
        // Once the account exists, the test expects the server to retry the login on its own, and
        // advancing the main looper by 3 seconds must be enough to trigger that retry.
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
        assertNotNull(awaitEvent(Event.LoginResponse, 5));
        assertEquals(LoginStatus.LoginSuccess, server.getLoginStatus());
    }

    @Test
    public void droppedLinkReconnectsUntilDisconnected() throws Exception {
        connectAs(ROBOT);
        // stop closes every connection and the socket path, and start binds a new one, so the
        // client has to notice the drop and reconnect by itself.
        main.stop();
        main.start();
        // the client comes back by itself and logs in again
        assertNotNull(awaitEvent(Event.LoginResponse, 15));
        // Exactly one connection after the reconnect, so the old one was not left open next to the
        // new one.
        assertEquals(1, main.clientCount());

        server.disConnect();
        assertEquals(ConnectStatus.DisConnect, server.getConnectStatus());
        // Gives the service's reading thread time to hit end of stream and drop the closed
        // connection from its client list.
        Thread.sleep(500);
        assertEquals(0, main.clientCount());
    }

    @Test
    public void usersMatchByRoleAndIdAndTakeLongIds() {
        User parsed = new User();
        // 13800000000 is above the int maximum of 2147483647, so the id split off after the role
        // must be parsed as a long.
        parsed.splitRoleId("Robot13800000000");
        assertEquals(new User(Role.Robot, 13800000000L), parsed);
        assertEquals(new User(), new User());
        // A default User must differ from a Robot with id 0, so equality depends on the role and
        // not on the id alone.
        assertFalse(new User().equals(new User(Role.Robot, 0)));
    }

    @Test
    public void commandWithoutConnectionIsNotExecuted() throws Exception {
        Result result = new Result();
        // Without a connection, addFriend returns -1, its callback receives -1001 and a
        // CommandNotExecute event carries 0x10.
        assertEquals(-1, server.addFriend("Robot", 1002, result));
        assertEquals(-1001, result.await(1));
        assertEquals(0x10, awaitEvent(Event.CommandNotExecute, 1));
    }

    @Test
    public void friendsAreAddedRenamedAndRemoved() throws Exception {
        connectAs(ROBOT);
        Result add = new Result();
        server.addFriend("Robot", 1002, add);
        assertTrue(add.await(5) instanceof FriendAddResponse);
        assertNotNull(awaitEvent(Event.FriendAddResponse, 1));
        assertTrue(server.existFriend("Robot", 1002));
        // The role is also matched in lower case and the id as a string.
        assertTrue(server.existFriend("robot", "1002"));

        Result modify = new Result();
        // The service stores the alias as the friend's name, and getFriendList reads it back
        // through the friends content provider.
        server.modifyFriend("Robot", 1002, "kitchen", modify);
        assertFalse(modify.await(5) instanceof Integer);
        assertNotNull(awaitEvent(Event.FriendModifyResponse, 1));
        List<User> friends = server.getFriendList();
        assertEquals(1, friends.size());
        assertEquals("kitchen", friends.get(0).getUserName());

        Result remove = new Result();
        server.removeFriend("Robot", 1002, remove);
        assertFalse(remove.await(5) instanceof Integer);
        assertNotNull(awaitEvent(Event.FriendRemoveResponse, 1));
        assertFalse(server.existFriend("Robot", 1002));

        Result again = new Result();
        server.removeFriend("Robot", 1002, again);
        // The friend is already gone, so the service answers ret 1 (REFUSED), and the test expects
        // that value as the callback's outcome.
        assertEquals(MainServiceStandIn.REFUSED, again.await(5));
    }

    @Test
    public void meetingReportsAreAcknowledged() throws Exception {
        connectAs(ROBOT);
        Result first = new Result();
        Result second = new Result();
        server.meetingReport("Robot", 1002, "m1", "2026-12-16 10:00:00", "2026-12-16 10:05:00", 300, 12.5f, first);
        assertTrue(first.await(5) instanceof MeetingReportResponse);
        server.meetingReport("Phone", 13800000000L, "m2", "2026-12-16 11:00:00", "2026-12-16 11:01:00", 60, 2.0f, second);
        assertTrue(second.await(5) instanceof MeetingReportResponse);
        // Checks the last command the service received, which is the second report.
        assertEquals("m2", main.received.get(main.received.size() - 1).getString("meeting_id"));
    }

    @Test
    public void unansweredCommandTimesOutAlsoAfterDisconnect() throws Exception {
        // The report is never answered, so only the client's own timeout can finish the command.
        main.ignore("/media/meeting/report");
        connectAs(ROBOT);
        Result result = new Result();
        server.meetingReport("Robot", 1002, "m1", "b", "e", 1, 1f, result);
        // Disconnecting right after sending must not drop the pending command; the test still
        // expects -1002 within 12 seconds and a CommandTimeout event carrying 0x14.
        server.disConnect();
        assertEquals(-1002, result.await(12));
        assertEquals(0x14, awaitEvent(Event.CommandTimeout, 1));
    }

    @Test
    public void avmAndWvmRoundTripsAndPushedRequests() throws Exception {
        connectAs(ROBOT);
        Result[] results = new Result[6];
        for (int i = 0; i < results.length; i++) {
            results[i] = new Result();
        }
        server.AVMInvite("Robot", 1002, "channel-1", results[0]);
        assertTrue(results[0].await(5) instanceof AVMInviteResponse);
        server.AVMInviteCancel("Robot", 1002, results[1]);
        assertTrue(results[1].await(5) instanceof AVMInviteCancelResponse);
        server.AVMReply(true, "Robot", 1002, results[2]);
        assertTrue(results[2].await(5) instanceof AVMReplyResponse);
        server.WVMInvite("Robot", 1002, "room-1", "client-1", results[3]);
        assertTrue(results[3].await(5) instanceof WVMInviteResponse);
        server.WVMInviteCancel("Robot", 1002, results[4]);
        assertTrue(results[4].await(5) instanceof WVMInviteCancelResponse);
        server.WVMReply(false, "Robot", 1002, results[5]);
        assertTrue(results[5].await(5) instanceof WVMReplyResponse);
        // received[0] is the login, so [1] is the AVMInvite and [3] the AVMReply; a true answer is
        // sent as reply 1.
        assertEquals(1, main.received.get(3).getInt("reply"));
        assertEquals("channel-1", main.received.get(1).getString("channelid"));

        // push sends the command and key/value pairs to every connected client; each pushed
        // request must surface as its own event type with the fields parsed.
        main.push("/avm/invite", "role", "User", "id", 2001, "nickname", "Mum", "type", "Robot", "number", ROBOT);
        assertEquals("Mum", ((AVMInviteRequest) awaitEvent(Event.AVMInviteRequest, 5)).getUserName());
        main.push("/avm/invite/cancel", "role", "User", "id", 2001, "type", "Robot", "number", ROBOT);
        assertEquals(ROBOT, ((AVMInviteCancelRequest) awaitEvent(Event.AVMInviteCancelRequest, 5)).getNumber());
        main.push("/avm/invite/reply", "role", "User", "id", 2001, "invite_id", ROBOT, "reply", 1);
        assertEquals(1, ((AVMReplyRequest) awaitEvent(Event.AVMReplyRequest, 5)).getAnswer());
        main.push("/wvm/invite", "role", "User", "id", 2001, "roomid", "room-9", "number", ROBOT);
        assertEquals("room-9", ((WVMInviteRequest) awaitEvent(Event.WVMInviteRequest, 5)).getRoomId());
        main.push("/wvm/invite/cancel", "role", "User", "id", 2001, "number", ROBOT);
        assertEquals(ROBOT, ((WVMInviteCancelRequest) awaitEvent(Event.WVMInviteCancelRequest, 5)).getNumber());
        main.push("/wvm/invite/reply", "role", "User", "id", 2001, "clientid", "c-9", "reply", 0);
        assertEquals("c-9", ((WVMReplyRequest) awaitEvent(Event.WVMReplyRequest, 5)).getClientId());
    }

    @Test
    public void callHistoryIsListedAddedAndRemoved() {
        // Call history is kept by the server itself, so this test needs no connection.
        CallHistory first = new CallHistory(new RobotUser(1002, "Hall"), 1000L, 30);
        CallHistory second = new CallHistory(new PhoneUser(2001, "Mum", "13800000000"), 2000L, 60);
        assertTrue(server.addCallHistory(first));
        assertTrue(server.addCallHistory(second));
        // The list keeps insertion order.
        assertEquals(List.of(first, second), server.getCallHistoryList());
        assertTrue(server.removeCallHistory(first));
        assertEquals(List.of(second), server.getCallHistoryList());
        // Removes the second entry as well, so the list ends empty.
        server.removeCallHistory(second);
    }
}
