package com.pelnenix.bearing.client.util.permissions;

/**
 * An activity that asks for run-time permissions through its PermissionManager.
 */
public interface ManagedPermissionActivity {

    PermissionManager getPermissionManager();
}
