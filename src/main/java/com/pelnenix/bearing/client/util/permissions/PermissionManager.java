/*
 * Requests one run-time permission and reports the result to a listener. If the permission is
 * already held, the listener is called at once. Otherwise the listener is stored until the
 * activity passes its onRequestPermissionsResult here. Only one listener is kept, so a second
 * request made before the answer replaces the first.
 */
package com.pelnenix.bearing.client.util.permissions;

import android.app.Activity;
import android.content.pm.PackageManager;

/**
 * Asks for one permission at run time and tells the listener whether it was granted. The activity
 * forwards onRequestPermissionsResult here.
 */
public class PermissionManager {

    /**
     * Marks this manager's requests; results that carry any other code are ignored.
     */
    private static final int REQUEST_CODE = 200;

    private final Activity activity;
    private PermissionListener listener;

    public interface PermissionListener {
        void onPermissionResult(boolean granted);
    }

    public PermissionManager(Activity activity) {
        this.activity = activity;
    }

    public void requestPermission(String permission, PermissionListener listener) {
        if (activity.checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED) {
            listener.onPermissionResult(true);
        } else {
            this.listener = listener;
            activity.requestPermissions(new String[]{permission}, REQUEST_CODE);
        }
    }

    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode == REQUEST_CODE && listener != null) {
            // The field is cleared before the callback runs. A new request made from inside the
            // callback therefore keeps its listener, and a repeated result is ignored.
            PermissionListener waiting = listener;
            listener = null;
            // An empty grantResults, as on an interrupted request, counts as denied. Only the
            // first entry is read.
            waiting.onPermissionResult(grantResults.length > 0
                    && grantResults[0] == PackageManager.PERMISSION_GRANTED);
        }
    }
}
