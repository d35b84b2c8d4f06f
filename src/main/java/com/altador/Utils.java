/*
 * Keeps app-wide state in static fields and offers helpers around it. Server JSON comes in through
 * setUserDetail, which writes the user's profile to the UserPref preferences, and setData, which
 * fills the static ad, message and status fields and saves the ad id arrays under AuthPref.
 * getUserDetail then copies the stored profile back into the static fields, so the profile fields
 * reflect only what was last written to UserPref. The login flag lives in its own UserLoginPref
 * store, and removeUserDetail wipes both stores. The other helpers show styled dialogs, load
 * banner and interstitial ads by index from the arrays setData filled, check network and install
 * state, and share one Volley queue.
 */
package com.altador;

import android.app.ActivityManager;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.text.Html;
import android.text.Spanned;
import android.text.TextUtils;
import android.util.Patterns;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Utils {
    //------------------------------------Variable Declaration---------------------------------------------
    public static int screenWidth, screenHeight, textBoxSize;
    public static String fontName = "font/Montserrat-Regular.ttf";
    /**
     * Used by both showDialog overloads for every text view; while it is null, setTypeface falls
     * back to the default family in bold.
     */
    public static Typeface font;
    /**
     * Profile values that getUserDetail copies from the UserPref store; they start empty, so
     * reading them before that call gives "" rather than null.
     */
    public static String userId = "", userName = "", mobileNo = "", ampleId = "", referralCode = "", imeiNo = "", email = "", zip_code = "",
            logo = "", version_code = "", myPin = "";
    /**
     * Unlike the fields above, these start as null until getUserDetail runs.
     */
    public static String city, state, address;
    /**
     * setData replaces both messages with server text or with its own fallbacks, which differ
     * slightly from these starting strings.
     */
    public static String internetErrorMessage = "Internet Connection. Connection is too slow or May be off.\nTry Again Later";
    public static String internetErrorTitle = "Internet Connection Error";
    public static String exceptionErrorMessage = "Failed to get Response from the Server. \nMay be server is busy or your Internet is slow.";
    public static String exceptionErrorTitle = "Response from Server";
    /**
     * Preference file names and keys: UserLoginPref holds only the logged-in flag, and UserPref
     * holds the profile written by setUserDetail.
     */
    public static String UserLoginPref = "userLoginPref", loggedInPref = "loggedIn", UserPref = "userPref", userIdKey = "userIdKey",
            userNameKey = "userNameKey",
            mobileNoKey = "mobileNoKey", referralCodeKey = "referralCodeKey", imeiNoKey = "imeiNoKey", emailNoKey = "emailNoKey",
            zipNoKey = "zipNoKey", cityNoKey = "cityNoKey", stateNoKey = "stateNoKey", addressNoKey = "addressNoKey",
            ampleIDKey = "ampleIDKey", mypinNoKey = "mypinNoKey";
    /**
     * Start as empty arrays, but setData sets each to null when the response lacks its key.
     */
    public static JSONArray bannerIds = new JSONArray(), fullScreenIds = new JSONArray();
    public static String API_PRIVACY = "", API_TERMS = "", API_HELP = "";
    /**
     * adTime is kept as text; setData strips any brackets from the server value.
     */
    public static String mainMessage = "Welcome", adTime = "1000";
    public static boolean isClickable = false, isDialogCancelable = false;
    public static String OTPReceived = "", SENDER_ID = "";
    public static boolean isAdsClickable = false;
    public static String GCM_ID = "", AdsPath = "", AdsLink = "";
    public static String balance = "0", total_join = "0", status = "active", block_reason = "";
    public static boolean isClickedOnFullScreen = false, kycStatus, reviewStatus, profileStatus;
    /**
     * Replaced on every ShowFullScreenAds call, and that method's listener reads this field rather
     * than a local.
     */
    public static InterstitialAd interstitial;
    /**
     * Created lazily by getRequestQueue and reused after that.
     */
    private static RequestQueue requestQueue;
//--------------------------------------------------------------------------------------------------------

    private static String AUTHENTICATION_PREF = "AuthPref";
    private String gmailID = "demo.user@mail.example";
    private String MD5 = "86:4D:DD:81:52:AC:70:D4:AB:8B:B8:F6:EB:76:2C:42";
    private String SHA1 = "6A:75:AB:87:27:3E:39:C7:8B:70:1F:BA:5B:2D:4D:75:50:BC:83:71";
    private String SHA256 = "51:50:D4:2A:EB:33:F0:16:A1:91:EF:AA:DB:A3:C3:69:95:18:68:14:EB:72:53:AB:2C:D2:94:3D:71:0F:4A:2C";

    //  this will take the responseObject as an parameter from web service and other parameter as Activity
    public static void setUserDetail(JSONObject responseObj, Context context) throws JSONException {
        SharedPreferences.Editor editor;
        SharedPreferences pref = context.getSharedPreferences(UserPref, Context.MODE_PRIVATE);  //get preference instance and set to private
        editor = pref.edit();//set edit to edit preference value
        // Because of clear(), the apply below replaces the whole UserPref store, so no key from an
        // earlier user survives.
        editor.clear();   //clear the value in the editor mode

        String strUserId, strUserName, strMobileNo, strEmail, strIMEINo, strZipCode, strState, strCity, strAddress, strReferral,strAmpleId ,strMyPin;
        ///------------------------------------------------------- storing data --------------------------------------------------

        JSONObject dataObject = responseObj.getJSONObject("content"); //taking JSONObject from the "content"

        // Each missing key falls back to "", so all twelve keys are always written; getString also
        // turns numbers into text, e.g. an id of 42 is stored as "42".
        strUserId = dataObject.has("id") ? dataObject.getString("id") : "";
        strUserName = dataObject.has("name") ? dataObject.getString("name") : "";
        strReferral = dataObject.has("referral_code") ? dataObject.getString("referral_code") : "";
        strMobileNo = dataObject.has("mobile_no") ? dataObject.getString("mobile_no") : "";
        strEmail = dataObject.has("email") ? dataObject.getString("email") : "";
        strIMEINo = dataObject.has("imei_no") ? dataObject.getString("imei_no") : "";
        strZipCode = dataObject.has("zipcode") ? dataObject.getString("zipcode") : "";
        strCity = dataObject.has("city") ? dataObject.getString("city") : "";
        strState = dataObject.has("state") ? dataObject.getString("state") : "";
        strAddress = dataObject.has("address") ? dataObject.getString("address") : "";
        strMyPin = dataObject.has("my_pin") ? dataObject.getString("my_pin") : "";
        strAmpleId = dataObject.has("ample_id") ? dataObject.getString("ample_id") : "";

        //Putting these values
        editor.putString(userIdKey, strUserId);
        editor.putString(userNameKey, strUserName);
        editor.putString(referralCodeKey, strReferral);
        editor.putString(mobileNoKey, strMobileNo);
        editor.putString(emailNoKey, strEmail);
        editor.putString(imeiNoKey, strIMEINo);
        editor.putString(zipNoKey, strZipCode);
        editor.putString(cityNoKey, strCity);
        editor.putString(stateNoKey, strState);
        editor.putString(addressNoKey, strAddress);
        editor.putString(mypinNoKey, strMyPin);
        editor.putString(ampleIDKey, strAmpleId);

        //Applying that to the preference storage
        editor.apply();

    }

    /**
     * Reads the configuration part of a server response into static fields; unlike setUserDetail
     * it reads the top-level object, not "content".
     */
    public static void setData(JSONObject responseObj, Context context) throws JSONException {

        // A missing key makes the array null rather than empty; saveAdsId skips null arrays, so
        // the ids saved earlier stay in preferences.
        bannerIds = responseObj.has("banner") ? responseObj.getJSONArray("banner") : null;
        fullScreenIds = responseObj.has("full") ? responseObj.getJSONArray("full") : null;
        // mainMessage keeps its current value when the key is absent, while most other fields here
        // reset to fixed defaults.
        mainMessage = responseObj.has("notification") ? responseObj.getString("notification") : mainMessage;
        SENDER_ID = responseObj.has("sender_id") ? responseObj.getString("sender_id") : "";
        adTime = responseObj.has("adTime") ? responseObj.getString("adTime") : "1000";
        // Strips brackets so a value sent as an array, e.g. [1500], read as "[1500]", becomes
        // "1500"; a plain "1500" is left unchanged.
        adTime = adTime.replace("[", "").replace("]", "");
        // Flags may arrive as strings or numbers; only the text "1" turns a flag on, so "0",
        // "true" or a missing key leave it false.
        String click_status = responseObj.has("click_status") ? responseObj.getString("click_status") : "0";
        isAdsClickable = click_status.equals("1");
        String kyc_status = responseObj.has("kyc_status") ? responseObj.getString("kyc_status") : "0";
        kycStatus = kyc_status.equals("1");
        String profile_status = responseObj.has("profile_status") ? responseObj.getString("profile_status") : "0";
        profileStatus = profile_status.equals("1");
        String reviews_status = responseObj.has("reviews_status") ? responseObj.getString("reviews_status") : "0";
        reviewStatus = reviews_status.equals("1");
        internetErrorMessage = responseObj.has("internetMessage") ? responseObj.getString("internetMessage") : "Connection is too slow or May be off. \nTry Again Later";
        exceptionErrorMessage = responseObj.has("exceptionMessage") ? responseObj.getString("exceptionMessage") : "Failed to get Response from the Server.\nMay be server is busy or your Internet is slow.";

        // Saves the arrays just read as JSON text, so later launches can find them in AuthPref.
        saveAdsId(context, bannerIds, fullScreenIds);

        API_PRIVACY = responseObj.has("api_privacy") ? responseObj.getString("api_privacy") : "";
        API_HELP = responseObj.has("api_help") ? responseObj.getString("api_help") : "";
        API_TERMS = responseObj.has("api_terms") ? responseObj.getString("api_terms") : "";
        AdsPath = responseObj.has("ad_photo") ? responseObj.getString("ad_photo") : "";
        AdsLink = responseObj.has("ad_link") ? responseObj.getString("ad_link") : "";
        balance = responseObj.has("balance") ? responseObj.getString("balance") : "0";
        total_join = responseObj.has("all_total_user") ? responseObj.getString("all_total_user") : "0";
        logo = responseObj.has("logo") ? responseObj.getString("logo") : "";
        // Defaults to "active" when the server leaves out the status.
        status = responseObj.has("current_status") ? responseObj.getString("current_status") : "active";
        block_reason = responseObj.has("block_reason") ? responseObj.getString("block_reason") : "";
    }


    /**
     * Keys never written read back as "", so after removeUserDetail every profile field, city,
     * state and address included, becomes empty rather than null.
     */
    public static void getUserDetail(Context context) {

        SharedPreferences pref = context.getSharedPreferences(UserPref, Context.MODE_PRIVATE);
        userId = pref.getString(userIdKey, "");
        userName = pref.getString(userNameKey, "");
        mobileNo = pref.getString(mobileNoKey, "");
        referralCode = pref.getString(referralCodeKey, "");
        imeiNo = pref.getString(imeiNoKey, "");
        email = pref.getString(emailNoKey, "");
        zip_code = pref.getString(zipNoKey, "");
        city = pref.getString(cityNoKey, "");
        state = pref.getString(stateNoKey, "");
        address = pref.getString(addressNoKey, "");
        myPin = pref.getString(mypinNoKey, "");
        ampleId = pref.getString(ampleIDKey, "");
    }

    /**
     * Any recorded installer package counts as a store install; a null or empty installer, or an
     * error during the lookup, gives false.
     */
    static boolean isDownloadFromStore(Context context) {
        String installer = null;
        try {
            // Every Throwable is caught here, so a failed lookup leaves installer null and the
            // method returns false.
            installer = context.getPackageManager().getInstallerPackageName(context.getPackageName());
        } catch (Throwable e) {
            e.printStackTrace();
        }

        if (!TextUtils.isEmpty(installer)) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * True only when an active network exists and reports itself connected; with no active network
     * it returns false.
     */
    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        return activeNetworkInfo != null && activeNetworkInfo.isConnected();
    }

    /**
     * Returns the answer as text: "1" when the active network is Wi-Fi, "0" for any other type or
     * when there is no active network.
     */
    public static String getWiFiStatus(Context context) {
        ConnectivityManager connManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo mWifi = connManager.getActiveNetworkInfo();
        return mWifi != null && mWifi.getType() == ConnectivityManager.TYPE_WIFI ? "1" : "0";
    }

    /**
     * Clears both the login flag store and the profile store; the static profile fields keep their
     * values until getUserDetail runs again.
     */
    public static void removeUserDetail(Context context) {
        context.getSharedPreferences(UserLoginPref, Context.MODE_PRIVATE).edit().clear().apply();
        context.getSharedPreferences(UserPref, Context.MODE_PRIVATE).edit().clear().apply();
    }

    /* Method use to get value from Shared Preference for User already login or not */
    static boolean getLoginDetail(Context context) {
        SharedPreferences pref = context.getSharedPreferences(UserLoginPref, Context.MODE_PRIVATE);
        return pref.getBoolean(loggedInPref, false);
    }

    /**
     * The store is cleared before writing, so the flag is the only key left in UserLoginPref.
     */
    public static void setLoginDetail(Context context, boolean isLogin) {
        SharedPreferences.Editor editor;
        SharedPreferences pref = context.getSharedPreferences(UserLoginPref, Context.MODE_PRIVATE);
        editor = pref.edit();
        editor.clear();
        editor.putBoolean(loggedInPref, isLogin);
        editor.apply();
    }

    /**
     * Shows a dialog built from dialog_main that back presses and outside taps cannot close; only
     * a click on txtOkay dismisses it. Any exception is printed and no dialog appears.
     */
    public static void showDialog(final Context mContext, String title, String message) {

        try {
            final Dialog dialog = new Dialog(mContext, R.style.DialogSlideAnim);
            // Has to come before setContentView, because a window feature cannot be requested once
            // content has been added.
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            if (dialog.getWindow() != null) {
                // A transparent window background lets only the layout's own drawing show around
                // the text.
                dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            }
            dialog.setContentView(R.layout.dialog_main);
            dialog.setCancelable(false);
            TextView txtMessage = (TextView) dialog.findViewById(R.id.txtMessage);
            txtMessage.setTypeface(Utils.font, Typeface.BOLD);
            txtMessage.setText(message);
            txtMessage.setGravity(Gravity.CENTER);
            TextView txtTitle = (TextView) dialog.findViewById(R.id.txtTitle);
            txtTitle.setTypeface(Utils.font, Typeface.BOLD);
            txtTitle.setText(title);
            TextView txtOkay = (TextView) dialog.findViewById(R.id.txtOkay);
            txtOkay.setTypeface(Utils.font, Typeface.BOLD);
            txtOkay.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            dialog.show();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Same as the three-argument overload, except that when isHtmlView is true the message goes
     * through fromHtml, so "<b>Hi</b>" shows Hi in bold.
     */
    public static void showDialog(final Context mContext, String title, String message, boolean isHtmlView) {

        try {
            final Dialog dialog = new Dialog(mContext, R.style.DialogSlideAnim);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            if (dialog.getWindow() != null) {
                dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            }
            dialog.setContentView(R.layout.dialog_main);
            dialog.setCancelable(false);
            TextView txtMessage = (TextView) dialog.findViewById(R.id.txtMessage);
            txtMessage.setTypeface(Utils.font, Typeface.BOLD);
            if (isHtmlView)
                txtMessage.setText(fromHtml(message));
            else
                txtMessage.setText(message);
            txtMessage.setGravity(Gravity.CENTER);
            TextView txtTitle = (TextView) dialog.findViewById(R.id.txtTitle);
            txtTitle.setTypeface(Utils.font, Typeface.BOLD);
            txtTitle.setText(title);
            TextView txtOkay = (TextView) dialog.findViewById(R.id.txtOkay);
            txtOkay.setTypeface(Utils.font, Typeface.BOLD);
            txtOkay.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            dialog.show();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Adds a new smart banner to adViewLayout using the id at index in bannerIds. The layout
     * becomes visible once an ad loads and invisible, still keeping its space, when the ad closes
     * or fails. Each call adds another AdView to the layout.
     */
    public static void ShowAds(final LinearLayout adViewLayout, Context mContext, int index) {

        try {

            AdRequest adRequest = new AdRequest.Builder().build();

            AdListener listener = new AdListener() {

                @Override
                public void onAdLoaded() {
                    adViewLayout.setVisibility(View.VISIBLE);
                    super.onAdLoaded();
                }

                @Override
                public void onAdClosed() {
                    adViewLayout.setVisibility(View.INVISIBLE);
                    super.onAdClosed();
                }

                @Override
                public void onAdFailedToLoad(int errorCode) {
                    adViewLayout.setVisibility(View.INVISIBLE);

                    super.onAdFailedToLoad(errorCode);
                }

                @Override
                public void onAdOpened() {

                    super.onAdOpened();
                }
            };


            AdView adView = new AdView(mContext);
            adView.setAdSize(AdSize.SMART_BANNER);

            // getString throws when index is out of range or bannerIds is null; the catch below
            // prints the error, and no view has been added by then.
            adView.setAdUnitId(bannerIds.getString(index));
            adViewLayout.addView(adView);

            // An empty id skips loading, leaving an empty AdView in the layout and the layout's
            // visibility unchanged.
            if (!adView.getAdUnitId().equals("")) {
                adView.loadAd(adRequest);
            }
            adView.setAdListener(listener);

        } catch (Exception ex) {
            ex.printStackTrace();
        }

    }


    /**
     * Creates a new interstitial for the id at index in fullScreenIds and shows it as soon as it
     * loads; on a load failure nothing is shown.
     */
    static void ShowFullScreenAds(final Context mContext, int index) {

        try {

            AdRequest adRequest = new AdRequest.Builder().build();
            interstitial = new InterstitialAd(mContext);

            // Set the AdListener.
            interstitial.setAdListener(new AdListener() {

                @Override
                public void onAdLoaded() {
                    // Reads the static field, so it acts on whichever interstitial was created
                    // most recently.
                    if (interstitial.isLoaded()) {
                        interstitial.show();
                    }
                }


                @Override
                public void onAdOpened() {

                    super.onAdOpened();
                }

                @Override
                public void onAdClosed() {

                    super.onAdClosed();
                }

                @Override
                public void onAdFailedToLoad(int errorCode) {
                    super.onAdFailedToLoad(errorCode);
                }
            });
            //-------------------------------------------------------------------------------------


            interstitial.setAdUnitId(fullScreenIds.getString(index));


            // An empty id skips loading, so no ad appears for that slot.
            if (!interstitial.getAdUnitId().equals("")) {
                interstitial.loadAd(adRequest);
            }
////------------------------------------------------------------------------------------------------------------------
        } catch (Exception ex) {
            ex.printStackTrace();
        }


    }

    /**
     * The one request queue of the app, made on the application context at the first call, so its
     * worker threads are started once and every screen's requests share them.
     */
    public static RequestQueue getRequestQueue(Context context) {
        // Building from the application context keeps the shared queue from holding on to the
        // Activity that first asked for it.
        if (requestQueue == null) {
            requestQueue = Volley.newRequestQueue(context.getApplicationContext());
        }
        return requestQueue;
    }

    /**
     * Saved under AuthPref with the key "timer", next to the ad ids.
     */
    public static void setTimer(Context context, long time) {
        context.getSharedPreferences(AUTHENTICATION_PREF, Context.MODE_PRIVATE).edit().putLong("timer", time).apply();
    }

    /**
     * Returns 0 when no timer has been saved yet.
     */
    public static long getTimer(Context context) {
        return context.getSharedPreferences(AUTHENTICATION_PREF, Context.MODE_PRIVATE).getLong("timer", 0);
    }

    /**
     * Stores each non-null array as its JSON text under its own key; a null array leaves the value
     * stored earlier in place.
     */
    private static void saveAdsId(Context context, JSONArray bannerIds, JSONArray fullscreenIds) {
        if (bannerIds != null) {
            context.getSharedPreferences(AUTHENTICATION_PREF, Context.MODE_PRIVATE).edit().putString("bannerIds", bannerIds.toString()).apply();
        }
        if (fullscreenIds != null) {
            context.getSharedPreferences(AUTHENTICATION_PREF, Context.MODE_PRIVATE).edit().putString("fullscreenIds", fullscreenIds.toString()).apply();
        }
    }

    /**
     * Compares the package of the top activity in the most recent task with myPackage; an empty
     * task list makes get(0) throw.
     */
    public static boolean isForeground(Context ctx, String myPackage) {
        ComponentName componentInfo = ((ActivityManager) ctx.getSystemService(Context.ACTIVITY_SERVICE)).getRunningTasks(1).get(0).topActivity;
        return componentInfo.getPackageName().equals(myPackage);
    }

    public static boolean isValidEmail(CharSequence target) {
        if (target == null) {
            return false;
        } else {
            return Patterns.EMAIL_ADDRESS.matcher(target).matches();
        }
    }

    /**
     * getPackageInfo succeeding means the package is installed; only NameNotFoundException gives
     * false, and any other exception reaches the caller.
     */
    public static boolean isApplicationInstall(String packageName, Context context) {
        boolean installed;
        PackageManager packageManager = context.getPackageManager();
        try {
            packageManager.getPackageInfo(packageName, PackageManager.GET_ACTIVITIES);
            installed = true;
        } catch (PackageManager.NameNotFoundException e) {
            installed = false;
        }
        return installed;
    }

    /**
     * Uses the flagged call on Android N and later, where the one-argument form is deprecated;
     * FROM_HTML_MODE_LEGACY keeps the older parsing, so both branches give the same result.
     */
    @SuppressWarnings("deprecation")
    public static Spanned fromHtml(String source) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            return Html.fromHtml(source, Html.FROM_HTML_MODE_LEGACY);
        } else {
            return Html.fromHtml(source);
        }
    }
}
