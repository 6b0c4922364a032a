package com.obvilix.robot.examples;

import com.obvilix.robot.idhelper.RobotIDHelper;
import com.obvilix.robot.stubs.NvRAMAgentStandIn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowServiceManager;
import org.robolectric.shadows.ShadowSystemProperties;

/** 002: the robot serial number read from the NvRAM agent. */
@RunWith(RobolectricTestRunner.class)
public class RobotSnExample {

    private static void show(String nvramInit, String record) {
        // host's part: the device property and the NvRAM agent with its record
        ShadowSystemProperties.override("service.nvram_init", nvramInit);
        new NvRAMAgentStandIn().putRecord(59, record).register();
        String sn = RobotIDHelper.Builder.THIS.createIDHelper().getRobotSN();
        System.out.println("[002] nvram_init=" + nvramInit + ", record " + record + " -> \"" + sn + "\"");
    }

    @Test
    public void run() {
        show("Ready", "AB12-XYZ98765");
        show("Ready", "SN0042");
        show("none", "AB12-XYZ98765");

        // With the agent marked unavailable, getRobotSN still returns a string, which is printed
        // inside quotes so an empty result stays visible.
        ShadowServiceManager.setServiceAvailability("NvRAMAgent", false);
        System.out.println("[002] no NvRAM agent -> \""
                + RobotIDHelper.Builder.THIS.createIDHelper().getRobotSN() + "\"");
    }
}
