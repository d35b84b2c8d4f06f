package com.altador;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.altador.loadindicators.GeometricProgressView;
import com.altador.loadindicators.TYPE;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Second launcher step, after Init. It posts the user and device to "initial", stores the reply
 * (profile, configuration, login flag) and opens MainActivity unless the account is blocked.
 */
public class SplashScreen extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);

        // Same indicator as Init, which shows this layout just before.
        GeometricProgressView progressView = (GeometricProgressView) findViewById(R.id.progressView);
        progressView.setType(TYPE.KITE);
        progressView.setNumberOfAngles(6);
        progressView.setDuration(1000);
        progressView.getLayoutParams().width = Utils.screenWidth / 6;
        progressView.getLayoutParams().height = Utils.screenWidth / 6;

        getInitialData(APIConstant.API_INIT);
    }

    /**
     * On success the profile in "content" is stored and reloaded, then the configuration keys;
     * only an "active" account goes on to MainActivity.
     */
    private void parseInitialResponse(String response) {
        try {
            JSONObject responseObj = new JSONObject(response);
            if (responseObj.getString("status").equals("success")) {
                Utils.setUserDetail(responseObj, SplashScreen.this);
                Utils.getUserDetail(SplashScreen.this);
                Utils.setData(responseObj, SplashScreen.this);
                Utils.setLoginDetail(SplashScreen.this, true);

                if (Utils.status.equals("active")) {
                    Intent intent = new Intent(SplashScreen.this, MainActivity.class);
                    startActivity(intent);
                    finish();
                } else {
                    // A blocked account stays here with the reason shown.
                    Utils.showDialog(SplashScreen.this, "Account Blocked", Utils.block_reason);
                }
            } else {
                if (responseObj.has("message")) {
                    Utils.showDialog(SplashScreen.this, "Response From Server", responseObj.getString("message"));
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
            Utils.showDialog(SplashScreen.this, Utils.exceptionErrorTitle, Utils.exceptionErrorMessage);
        }
    }

    /**
     * Posts user_id ("" on a first run), imei_no and version_code.
     */
    private void getInitialData(String apiPath) {

        StringRequest strReq = new StringRequest(Request.Method.POST, apiPath, new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
                parseInitialResponse(response);
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                Utils.showDialog(SplashScreen.this, Utils.exceptionErrorTitle, Utils.exceptionErrorMessage);
            }
        }) {

            @Override
            protected Map<String, String> getParams() {

                Map<String, String> params = new HashMap<String, String>();
                params.put("user_id", Utils.userId);
                params.put("imei_no", Utils.imeiNo);
                params.put("version_code", Utils.version_code);
                return params;
            }

            @Override
            public String getBodyContentType() {
                return "application/x-www-form-urlencoded; charset=UTF-8";
            }
        };

        RequestQueue queue = Utils.getRequestQueue(SplashScreen.this);
        queue.add(strReq);
    }
}
