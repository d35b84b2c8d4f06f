package com.altador.permissionhelper;

/**
 * Receives the outcome of a permission check: granted, denied, or denied permanently.
 */
public interface PermissionResult {
    void permissionGranted();

    /*
     Called when the permission was denied permanently; it then has to be allowed manually
     from the app's settings screen.
     */
    void permissionForeverDenied();

    void permissionDenied();
}
