/*
 * A single callback receives every Event kind, so implementations switch on event.
 */
package com.obvilix.robot.video.sdk;

public interface EventListener {
    void onEvent(Event event, Object object);
}
