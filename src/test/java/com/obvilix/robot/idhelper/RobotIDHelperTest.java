/*
 * Checks how RobotIDHelper reads the robot serial from NVRAM record 59. The serial is read only
 * when the service.nvram_init property is Ready and the NvRAMAgent service is available, and it is
 * then cut down by the rules the tests below spell out.
 */
package com.obvilix.robot.idhelper;

import static org.junit.Assert.assertEquals;

import com.obvilix.robot.stubs.NvRAMAgentStandIn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowServiceManager;
import org.robolectric.shadows.ShadowSystemProperties;

@RunWith(RobolectricTestRunner.class)
public class RobotIDHelperTest {

    /**
     * Sets up everything a read needs (the property set to Ready and the agent registered with the
     * record) and returns what a newly built helper reports.
     */
    private static String snFor(String record) {
        ShadowSystemProperties.override("service.nvram_init", "Ready");
        new NvRAMAgentStandIn().putRecord(59, record).register();
        return RobotIDHelper.Builder.THIS.createIDHelper().getRobotSN();
    }

    @Test
    public void readySerialKeepsFourCharactersOfTheSecondPart() {
        // The part before the dash stays whole, and of XYZ98765 only XYZ9 is kept.
        assertEquals("AB12-XYZ9", snFor("AB12-XYZ98765"));
    }

    @Test
    public void serialParsingRules() {
        // no dash: returned as read
        assertEquals("SN0042", snFor("SN0042"));
        // second part shorter than four characters: nothing
        assertEquals("", snFor("AB12-XY"));
        // at most 32 characters of the record are kept
        assertEquals("0123456789012345678901234567890A", snFor("0123456789012345678901234567890ABCDEF"));
    }

    @Test
    public void noSerialUnlessNvramReadyAndAgentPresent() {
        ShadowSystemProperties.override("service.nvram_init", "Loading");
        new NvRAMAgentStandIn().putRecord(59, "AB12-XYZ98765").register();
        assertEquals("", RobotIDHelper.Builder.THIS.createIDHelper().getRobotSN());

        ShadowSystemProperties.override("service.nvram_init", "Ready");
        // The property is Ready again here, so the missing agent service is the only reason left
        // for the empty result.
        ShadowServiceManager.setServiceAvailability("NvRAMAgent", false);
        assertEquals("", RobotIDHelper.Builder.THIS.createIDHelper().getRobotSN());
    }
}
