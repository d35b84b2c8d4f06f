/*
 * Reacts to a broadcast whose data URI names an app package, and reports that package's install to
 * the server when it matches an app the user was sent to from a weekly task or from the offer
 * wall. onReceive strips the "package:" scheme to get the name, then refills the shared Utils
 * fields (user details, font, screen size, device id). It then checks the pending-install flag and
 * clicked package name that NewTaskDescriptionActivity and OfferWallFragment keep in static
 * fields. A match posts one form request through the Volley queue from Utils and clears that flag.
 */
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

import com.altador.offerwall.OfferWallFragment;
import com.altador.week_offer.NewTaskDescriptionActivity;
import com.android.volley.Request;
import com.android.volley.toolbox.StringRequest;

import java.util.HashMap;
import java.util.Map;

public class ApplicationUninstallBroadcastReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {

        try {

            Uri data = intent.getData();
            // For example, data "package:com.example.game" gives "com.example.game". A broadcast
            // without data makes data null, and the catch below swallows the NullPointerException,
            // so nothing is sent.
            String pkgName = data.toString().replace("package:", "");

            Init(context);

            // The app the user went to download from a weekly task or from the offer wall is now
            // installed: report it once, so the server pays its install points.
            if (NewTaskDescriptionActivity.NewAppInstall && pkgName.equals(NewTaskDescriptionActivity.clickedPackageName)) {
                sendInstall(context, APIConstant.API_INSTALL_APP, NewTaskDescriptionActivity.earnMoreId, pkgName);
                // Clearing the flag stops a later broadcast for the same package from posting the
                // install again. The two checks are independent, so a package that matches both
                // sources sends two requests.
                NewTaskDescriptionActivity.NewAppInstall = false;
            }
            if (OfferWallFragment.NewAppInstall && pkgName.equals(OfferWallFragment.clickedPackageName)) {
                sendInstall(context, APIConstant.API_OFFER_WALL_INSTALL_APP, OfferWallFragment.earnMoreId, pkgName);
                OfferWallFragment.NewAppInstall = false;
            }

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
        // On a 1920-pixel-high screen, textBoxSize is 160.
        Utils.textBoxSize = metrics.heightPixels / 12;

        try {
            TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            // getDeviceId can throw, for example when the phone-state permission is missing; the
            // catch then leaves Utils.imeiNo at its previous value.
            Utils.imeiNo = telephonyManager.getDeviceId();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    private void sendInstall(Context context, String apiPath, final String appId, final String packageName) {
        // Both listeners are null, so the server's reply and any network error are dropped unseen.
        StringRequest strReq = new StringRequest(Request.Method.POST, apiPath, null, null) {
            @Override
            protected Map<String, String> getParams() {
                // Volley calls getParams when it builds the body, so user_id and imei_no are read
                // from Utils at that point, not when the request is created.
                Map<String, String> parameters = new HashMap<>();
                parameters.put("user_id", Utils.userId);
                parameters.put("app_id", appId);
                parameters.put("package_name", packageName);
                parameters.put("imei_no", Utils.imeiNo);
                return parameters;
            }

            @Override
            public String getBodyContentType() {
                return "application/x-www-form-urlencoded; charset=UTF-8";
            }
        };
        Utils.getRequestQueue(context).add(strReq);
    }
}
