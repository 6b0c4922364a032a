/*
 * Drives the YYDSDKHelper singleton after init: the even media port allocator, lookup in the
 * call-user list, and registering and removing an event listener.
 */
package com.obvilix.robot.video.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.obvilix.robot.video.comm.PortManager;
import com.obvilix.robot.video.command.User;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class YYDSDKHelperTest {

    @Test
    public void helperKeepsCallUsersAndRaisesEvents() {
        YYDSDKHelper helper = YYDSDKHelper.getInstance();
        helper.init(RuntimeEnvironment.getApplication());
        helper.getOption().setServerPort(6100);
        // The second init follows setServerPort(6100), and the ports below are then at least 6100
        // + 1000 = 7100.
        helper.init(RuntimeEnvironment.getApplication());
        // media ports count up, even, from the server port plus 1000
        int port = PortManager.getRandomAvailEvenPort();
        assertTrue(port >= 7100 && port % 2 == 0);
        // Each call returns a higher port than the one before.
        assertTrue(PortManager.getRandomAvailEvenPort() > port);

        User hall = new RobotUser(1002, "Hall");
        helper.addCallUser(hall);
        helper.addCallUser(new PhoneUser(1002, "Mum"));
        // Looking up a RobotUser with number 1002 returns the first user added, not the PhoneUser
        // with the same number.
        assertSame(hall, helper.findCallUser(new RobotUser(1002)));
        assertNull(helper.findCallUser(new RobotUser(1003)));

        List<Event> seen = new ArrayList<>();
        EventListener listener = (event, object) -> seen.add(event);
        helper.registerEventListener(listener);
        helper.triggerEvent(Event.AVMInviteRequest, null);
        helper.unRegisterEventListener(listener);
        // Raised after unregistering, this event is not seen.
        helper.triggerEvent(Event.AVMInviteCancelRequest, null);
        assertEquals(List.of(Event.AVMInviteRequest), seen);
    }
}
