package com.obvilix.robot.stubs;

import com.obvilix.robot.idhelper.NvRAMAgent;

import org.robolectric.shadows.ShadowServiceManager;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the device's NvRAM agent service (a device service, not in this repo). It serves
 * the records it was given and registers itself with the ServiceManager as "NvRAMAgent". On a
 * device the agent calls ServiceManager.addService; under Robolectric that call does nothing, so
 * it registers through Robolectric's ShadowServiceManager instead.
 */
public class NvRAMAgentStandIn extends NvRAMAgent.Stub {
    private final Map<Integer, byte[]> mRecords = new HashMap<>();

    public NvRAMAgentStandIn putRecord(int lid, String record) {
        mRecords.put(lid, record.getBytes());
        return this;
    }

    public void register() {
        ShadowServiceManager.addBinderService("NvRAMAgent", NvRAMAgent.class, this);
    }

    /** The record as given; null when there is none. */
    @Override
    public byte[] readFile(int lid) {
        return mRecords.get(lid);
    }
}
