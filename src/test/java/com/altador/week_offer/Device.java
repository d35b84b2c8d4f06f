package com.altador.week_offer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.GridView;

import com.altador.ApplicationUninstallBroadcastReceiver;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.util.ReflectionHelpers;

/** The device around the app: installing other apps, and pulling a list down to refresh it. */
public class Device {

    /** Makes the package installed, with a launcher activity, and delivers the system's PACKAGE_ADDED broadcast. */
    public static void install(String pkg) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ShadowPackageManager pm = shadowOf(app.getPackageManager());
        PackageInfo info = new PackageInfo();
        info.packageName = pkg;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = pkg;
        pm.installPackage(info);
        ComponentName main = new ComponentName(pkg, pkg + ".Main");
        pm.addActivityIfNotPresent(main);
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        pm.addIntentFilterForActivity(main, launcher);
        // Robolectric registers a manifest receiver with its actions only, so a broadcast with a
        // package: data Uri matches nothing there; the receiver it registered for PACKAGE_ADDED is
        // handed the broadcast as the system would.
        Intent added = new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:" + pkg));
        int receivers = 0;
        for (ShadowApplication.Wrapper w : shadowOf(app).getRegisteredReceivers()) {
            if (w.intentFilter.hasAction(Intent.ACTION_PACKAGE_ADDED)) {
                assertTrue(w.broadcastReceiver instanceof ApplicationUninstallBroadcastReceiver);
                w.broadcastReceiver.onReceive(w.context, added);
                receivers++;
            }
        }
        assertEquals(1, receivers);
    }

    /** Pulls the list down, as the user does to refresh it. */
    public static void refresh(View root) {
        SwipeRefreshLayout swipe = root.findViewById(com.altador.R.id.swipe_refresh_layout);
        ((SwipeRefreshLayout.OnRefreshListener) ReflectionHelpers.getField(swipe, "mListener")).onRefresh();
    }

    /** Row i of the list, bound by the screen's own adapter. */
    public static View row(GridView grid, int i) {
        return grid.getAdapter().getView(i, null, grid);
    }
}
