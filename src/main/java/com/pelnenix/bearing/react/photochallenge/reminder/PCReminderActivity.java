/*
 * Hosts the PhotoChallengeReminder React module and connects it to the camera. launchCamera starts
 * the camera for a result, and onActivityResult turns the photo into an intent for
 * PCSubmissionActivity that carries the launch intent's name and score, then closes this screen.
 * Permission callbacks are forwarded to a lazily created PermissionManager, and the receiver built
 * in onCreate is what getMessageReceiver hands to the React base.
 */
package com.pelnenix.bearing.react.photochallenge.reminder;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.pelnenix.bearing.client.util.permissions.ManagedPermissionActivity;
import com.pelnenix.bearing.client.util.permissions.PermissionManager;
import com.pelnenix.bearing.game.RulesFragment;
import com.pelnenix.bearing.react.ReactActivity;
import com.pelnenix.bearing.react.ReactBroadcastReceiver;
import com.pelnenix.bearing.react.photochallenge.submission.PCSubmissionActivity;
import com.pelnenix.util.CameraHandler;

/**
 * Photo challenge reminder screen. It can launch the camera and passes the taken photo
 * on to {@link PCSubmissionActivity}.
 */
public class PCReminderActivity extends ReactActivity implements ManagedPermissionActivity {

    /**
     * Ties the camera launch in launchCamera to the result check in onActivityResult.
     */
    private static final int LAUNCH_CAMERA_REQUEST_CODE = 100;

    /**
     * Created in onCreate, so getMessageReceiver returns null before that.
     */
    private PCReminderReceiver receiver;
    private PermissionManager permissionManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        receiver = new PCReminderReceiver(this);
        this.showUpButton();
    }

    @Override
    protected String getModuleName() {
        return "PhotoChallengeReminder";
    }

    @Override
    protected ReactBroadcastReceiver getMessageReceiver() {
        return receiver;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only a successful camera result starts submission, and the image URI comes from
        // CameraHandler using the same result code and data.
        if (requestCode == LAUNCH_CAMERA_REQUEST_CODE && resultCode == Activity.RESULT_OK) {
            Uri imageUri = CameraHandler.getImage(this, resultCode, data);
            Intent submitIntent = getSubmissionActivityIntent(imageUri);
            startActivity(submitIntent);
        }

        // Finishes on OK or cancel whatever the request code, so the submission screen replaces
        // this one. Other result codes keep it open.
        if (resultCode == Activity.RESULT_OK || resultCode == Activity.RESULT_CANCELED) {
            finish();
        }
    }

    @Override
    public PermissionManager getPermissionManager() {
        // Created on first use and then reused, so every permission call shares one manager.
        if (permissionManager == null) {
            permissionManager = new PermissionManager(this);
        }

        return permissionManager;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        getPermissionManager().onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    public void loadRules() {
        RulesFragment.loadRulesPageDetail(this);
    }

    public void launchCamera() {
        CameraHandler.openCamera(this, new CameraHandler.CameraIntentListener() {
            @Override
            public void onIntentResolved(Intent cameraIntent) {
                // The listener may receive null, in which case no camera starts and no result
                // arrives.
                if (cameraIntent != null) {
                    startActivityForResult(cameraIntent, LAUNCH_CAMERA_REQUEST_CODE);
                }
            }
        });
    }

    private Intent getSubmissionActivityIntent(Uri photoUri) {
        Intent intent = new Intent(this, PCSubmissionActivity.class);
        // Score defaults to 0 when the launch intent lacks it, and the photo is passed as its path
        // string rather than as a URI.
        if (getIntent() != null) {
            intent.putExtra("name", getIntent().getStringExtra("name"));
            intent.putExtra("score", getIntent().getIntExtra("score", 0));
        }
        intent.putExtra("image", photoUri.getPath());
        return intent;
    }

}
