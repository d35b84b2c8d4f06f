package com.altador.permissionhelper;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * Base activity for screens that ask for runtime permissions. The answer goes to the
 * PermissionResult of the latest askCompactPermissions call.
 */
public class ActivityManagePermission extends AppCompatActivity {

    private static final int PERMISSION_REQUEST_CODE = 1001;
    private PermissionResult permissionResult;

    /**
     * Answers at once when every permission is already held; otherwise asks for the missing ones
     * and answers from onRequestPermissionsResult.
     */
    public void askCompactPermissions(String[] permissions, PermissionResult permissionResult) {
        this.permissionResult = permissionResult;

        List<String> missing = new ArrayList<String>();
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED) {
                missing.add(permission);
            }
        }

        if (missing.isEmpty()) {
            permissionResult.permissionGranted();
        } else {
            ActivityCompat.requestPermissions(this, missing.toArray(new String[missing.size()]), PERMISSION_REQUEST_CODE);
        }
    }

    /**
     * Granted only when every permission was granted. A denied permission whose rationale is no
     * longer shown ("never ask again") makes the answer forever denied.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode != PERMISSION_REQUEST_CODE || permissionResult == null) {
            return;
        }

        // An empty result means the request was interrupted, which counts as denied.
        boolean granted = grantResults.length > 0;
        boolean foreverDenied = false;
        for (int i = 0; i < grantResults.length; i++) {
            if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                granted = false;
                if (!ActivityCompat.shouldShowRequestPermissionRationale(this, permissions[i])) {
                    foreverDenied = true;
                }
            }
        }

        if (granted) {
            permissionResult.permissionGranted();
        } else if (foreverDenied) {
            permissionResult.permissionForeverDenied();
        } else {
            permissionResult.permissionDenied();
        }
    }

    /**
     * Opens this app's details page in the system settings, where a permission can be allowed
     * by hand.
     */
    public void openSettingsApp(Context context) {
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        intent.setData(Uri.parse("package:" + context.getPackageName()));
        context.startActivity(intent);
    }
}
