package com.altador;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.net.Uri;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.WindowManager;

/**
 * Fills the static Utils fields again, because a broadcast can start a process in which Init never
 * ran.
 */
public class ApplicationUninstallBroadcastReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {

        // Any failure, including a null data Uri, is caught and only logged, so the broadcast
        // never crashes.
        try {

            Uri data = intent.getData();
            String pkgName = data.toString().replace("package:", "");

            Init(context);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void Init(Context context) {
        Utils.getUserDetail(context);
        Utils.font = Typeface.createFromAsset(context.getAssets(), Utils.fontName);
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        DisplayMetrics metrics = new DisplayMetrics();
        display.getMetrics(metrics);

        Utils.screenWidth = metrics.widthPixels;
        Utils.screenHeight = metrics.heightPixels;
        // A twelfth of the height, unlike Init's fourteenth: a 1920 px screen gives 160 here and
        // 137 there.
        Utils.textBoxSize = metrics.heightPixels / 12;

        try {
            TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            Utils.imeiNo = telephonyManager.getDeviceId();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }
}
