/*
 * Runs the startup step that comes before SplashScreen. It asks for phone-state, storage and SMS
 * permissions; once they are granted, it fills the shared Utils fields, starts a loading animation
 * and fetches the API base paths from the server. The fetch runs off the main thread in
 * getInformation and posts the app's version code. Its result goes to parseJSONResponse, which
 * stores main_api in API_PATH and otp_api in API_OTP_VERIFIED. Every outcome (success, server
 * error, bad JSON or network failure) ends in close(), so SplashScreen starts whether or not the
 * paths were set.
 */
package com.altador;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.WindowManager;

import com.altador.https.DataLoader;
import com.altador.loadindicators.GeometricProgressView;
import com.altador.loadindicators.TYPE;
import com.altador.permissionhelper.ActivityManagePermission;
import com.altador.permissionhelper.PermissionResult;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class Init extends ActivityManagePermission {
    /**
     * Null until parseJSONResponse stores the server's main_api value; APIConstant builds its
     * endpoint URLs from this field.
     */
    public static String API_PATH;
    public static String API_OTP_VERIFIED;
    /**
     * The backend's address; the system property altador.server points it at another host.
     */
    public static final String SERVER_URL = System.getProperty("altador.server", "https://api-host.example/kbc/");
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);

        String[] permissions={Manifest.permission.READ_PHONE_STATE, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_SMS};
        // init() runs only from permissionGranted; permissionDenied does nothing, so the activity
        // stays on the splash layout with no fetch started.
        askCompactPermissions(permissions, new PermissionResult() {
            @Override
            public void permissionGranted() {
                init();
            }

            @Override
            public void permissionDenied() {
            }

            @Override
            public void permissionForeverDenied() {
                // user has checked 'never ask again', so send them to the app settings to allow the permission
                openSettingsApp(Init.this);
            }
        });
    }

    private void close() {
        Intent intent = new Intent(this, SplashScreen.class);
        startActivity(intent);
        // finish removes this activity from the back stack, so Back from SplashScreen does not
        // return here.
        finish();
    }

    private void init() {
        Utils.getUserDetail(this);
        Utils.font = Typeface.createFromAsset(getAssets(), Utils.fontName);
        try {
            PackageInfo pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
            // For example, versionCode 12 becomes "12". This string is posted to the server below,
            // and "1" is sent instead if the package info cannot be read.
            Utils.version_code = "" + pInfo.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            Utils.version_code = "1";
            e.printStackTrace();
        }

        WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        DisplayMetrics metrics = new DisplayMetrics();
        display.getMetrics(metrics);

        Utils.screenWidth = metrics.widthPixels;
        Utils.screenHeight = metrics.heightPixels;
        // A fourteenth of the height: 1920 pixels gives 137, because integer division drops the
        // remainder.
        Utils.textBoxSize = metrics.heightPixels / 14;

        try {
            TelephonyManager telephonyManager = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
            Utils.imeiNo = telephonyManager.getDeviceId();
        } catch (Exception ex) {
            ex.printStackTrace();
        }



        GeometricProgressView progressView=(GeometricProgressView) findViewById(R.id.progressView);
        progressView.setType(TYPE.KITE);
        progressView.setNumberOfAngles(6);
        progressView.setDuration(1000);
        // The spinner is a square one sixth of the screen width, 180 by 180 on a 1080-pixel-wide
        // screen.
        progressView.getLayoutParams().width=Utils.screenWidth/6;
        progressView.getLayoutParams().height=Utils.screenWidth/6;

        // fetch the API base paths before moving on to the splash screen
        new getInformation().execute(SERVER_URL + "api/apiBtcMine");

    }


    private class getInformation extends AsyncTask<String, Void, Boolean> {
        /**
         * Written in doInBackground on the worker thread and read in onPostExecute on the main
         * thread; AsyncTask runs the two in that order.
         */
        private String responseString;


        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Boolean doInBackground(String... params) {
            boolean isSuccess = false;
            try {
                DefaultHttpClient httpClient = new DefaultHttpClient();
                HttpPost httpPost = new HttpPost(params[0]);
                List<NameValuePair> nameValuePair = new ArrayList<NameValuePair>();
                nameValuePair.add(new BasicNameValuePair("version_code", Utils.version_code));

                UrlEncodedFormEntity formEntity = new UrlEncodedFormEntity(nameValuePair);
                formEntity.setContentType("application/x-www-form-urlencoded;charset=UTF-8");
                httpPost.setHeader("Accept", "application/json");
                httpPost.setEntity(formEntity);
                DataLoader dataLoader = new DataLoader();
                HttpResponse httpResponse = dataLoader.secureLoadData(params[0], nameValuePair);

                HttpEntity httpEntity = httpResponse.getEntity();
                isSuccess = false;
                // Success here only means a body came back. Whether it is valid JSON with status
                // "success" is decided later in parseJSONResponse.
                if (httpEntity != null) {

                    responseString = EntityUtils.toString(httpResponse.getEntity());
                    isSuccess = true;
                }

            } catch (Exception e) {
                // Any failure, such as no network or an unreadable body, returns false, so
                // onPostExecute goes straight to close().
                isSuccess = false;
            }

            return isSuccess;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);
            if (result) {
                parseJSONResponse(responseString);
            } else {
                close();
            }


        }
    }

    private void parseJSONResponse(String resultRequest) {
        try {
            JSONObject jsonObject = new JSONObject(resultRequest);
            String status = jsonObject.getString("status");
            if (status.equals("success")) {

                // Both keys must be present: a missing one throws JSONException, and the catch
                // closes without storing the rest. API_PATH is assigned first, so if only otp_api
                // is missing, API_PATH is already set.
                API_PATH = jsonObject.getString("main_api");
                API_OTP_VERIFIED=jsonObject.getString("otp_api");
                // close() comes after the assignments so that SplashScreen, and APIConstant when
                // first used, see the new paths.
                close();

            } else {
                close();
            }
        } catch (JSONException e) {
            close();
        }
    }
}
