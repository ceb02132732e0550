/*
 * Maps the message extra of each React broadcast to a call on PCReminderActivity. launchCamera and
 * loadRules each start one action; any other or missing message does nothing.
 */
package com.pelnenix.bearing.react.photochallenge.reminder;

import android.content.Context;
import android.content.Intent;

import com.pelnenix.bearing.react.ReactBroadcastReceiver;

/**
 * Hands the reminder module's messages to PCReminderActivity; other messages are ignored.
 */
public class PCReminderReceiver extends ReactBroadcastReceiver {

    private final PCReminderActivity activity;

    public PCReminderReceiver(PCReminderActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String message = intent.getStringExtra(MESSAGE);
        // The constant is placed first so that a broadcast with no message extra compares as not
        // equal instead of throwing.
        if ("launchCamera".equals(message)) {
            activity.launchCamera();
        } else if ("loadRules".equals(message)) {
            activity.loadRules();
        }
    }
}
