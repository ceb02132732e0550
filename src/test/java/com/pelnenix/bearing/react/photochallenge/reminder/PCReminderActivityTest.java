/*
 * Robolectric tests of the photo challenge reminder screen, driven the way the React module drives
 * it: by broadcasting ReactBroadcastReceiver messages to the running activity. They check the
 * module and properties the screen starts with, the up button, and the camera flow from the CAMERA
 * request through the capture result to the submission screen. They also cover the denied,
 * unresolved and canceled camera cases and the rules list. MediaProvider and a registered capture
 * activity act as the device's media store and camera app.
 */
package com.pelnenix.bearing.react.photochallenge.reminder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.facebook.react.ReactRootView;
import com.pelnenix.bearing.game.RulesFragment;
import com.pelnenix.bearing.game.content.GameContentProvider;
import com.pelnenix.bearing.react.ReactBroadcastReceiver;
import com.pelnenix.bearing.react.photochallenge.submission.PCSubmissionActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class PCReminderActivityTest {

    private final Application app = RuntimeEnvironment.getApplication();

    /** The reminder screen as the launcher starts it. */
    private PCReminderActivity launch() {
        // The extras name and score are expected to reach the module as its initial properties.
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName())
                .putExtra("name", "Sunset").putExtra("score", 50);
        // setup() takes the activity through creation and resume, so its receiver is registered
        // before any message is sent.
        return Robolectric.buildActivity(PCReminderActivity.class, intent).setup().get();
    }

    /** Broadcasts a message as the React module does. */
    private void send(String message) {
        app.sendBroadcast(new Intent(ReactBroadcastReceiver.ACTION).putExtra(ReactBroadcastReceiver.MESSAGE, message));
        // Broadcasts are delivered on the main looper. Idling it runs onReceive before send
        // returns, so assertions can follow directly.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The activity's content runs the module with these properties (name, value, ...). */
    private static void assertRuns(Activity activity, String module, Object... properties) {
        // The React root view is the first child of the content frame, where setContentView placed
        // it.
        ReactRootView root = (ReactRootView) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals(module, root.getJSModuleName());
        for (int i = 0; i < properties.length; i += 2) {
            // Values are compared with equals, so score must stay the Integer 50 that putExtra
            // stored.
            assertEquals(properties[i + 1], root.getAppProperties().get((String) properties[i]));
        }
    }

    private void answerPermission(Activity activity, int result) {
        // Reuses the request code from the last permission request so that the result matches
        // PermissionManager's code.
        int requestCode = shadowOf(activity).getLastRequestedPermission().requestCode;
        // Taken off the queue so that later checks of started activities see only the camera or
        // submission intent.
        shadowOf(activity).getNextStartedActivity(); // the permission dialog
        activity.onRequestPermissionsResult(requestCode, new String[]{Manifest.permission.CAMERA}, new int[]{result});
    }

    /** The device's media store: scanning the photo file (arg) keeps its file: Uri here. */
    public static class MediaProvider extends ContentProvider {
        /**
         * Answers every method name in the same way; every other operation returns null or 0.
         */
        @Override public Bundle call(String method, String arg, Bundle extras) {
            Bundle out = new Bundle();
            out.putParcelable(Intent.EXTRA_STREAM, Uri.fromFile(new java.io.File(arg)));
            return out;
        }
        @Override public boolean onCreate() { return true; }
        @Override public Cursor query(Uri u, String[] p, String s, String[] a, String o) { return null; }
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String s, String[] a) { return 0; }
        @Override public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
    }

    /** The device's camera app. */
    private void installCamera() {
        // Registers the media provider under MediaStore.AUTHORITY and makes ACTION_IMAGE_CAPTURE
        // resolve to an activity, so CameraHandler's resolveActivity check finds one.
        Robolectric.setupContentProvider(MediaProvider.class, MediaStore.AUTHORITY);
        ResolveInfo camera = new ResolveInfo();
        camera.activityInfo = new ActivityInfo();
        camera.activityInfo.packageName = "camera";
        camera.activityInfo.name = "camera.Capture";
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), camera);
    }

    @Test
    public void launcherOpensReminderWithUpButton() {
        PCReminderActivity activity = launch();
        assertRuns(activity, "PhotoChallengeReminder", "name", "Sunset", "score", 50);

        send("unknown");
        // An unknown message starts no activity and asks for no permission.
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertNull(shadowOf(activity).getLastRequestedPermission());

        // The home-as-up option is set on the action bar, and pressing home finishes the screen.
        assertTrue((activity.getActionBar().getDisplayOptions() & android.app.ActionBar.DISPLAY_HOME_AS_UP) != 0);
        assertFalse(activity.isFinishing());
        shadowOf(activity).clickMenuItem(android.R.id.home);
        assertTrue(activity.isFinishing());
    }

    /** J6 takes the photo and J7 opens the submission screen from the intent that J6 starts. */
    @Test
    public void photoGoesToSubmissionScreen() {
        installCamera();
        PCReminderActivity activity = launch();
        send("launchCamera");
        // CAMERA is not held yet, so launchCamera first asks for it.
        assertEquals(Manifest.permission.CAMERA, shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);
        answerPermission(activity, PackageManager.PERMISSION_GRANTED);

        // Once permission is granted, the capture intent is started for a result, and its
        // EXTRA_OUTPUT holds the photo file Uri.
        ShadowActivity.IntentForResult camera = shadowOf(activity).getNextStartedActivityForResult();
        Uri photo = camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // A RESULT_OK capture finishes the reminder screen and starts the submission screen.
        shadowOf(activity).receiveResult(camera.intent, Activity.RESULT_OK, null);
        assertTrue(activity.isFinishing());

        Intent submit = shadowOf(activity).getNextStartedActivity();
        // The submission screen gets the reminder's name and score, plus image set to the photo
        // file's path.
        assertRuns(Robolectric.buildActivity(PCSubmissionActivity.class, submit).setup().get(),
                "PhotoChallengeSubmission", "name", "Sunset", "score", 50, "image", photo.getPath());
    }

    @Test
    public void deniedOrCanceledCameraStartsNothing() {
        PCReminderActivity activity = launch();
        // Granted, but no camera app resolves the intent.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        // The permission is already held, so the listener runs at once with a null intent, and
        // nothing starts.
        send("launchCamera");
        assertNull(shadowOf(activity).getNextStartedActivity());

        installCamera();
        shadowOf(app).denyPermissions(Manifest.permission.CAMERA);
        send("launchCamera");
        // A denied answer reaches the listener as false, so nothing starts and the screen stays
        // open.
        answerPermission(activity, PackageManager.PERMISSION_DENIED);
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertFalse(activity.isFinishing());

        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        send("launchCamera");
        // With CAMERA granted again, the capture intent starts without a new permission request.
        Intent camera = shadowOf(activity).getNextStartedActivity();
        // A canceled capture still finishes the reminder screen but starts no submission screen.
        shadowOf(activity).receiveResult(camera, Activity.RESULT_CANCELED, null);
        assertTrue(activity.isFinishing());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void loadRulesListsRuleActions() {
        // Both rules are stored before launch. The list is ordered by _id, which puts Share at
        // position 1.
        for (String[] rule : new String[][]{{"Photo", "50"}, {"Share", "10"}}) {
            ContentValues values = new ContentValues();
            values.put("name", rule[0]);
            values.put("points", rule[1]);
            app.getContentResolver().insert(GameContentProvider.getUri("rule_actions"), values);
        }
        PCReminderActivity activity = launch();
        send("loadRules");

        // loadRules adds RulesFragment over android.R.id.content, so the fragment is found under
        // that id.
        RulesFragment rules = (RulesFragment) activity.getFragmentManager().findFragmentById(android.R.id.content);
        ListAdapter adapter = rules.getListAdapter();
        assertEquals(2, adapter.getCount());
        View row = adapter.getView(1, null, rules.getListView());
        // text1 holds the rule's name and text2 its points.
        assertEquals("Share", ((TextView) row.findViewById(android.R.id.text1)).getText().toString());
        assertEquals("10", ((TextView) row.findViewById(android.R.id.text2)).getText().toString());
    }
}
