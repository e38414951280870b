/*
 * Pairs a message with its creation time in epoch milliseconds; both fields stay public and
 * mutable.
 */
package com.melvimex.ggwin.events;

public class TimedMessage {

    public long startTime;
    public String message;

    public TimedMessage(String message) {
        startTime = System.currentTimeMillis();
        this.message = message;
    }
}
