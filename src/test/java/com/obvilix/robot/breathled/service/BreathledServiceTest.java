/*
 * Checks the LED controller that BreathledService returns when bound. It opens the device, sets
 * on/off, color and frequency for LED "1", reads each value back and closes, and every set call is
 * expected to return 0.
 */
package com.obvilix.robot.breathled.service;

import static org.junit.Assert.assertEquals;

import android.content.Intent;

import com.obvilix.robot.breathled.aidl.BreathledController;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BreathledServiceTest {

    @Test
    public void boundControllerSetsAndReadsBackAnLed() throws Exception {
        Intent intent = new Intent();
        BreathledService service = Robolectric.buildService(BreathledService.class, intent).create().get();
        // onBind is called directly and its binder is wrapped with Stub.asInterface, so the calls
        // go through the AIDL interface the way a client's would.
        BreathledController led = BreathledController.Stub.asInterface(service.onBind(intent));

        assertEquals(0, led.openDev());
        assertEquals(0, led.setOnoff("1", "1"));
        assertEquals(0, led.setColor("1", "2"));
        assertEquals(0, led.setFreq("1", "4"));
        assertEquals('1', led.getOnoff("1"));
        assertEquals('2', led.getColor("1"));
        assertEquals('4', led.getFreq("1"));
        assertEquals(0, led.closeDev());
    }
}
