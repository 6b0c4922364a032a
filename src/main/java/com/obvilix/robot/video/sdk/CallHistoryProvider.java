/*
 * Stores entries in one static list shared by the whole process, with every method synchronized on
 * the class.
 */
package com.obvilix.robot.video.sdk;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps the call history of this process, oldest first.
 */
public class CallHistoryProvider {
    private static final List<CallHistory> sHistories = new ArrayList<CallHistory>();

    public static synchronized List<CallHistory> getCallHistoryList() {
        // Returns a copy, so callers can iterate without holding the lock.
        return new ArrayList<CallHistory>(sHistories);
    }

    public static synchronized boolean insert(CallHistory callHistory) {
        // Null is refused with false; duplicates are accepted.
        return callHistory != null && sHistories.add(callHistory);
    }

    public static synchronized boolean delete(CallHistory callHistory) {
        return sHistories.remove(callHistory);
    }
}
