package com.pelnenix.bearing.react;

import android.content.BroadcastReceiver;

/**
 * Receives the messages that the React modules broadcast.
 */
public abstract class ReactBroadcastReceiver extends BroadcastReceiver {

    public static final String ACTION = "com.pelnenix.bearing.react.MESSAGE";

    /**
     * The extra that carries the message.
     */
    public static final String MESSAGE = "message";
}
