package com.pelnenix.bearing.react.photochallenge.submission;

import com.pelnenix.bearing.react.ReactActivity;
import com.pelnenix.bearing.react.ReactBroadcastReceiver;

/**
 * Photo challenge submission screen. Its extras name, score and image reach the module.
 */
public class PCSubmissionActivity extends ReactActivity {

    @Override
    protected String getModuleName() {
        return "PhotoChallengeSubmission";
    }

    @Override
    protected ReactBroadcastReceiver getMessageReceiver() {
        return null;
    }
}
