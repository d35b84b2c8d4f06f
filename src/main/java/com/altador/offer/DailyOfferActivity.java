/*
 * Shows the user's daily offer and opens it as an interstitial ad. onCreate lays out the screen
 * and toolbar, then posts the user id to the daily-offer endpoint, and the reply's status picks
 * one of three states. On "success", the button loads an interstitial whose ad unit id came in the
 * reply. On "fail", the button reports the offer as closed while a countdown to the next offer
 * runs. Any other status only shows its message. onDestroy cancels the tagged request and the
 * timer.
 */
package com.altador.offer;

import android.app.Dialog;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.altador.APIConstant;
import com.altador.R;
import com.altador.Utils;
import com.altador.timelyview.TimelyTimeView;
import com.squareup.picasso.Picasso;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class DailyOfferActivity extends AppCompatActivity {

    private TextView txtTimerMessage;
    private TimelyTimeView txtTimer;
    /**
     * Created only in the fail branch when the reply has minutes; otherwise it stays null, which
     * onDestroy checks for.
     */
    private CountDownTimer countDownTimer;
    private ImageView imageViewLogo;
    private TextView txtOffer;
    private Button btnOffer;
    /**
     * Ad unit id taken from the success reply's "full" key. It is empty until then, and ShowAds
     * loads nothing while it is empty.
     */
    private String adsID = "";

    /**
     * Static, so every instance shares it. It is set true only when the ad sends the user out of
     * the app. It is cleared when the ad is shown, opened or fails to load, and it is read and
     * cleared when the ad closes.
     */
    public static boolean isClickedOnAds = false;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_daily_offer);

        // The overlay image is hidden with INVISIBLE, keeping its space, when Utils.isAdsClickable
        // is true.
        ImageView imageView = (ImageView) findViewById(R.id.imageView);
        if (Utils.isAdsClickable) {
            imageView.setVisibility(View.INVISIBLE);
        } else {
            imageView.setVisibility(View.VISIBLE);
        }
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });

        LinearLayout adView = (LinearLayout) findViewById(R.id.adView);
        Utils.ShowAds(adView, this, 0);

        TextView txtNoItemFound = (TextView) findViewById(R.id.txtNoItemFound);
        txtNoItemFound.setTypeface(Utils.font, Typeface.NORMAL);
        txtNoItemFound.setText("You don't have any current task.\nPlease try to install some application and earn.");

        imageViewLogo = (ImageView) findViewById(R.id.imageViewLogo);
        // The logo and the empty-state image are squares one third of the screen width, e.g. 360 x
        // 360 px on a 1080 px screen.
        imageViewLogo.getLayoutParams().width = Utils.screenWidth / 3;
        imageViewLogo.getLayoutParams().height = Utils.screenWidth / 3;

        ImageView imageViewNoItemFound = (ImageView) findViewById(R.id.imageViewNoItemFound);
        imageViewNoItemFound.getLayoutParams().width = Utils.screenWidth / 3;
        imageViewNoItemFound.getLayoutParams().height = Utils.screenWidth / 3;

        LinearLayout layoutNoItemFound = (LinearLayout) findViewById(R.id.layoutNoItemFound);
        layoutNoItemFound.setVisibility(View.GONE);

        txtTimerMessage = (TextView) findViewById(R.id.txtTimerMessage);
        txtTimerMessage.setTypeface(Utils.font, Typeface.BOLD);

        txtTimer = (TimelyTimeView) findViewById(R.id.txtTimer);
        txtTimer.setTextColor(ContextCompat.getColor(this, R.color.colorPrimary));

        txtOffer = (TextView) findViewById(R.id.txtOffer);
        txtOffer.setTypeface(Utils.font, Typeface.BOLD);

        btnOffer = (Button) findViewById(R.id.btnOffer);
        btnOffer.setTypeface(Utils.font, Typeface.NORMAL);

        TextView txtName = (TextView) findViewById(R.id.txtName);
        txtName.setTypeface(Utils.font, Typeface.NORMAL);
        txtName.setText(R.string.nav_item_daily_offer);

        TextView txtBalance = (TextView) findViewById(R.id.txtBalance);
        txtBalance.setTypeface(Utils.font, Typeface.NORMAL);
        // The balance is read once from Utils.balance here; the offer reply does not update it.
        txtBalance.setText(Utils.balance);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle("");
        setSupportActionBar(toolbar);

        // Tapping anywhere on the toolbar, as well as its up arrow, closes the activity.
        toolbar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        // There is no network check before this fetch; a failed request ends in the error
        // listener's dialog.
        getOffer(APIConstant.API_DAILY_OFFER);
    }

    /**
     * Shows the progress dialog, then posts only user_id as a form body. The dialog is dismissed
     * on either outcome, after which the reply is parsed or the generic error dialog is shown.
     */
    private void getOffer(String apiPath) {

        final Dialog progressDialog = new Dialog(this, android.R.style.Theme_Translucent);
        progressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        progressDialog.setContentView(R.layout.custom_progress_dialog);

        progressDialog.setCancelable(Utils.isDialogCancelable);

        if (progressDialog.getWindow() != null) {
            progressDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
        progressDialog.show();

        TextView txtPleaseWait = (TextView) progressDialog.findViewById(R.id.txtPleaseWait);
        txtPleaseWait.setTypeface(Utils.font, Typeface.BOLD);

        StringRequest strReq = new StringRequest(Request.Method.POST, apiPath, new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
                progressDialog.dismiss();
                parseOfferResponse(response);
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                progressDialog.dismiss();
                Utils.showDialog(DailyOfferActivity.this, Utils.exceptionErrorTitle, Utils.exceptionErrorMessage);
            }
        }) {

            @Override
            protected Map<String, String> getParams() {

                Map<String, String> params = new HashMap<>();

                params.put("user_id", Utils.userId);
                return params;
            }

            @Override
            public String getBodyContentType() {
                return "application/x-www-form-urlencoded; charset=UTF-8";
            }

        };

        RequestQueue queue = Utils.getRequestQueue(this);

        // Tagging the request with the activity lets onDestroy cancel it with cancelAll(this);
        // once cancelled, Volley delivers neither callback.
        strReq.setTag(this);
        queue.add(strReq);

    }

    /**
     * Parses the reply as a JSONObject and branches on "status". getString throws JSONException
     * for a missing key such as status, offer_message, full or hours. The outer catch handles that
     * by showing the generic error dialog, leaving any views already changed as they are.
     */
    private void parseOfferResponse(String responseString){

        try {

            final JSONObject jsonObject = new JSONObject(responseString);

            // The logo load has its own try, so a bad photo value cannot stop the status handling
            // below. Picasso loads the image asynchronously into imageViewLogo.
            try {
                if (jsonObject.has("photo")) {
                    Picasso.with(this).load(jsonObject.getString("photo")).into(imageViewLogo);
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }

            if (jsonObject.getString("status").equals("success")) {
                txtTimerMessage.setVisibility(View.GONE);
                txtTimer.setVisibility(View.GONE);
                txtOffer.setText(jsonObject.getString("offer_message"));
                btnOffer.setText("Open Offer");

                // Stored before the listener is set, so each tap uses the id from this reply.
                adsID = jsonObject.getString("full");

                btnOffer.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Each tap builds and loads a new interstitial through ShowAds.
                        Toast.makeText(DailyOfferActivity.this, "Please wait offer is loading...", Toast.LENGTH_LONG).show();
                        ShowAds();
                    }
                });

                if (jsonObject.has("message")) {
                    Utils.showDialog(this, "Response", jsonObject.getString("message"));
                }

            }else if (jsonObject.getString("status").equals("fail")){
                txtTimerMessage.setVisibility(View.VISIBLE);
                txtTimer.setVisibility(View.VISIBLE);

                // The countdown runs only when the reply has minutes. hours must then be present
                // too, or parsing throws and the generic error dialog is shown.
                if (jsonObject.has("minutes")) {

                    long hours = Long.parseLong(jsonObject.getString("hours"));
                    long minutes = Long.parseLong(jsonObject.getString("minutes"));

                    // For example, 2 hours and 30 minutes give 150 minutes, which is 9,000,000 ms;
                    // the timer ticks every 1000 ms.
                    long totalTimeInMin = (hours*60)+minutes;
                    long totalTimeInMil = (totalTimeInMin*60)*1000;

                    countDownTimer = new CountDownTimer(totalTimeInMil, 1000) {

                        @Override
                        public void onTick(long millisUntilFinished) {
                            int secondsInMilli = 1000;
                            int minutesInMilli = secondsInMilli * 60;
                            int hoursInMilli = minutesInMilli * 60;

                            // Splits the remaining time into clock parts. For 5,430,000 ms: sec =
                            // 5430 % 60 = 30, min = 90 % 60 = 30 and hour = 1 % 24 = 1, shown as
                            // 1:30:30. Hours wrap at 24.
                            int sec = (int) (millisUntilFinished / secondsInMilli) % 60;
                            int min = (int) (millisUntilFinished / minutesInMilli % 60);
                            int hour = (int) (millisUntilFinished / hoursInMilli  % 24);
                            txtTimerMessage.setText("Offer Started In");
                            txtTimer.setTime(new int[]{hour, min, sec});
                        }

                        @Override
                        public void onFinish() {
                            // At zero the message changes and the clock reads 0:00:00; the offer
                            // is not fetched again here.
                            txtTimerMessage.setText("New offer started now!!!");
                            txtTimer.setTime(new int[]{0, 0, 0});
                        }
                    }.start();
                }

                txtOffer.setText(jsonObject.getString("offer_message"));
                btnOffer.setText("Offer Closed");

                // The listener reads offer_message from the captured reply when tapped, and the
                // has check guards that getString.
                btnOffer.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        try {
                            if (jsonObject.has("offer_message")) {
                                Utils.showDialog(DailyOfferActivity.this, "Offer Closed", jsonObject.getString("offer_message"));
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });

                if (jsonObject.has("message")) {
                    Utils.showDialog(this, "Response", jsonObject.getString("message"));
                }

            } else {
                // Any status other than "success" or "fail" leaves the views as laid out and only
                // shows the message, if there is one.
                if (jsonObject.has("message")) {
                    Utils.showDialog(this, "Response", jsonObject.getString("message"));
                }
            }

        } catch (Exception e) {
            // Errors from parsing or from a missing key end here. Views changed earlier in the
            // branch stay changed.
            e.printStackTrace();
            Utils.showDialog(this, Utils.exceptionErrorTitle, Utils.exceptionErrorMessage);
        }
    }

    /**
     * Builds a new InterstitialAd for this activity on each call, attaches the listener, sets the
     * ad unit id and loads only if that id is non-empty. The ad shows itself once it has loaded.
     * Exceptions while setting up or loading are only logged.
     */
    private void ShowAds(){
        try {
            AdRequest adRequest = new AdRequest.Builder().build();
            final InterstitialAd interstitial = new InterstitialAd(DailyOfferActivity.this);
            interstitial.setAdListener(new AdListener() {
                @Override
                public void onAdLoaded() {
                    // Shows the ad as soon as it loads and clears the flag, so an earlier exit
                    // from another ad does not count for this one.
                    if (interstitial.isLoaded()) {
                        interstitial.show();
                        isClickedOnAds = false;
                    }
                }

                @Override
                public void onAdOpened() {
                    isClickedOnAds = false;
                    super.onAdOpened();
                }

                @Override
                public void onAdClosed() {
                    // A set flag means the user left the app from this ad, and it is cleared for
                    // the next ad. Otherwise a toast says the ad was not viewed.
                    if (isClickedOnAds) {
                        isClickedOnAds = false;
                    } else {
                        Toast.makeText(DailyOfferActivity.this, "You have not viewed your ad. You will not get paid", Toast.LENGTH_SHORT).show();
                    }
                    super.onAdClosed();
                }

                @Override
                public void onAdLeftApplication() {
                    // Set when the ad takes the user to another app; onAdClosed reads it.
                    isClickedOnAds = true;
                    super.onAdLeftApplication();
                }

                @Override
                public void onAdFailedToLoad(int errorCode) {
                    isClickedOnAds = false;
                    super.onAdFailedToLoad(errorCode);
                }

            });
            // adsID is empty until a success reply arrives, and the empty check keeps loadAd from
            // running without an ad unit id.
            interstitial.setAdUnitId(adsID);
            if(!interstitial.getAdUnitId().equals("")) {
                interstitial.loadAd(adRequest);
            }

        }catch (Exception ex){
            ex.printStackTrace();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // A reply that comes after the screen is gone would dismiss and show dialogs on its window.
        Utils.getRequestQueue(this).cancelAll(this);
        // The timer updates this activity's views, so cancelling it stops further ticks after
        // destroy. It is null when no countdown was started.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
    }
}
