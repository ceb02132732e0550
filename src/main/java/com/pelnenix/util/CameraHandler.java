package com.pelnenix.util;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import com.pelnenix.bearing.client.util.permissions.ManagedPermissionActivity;
import com.pelnenix.bearing.client.util.permissions.PermissionManager;

import java.io.File;
import java.io.IOException;

/**
 * Builds the camera intent once CAMERA is granted; the photo goes to a new file in the app's
 * pictures folder.
 */
public final class CameraHandler {

    private static final String TAG = CameraHandler.class.getSimpleName();

    /**
     * The file that the last camera intent asked for.
     */
    private static Uri imageUri;

    public interface CameraIntentListener {
        void onIntentResolved(Intent cameraIntent);
    }

    private CameraHandler() {
    }

    /**
     * The activity must be a ManagedPermissionActivity. The listener gets null when the permission
     * is denied or no camera app resolves the intent.
     */
    public static void openCamera(final Activity activity, final CameraIntentListener listener) {
        PermissionManager permissionManager = ((ManagedPermissionActivity) activity).getPermissionManager();
        permissionManager.requestPermission(Manifest.permission.CAMERA, new PermissionManager.PermissionListener() {
            @Override
            public void onPermissionResult(boolean granted) {
                Intent cameraIntent = null;
                if (granted) {
                    try {
                        File dir = activity.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
                        imageUri = Uri.fromFile(File.createTempFile("photo", ".jpg", dir));
                        cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE)
                                .putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
                        if (cameraIntent.resolveActivity(activity.getPackageManager()) == null) {
                            cameraIntent = null;
                        }
                    } catch (IOException e) {
                        CCLogger.error(TAG, e.getMessage());
                    }
                }
                listener.onIntentResolved(cameraIntent);
            }
        });
    }

    public static Uri getImage(Activity activity, int resultCode, Intent data) {
        return resultCode == Activity.RESULT_OK ? imageUri : null;
    }
}
