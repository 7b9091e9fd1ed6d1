// Stand-in for nabinbhandari Permissions: told when all requested permissions are granted.
package com.nabinbhandari.android.permissions;

public abstract class PermissionHandler {
    public abstract void onGranted();
}
