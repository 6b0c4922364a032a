package com.obvilix.robot.examples;

import android.content.Intent;

import com.obvilix.robot.breathled.aidl.BreathledController;
import com.obvilix.robot.breathled.service.BreathledService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** 001: the LED service, created and bound as Android does it, driven through its binder. */
@RunWith(RobolectricTestRunner.class)
public class LedServiceExample {

    @Test
    public void run() throws Exception {
        // host's part: Android creates the service and hands the binder to the client
        Intent intent = new Intent();
        BreathledService service = Robolectric.buildService(BreathledService.class, intent).create().get();
        BreathledController led = BreathledController.Stub.asInterface(service.onBind(intent));

        System.out.println("[001] openDev -> " + led.openDev());
        System.out.println("[001] setOnoff(1, 1) -> " + led.setOnoff("1", "1"));
        System.out.println("[001] setColor(1, 2) -> " + led.setColor("1", "2"));
        System.out.println("[001] setFreq(1, 4) -> " + led.setFreq("1", "4"));
        System.out.println("[001] LED 1: onoff " + led.getOnoff("1") + ", color " + led.getColor("1")
                + ", freq " + led.getFreq("1"));
        System.out.println("[001] closeDev -> " + led.closeDev());
    }
}
