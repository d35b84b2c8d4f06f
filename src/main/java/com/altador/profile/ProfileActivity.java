/*
 * Lets the user identified by Utils.userId view and submit their profile: name, mobile number,
 * address, zip code, Ample ID and a photo. Creating the screen wires the views, then getProfile
 * posts the user id, fetches the image at the reply's logo URL and passes the JSON to
 * parseProfileResponse, which fills the views and the shared Utils fields and locks editing when
 * the server reports the profile as updated. A gallery pick goes through onActivityResult and
 * getBitmapFromPath into the shared bitmap field, which updateProfile compresses and uploads with
 * the form. Mobile verification chains checkMobile, verifyMobile, parseMobileResponse and the
 * VerifyMobile OTP dialog, which on a match sets mobileStatus to "1" and reruns updateProfile.
 * Each request is an AsyncTask that shows a progress dialog, does network work in doInBackground
 * and parses on the UI thread in onPostExecute.
 */
package com.altador.profile;

import android.app.Dialog;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.StrictMode;
import android.provider.MediaStore;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Base64;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.altador.APIConstant;
import com.altador.R;
import com.altador.Utils;
import com.altador.https.DataLoader;
import com.altador.loadindicators.GeometricProgressView;
import com.altador.loadindicators.TYPE;
import com.altador.permissionhelper.ActivityManagePermission;
import com.altador.permissionhelper.PermissionResult;
import com.altador.utils.BouncyEditText;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

import static android.Manifest.permission.READ_EXTERNAL_STORAGE;
import static android.Manifest.permission.READ_SMS;

/**
 * Extends ActivityManagePermission, from which askCompactPermissions and openSettingsApp are
 * inherited for the storage and SMS prompts; the fields below carry state between the async tasks
 * and the UI callbacks.
 */
public class ProfileActivity extends ActivityManagePermission {
    private ImageView imageViewUser;
    private TextView txtBalance,txtKYC, txtEmail, txtUpdate,txtMobile,txtMobileMessage;
    private BouncyEditText etAmpleID,etName, etEmail, etMobile, etAddress, etZipCode;
    /**
     * Request code passed to startActivityForResult for the gallery pick and matched again in
     * onActivityResult.
     */
    private final static int RESULT_LOAD_IMAGE = 1;
    /**
     * Filled from the top-level profile reply and forwarded as extras to UploadKYC; they stay
     * empty strings until getProfile succeeds.
     */
    private String kyc_1 = "", kyc_2 = "";
    private String logo = "";
    /**
     * Shared photo: written by getProfile and getBitmapFromPath on background threads, shown in
     * imageViewUser, required by the Update check and encoded by updateProfile.
     */
    private Bitmap bitmap = null;
    /**
     * File path read from the MediaStore DATA column in onActivityResult and decoded by
     * getBitmapFromPath.
     */
    private String picturePath = "";
    /**
     * "1" means verified; any other value is treated as unverified by checkMobile, and the value
     * is sent with every profile update.
     */
    private String mobileStatus = "0";
    /**
     * Code returned by the verify request, compared character for character with what the user
     * types in the OTP dialog.
     */
    private String mobileOTP = "";
    /**
     * Reassigned each time VerifyMobile builds a dialog; that dialog's TextWatcher and submit
     * listener read it.
     */
    public EditText etOTP;

    /**
     * Downloads and decodes an image synchronously, so callers run it off the UI thread, as
     * getProfile does; it returns null when the URL is malformed, the connection fails or
     * BitmapFactory cannot decode the stream, because every IOException is swallowed.
     */
    public static Bitmap getBitmapFromURL(String src) {
        Bitmap bitmap = null;
        try {
            // allows the network call even when run on the main thread
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD) {
                StrictMode.ThreadPolicy policy =
                        new StrictMode.ThreadPolicy.Builder().permitAll().build();
                StrictMode.setThreadPolicy(policy);
            }
            URL url = new URL(src);
            HttpURLConnection myHttpURLConnection = (HttpURLConnection) url.openConnection();
            try {
                myHttpURLConnection.setDoInput(true);
                myHttpURLConnection.connect();
                InputStream myInputStream = myHttpURLConnection.getInputStream();
                bitmap = BitmapFactory.decodeStream(myInputStream);
                myInputStream.close();
            } finally {
                // In finally so the connection is released even when reading or decoding throws.
                myHttpURLConnection.disconnect();
            }
        } catch (IOException e) {
        }
        return bitmap;
    }

    /**
     * Returns the photo as JPEG bytes in Base64 text, or an empty string when the bitmap field is
     * null or compression throws; updateProfile sends the result as the logo value.
     */
    public String getBase64FromBitmap(Bitmap bmp) {
        String encodeImageString = "";
        try {
            if (bitmap != null) {
                ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
                // Quality 20 of 100 keeps the upload small; Base64.DEFAULT wraps output lines,
                // which the form encoding carries as-is.
                bmp.compress(Bitmap.CompressFormat.JPEG, 20, byteArrayOutputStream);
                byte[] byteArray = byteArrayOutputStream.toByteArray();
                encodeImageString = Base64.encodeToString(byteArray, Base64.DEFAULT);
            } else {
                encodeImageString = "";
            }
        } catch (Exception e) {

        }
        return encodeImageString;
    }

    /**
     * Shows Utils.balance as it stands at call time; it runs once from onCreate, so later balance
     * changes are not redrawn here.
     */
    private void setActionbarBalance() {
        txtBalance.setTypeface(Utils.font, Typeface.NORMAL);
        txtBalance.setText(Utils.balance);
    }

    /**
     * Sets up the photo picker, the toolbar and back navigation, then Init wires the form and
     * starts getProfile, and initAds sets up the banner.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_profile);
        imageViewUser = findViewById(R.id.imageViewUser);
        // Width and height both use integer division of the screen width, so the photo is a
        // square; a 1080 px wide screen gives 270 by 270.
        imageViewUser.getLayoutParams().width = Utils.screenWidth / 4;
        imageViewUser.getLayoutParams().height = Utils.screenWidth / 4;
        imageViewUser.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reads the static flag at tap time, so a locked profile never opens the gallery.
                if(Utils.profileStatus) {
                    Toast.makeText(ProfileActivity.this, "Profile Already Updated", Toast.LENGTH_SHORT).show();
                }else{
                    // Storage read is requested first because the picked image is later read by
                    // file path in getBitmapFromPath.
                    String[] permissions=new String[]{READ_EXTERNAL_STORAGE};
                    askCompactPermissions(permissions, new PermissionResult() {
                        @Override
                        public void permissionGranted() {
                            Intent i = new Intent(Intent.ACTION_PICK,
                                    MediaStore.Images.Media.EXTERNAL_CONTENT_URI);

                            startActivityForResult(i, RESULT_LOAD_IMAGE);
                        }

                        @Override
                        public void permissionDenied() {

                        }

                        @Override
                        public void permissionForeverDenied() {
                            // A denial without "never ask again" does nothing; a permanent denial
                            // sends the user to the app settings.
                            openSettingsApp(ProfileActivity.this);
                        }
                    });
                }
            }
        });
        txtBalance= findViewById(R.id.txtBalance);
        txtBalance.setTypeface(Utils.font, Typeface.NORMAL);
        setActionbarBalance();
        TextView txtName=findViewById(R.id.txtName);
        txtName.setTypeface(Utils.font, Typeface.NORMAL);
        txtName.setText(R.string.profile);
        txtMobileMessage=findViewById(R.id.txtMobileMessage);
        txtMobileMessage.setTypeface(Utils.font,Typeface.BOLD);
        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle("");
        setSupportActionBar(toolbar);
        // Taps on the toolbar body and on its navigation icon both close the screen.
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
        // Init runs after the views above exist because it ends by starting getProfile, whose
        // callbacks write into txtMobileMessage and the edit texts.
        Init();
        initAds();
    }
    /**
     * Shows the overlay image only when Utils.isAdsClickable is false, and hands the adView
     * container to Utils.ShowAds.
     */
    private void initAds(){
        ImageView imageView=findViewById(R.id.imageView);
        if(Utils.isAdsClickable){
            imageView.setVisibility(View.INVISIBLE);
        }else{
            imageView.setVisibility(View.VISIBLE);
        }
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
        LinearLayout adView=findViewById(R.id.adView);
        Utils.ShowAds(adView,this,0);
    }
    /**
     * Sizes and wires every form field, chooses locked or editable mode from Utils.profileStatus,
     * and finally starts getProfile; the server reply may later lock the form again.
     */
    private void Init() {
        ImageView imgKYC = findViewById(R.id.imgKYC);
        // One tenth of the screen width, so 108 px on a 1080 px screen.
        imgKYC.getLayoutParams().width = Utils.screenWidth / 10;
        imgKYC.getLayoutParams().height = Utils.screenWidth / 10;
        txtKYC = findViewById(R.id.txtKYC);
        txtKYC.setTypeface(Utils.font, Typeface.BOLD);
        // Opens UploadKYC with whatever KYC values getProfile has stored so far, then finishes; in
        // locked mode this listener is replaced below.
        txtKYC.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(ProfileActivity.this, UploadKYC.class);
                intent.putExtra("kyc_1", kyc_1);
                intent.putExtra("kyc_2", kyc_2);
                startActivity(intent);
                finish();
            }
        });
        etName = findViewById(R.id.etName);
        etName.setTypeface(Utils.font);
        etName.getLayoutParams().height=Utils.textBoxSize;
        // On the back key's ACTION_UP it calls onBackPressed; returning false lets the field and
        // activity keep handling the key, and each field below repeats this listener.
        etName.setOnKeyListener(new View.OnKeyListener() {
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if (event.getAction() == KeyEvent.ACTION_UP
                        && keyCode == KeyEvent.KEYCODE_BACK) {
                    onBackPressed();
                }
                return false;
            }
        });
        etAmpleID = findViewById(R.id.etAmpleID);
        etAmpleID.setTypeface(Utils.font);
        etAmpleID.getLayoutParams().height=Utils.textBoxSize;
        etAmpleID.setOnKeyListener(new View.OnKeyListener() {
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if (event.getAction() == KeyEvent.ACTION_UP
                        && keyCode == KeyEvent.KEYCODE_BACK) {
                    onBackPressed();
                }
                return false;
            }
        });
        txtMobile= findViewById(R.id.txtMobile);
        txtMobile.setTypeface(Utils.font);
        etMobile = findViewById(R.id.etMobile);
        etMobile.setTypeface(Utils.font);
        etMobile.getLayoutParams().height=Utils.textBoxSize;
        // Disabled here, then set again by the profileStatus branch and finally by checkMobile
        // once the server reports mobile_status.
        etMobile.setEnabled(false);
        etMobile.setOnKeyListener(new View.OnKeyListener() {
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if (event.getAction() == KeyEvent.ACTION_UP
                        && keyCode == KeyEvent.KEYCODE_BACK) {
                    onBackPressed();
                }
                return false;
            }
        });
        txtEmail= findViewById(R.id.txtEmail);
        txtEmail.setTypeface(Utils.font);
        etEmail = findViewById(R.id.etEmail);
        etEmail.setTypeface(Utils.font);
        etEmail.getLayoutParams().height=Utils.textBoxSize;
        etEmail.setEnabled(false);
        // Hidden and disabled, but its text is still filled by parseProfileResponse and sent by
        // updateProfile.
        etEmail.setVisibility(View.GONE);
        etEmail.setOnKeyListener(new View.OnKeyListener() {
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if (event.getAction() == KeyEvent.ACTION_UP
                        && keyCode == KeyEvent.KEYCODE_BACK) {
                    onBackPressed();
                }
                return false;
            }
        });
        etAddress = findViewById(R.id.etAddress);
        etAddress.setTypeface(Utils.font);
        etAddress.getLayoutParams().height=Utils.textBoxSize;
        etAddress.setOnKeyListener(new View.OnKeyListener() {
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if (event.getAction() == KeyEvent.ACTION_UP
                        && keyCode == KeyEvent.KEYCODE_BACK) {
                    onBackPressed();
                }
                return false;
            }
        });
        etZipCode = findViewById(R.id.etZipCode);
        etZipCode.setTypeface(Utils.font);
        etZipCode.getLayoutParams().height=Utils.textBoxSize;
        etZipCode.setOnKeyListener(new View.OnKeyListener() {
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if (event.getAction() == KeyEvent.ACTION_UP
                        && keyCode == KeyEvent.KEYCODE_BACK) {
                    onBackPressed();
                }
                return false;
            }
        });


        txtUpdate = findViewById(R.id.txtUpdate);
        txtUpdate.setTypeface(Utils.font);
        txtUpdate.getLayoutParams().height=Utils.textBoxSize;
        // Locked mode: fields disabled, and the Update and KYC buttons only show a warning dialog.
        if (Utils.profileStatus) {
            etName.setEnabled(false);
            etMobile.setEnabled(false);
            etAddress.setEnabled(false);
            etZipCode.setEnabled(false);
            etAmpleID.setEnabled(false);
            txtUpdate.setText("Updated");
            txtUpdate.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Utils.showDialog(ProfileActivity.this, "Warning", "Profile Already Updated");
                }
            });
            // Replaces the UploadKYC listener set earlier, so a locked profile cannot reach the
            // KYC screen from here.
            txtKYC.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Utils.showDialog(ProfileActivity.this, "Warning", "Profile Already Updated");
                }
            });
        }
        else {
            etName.setEnabled(true);
            etMobile.setEnabled(true);
            etAddress.setEnabled(true);
            etZipCode.setEnabled(true);
            etAmpleID.setEnabled(true);
            txtUpdate.setText("Update");
            txtUpdate.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Checks run in order and stop at the first empty field; equals("") means a
                    // field holding only spaces passes.
                    if (etName.getText().toString().equals("")) {
                        Toast.makeText(ProfileActivity.this, "Please Enter the Name", Toast.LENGTH_SHORT).show();
                    } else if (etAmpleID.getText().toString().equals("")) {
                        Toast.makeText(ProfileActivity.this, "Please Enter the Ample ID", Toast.LENGTH_SHORT).show();
                    } else if (etMobile.getText().toString().equals("")) {
                        Toast.makeText(ProfileActivity.this, "Please Enter the Mobile Number", Toast.LENGTH_SHORT).show();
                    } else if (etAddress.getText().toString().equals("")) {
                        Toast.makeText(ProfileActivity.this, "Please Enter the Address", Toast.LENGTH_SHORT).show();
                    } else if (etZipCode.getText().toString().equals("")) {
                        Toast.makeText(ProfileActivity.this, "Please Enter the Zipcode", Toast.LENGTH_SHORT).show();
                    } else if (bitmap == null) {
                        Toast.makeText(ProfileActivity.this, "Please upload the Profile Photo", Toast.LENGTH_SHORT).show();
                    } else {
                        new updateProfile().execute(APIConstant.API_UPDATE_PROFILE);
                    }

                }
            });
        }
        // Runs on every Init in both modes, so the views always get refreshed from the server.
        new getProfile().execute(APIConstant.API_GET_PROFILE);
    }

    /**
     * Loads the profile: posts user_id, downloads the logo image on the worker thread and passes
     * the raw JSON to parseProfileResponse.
     */
    private class getProfile extends AsyncTask<String, Void, Boolean> {
        private Dialog progressDialog;
        private String responseString;
        @Override
        protected void onPreExecute() {
            progressDialog = new Dialog(ProfileActivity.this, android.R.style.Theme_Translucent);
            progressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            progressDialog.setContentView(R.layout.custom_progress_dialog);
            // Whether back or outside taps can close the spinner follows the shared
            // Utils.isDialogCancelable flag.
            progressDialog.setCancelable(Utils.isDialogCancelable);
            if(progressDialog.getWindow()!=null){
                progressDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            }
            progressDialog.show();
            TextView txtPleaseWait= progressDialog.findViewById(R.id.txtPleaseWait);
            txtPleaseWait.setTypeface(Utils.font,Typeface.BOLD);
            GeometricProgressView progressView= progressDialog.findViewById(R.id.progressView);
            progressView.setType(TYPE.KITE);
            progressView.setNumberOfAngles(6);
            progressView.setDuration(1000);
            // The spinner is a square one sixth of the screen width, 180 px on a 1080 px screen.
            progressView.getLayoutParams().width=Utils.screenWidth/6;
            progressView.getLayoutParams().height=Utils.screenWidth/6;
        }

        /**
         * Returns true once a body was read and parsed as JSON, even if its status is not success;
         * any exception, including malformed JSON or a failed request, returns false and leads to
         * the network toast.
         */
        @Override
        protected Boolean doInBackground(String... params) {
            try {
                HttpPost httppost = new HttpPost(params[0]);
                httppost.setHeader("Accept", "application/json");
                List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
                nameValuePairs.add(new BasicNameValuePair("user_id", Utils.userId));
                UrlEncodedFormEntity formEntity = new UrlEncodedFormEntity(nameValuePairs);
                formEntity.setContentType("application/x-www-form-urlencoded;charset=UTF-8");
                httppost.setHeader("Accept", "application/json");
                httppost.setEntity(formEntity);
                DataLoader httpData = new DataLoader();
                HttpResponse httpResponse =httpData.secureLoadData(params[0],nameValuePairs);
                HttpEntity httpEntity = httpResponse.getEntity();
                if (httpEntity != null) {
                    responseString = EntityUtils.toString(httpResponse.getEntity());
                    JSONObject jsonObject = new JSONObject(responseString);
                    // The image is fetched here because getBitmapFromURL blocks on the network;
                    // without a logo key the bitmap field keeps whatever it already held.
                    if (jsonObject.has("logo")) {
                        logo = jsonObject.getString("logo");
                        bitmap = getBitmapFromURL(logo);
                    }
                    return true;
                } else {
                    return false;
                }
            } catch (Exception e) {
                return false;
            }
        }

        /**
         * The spinner is dismissed before either branch so it disappears on success and on
         * failure.
         */
        @Override
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);
            progressDialog.dismiss();
            if (result) {
                parseProfileResponse(responseString);
            } else {
                Toast.makeText(ProfileActivity.this, "Server Error. Please check network connection.", Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Applies the profile reply: it may lock the form, then on success copies content fields into
     * Utils and the views; any JSON error shows the shared internet error dialog.
     */
    private void parseProfileResponse(String jsonResp) {
        try {
            JSONObject jsonObject = new JSONObject(jsonResp);
            // Defaults apply when the keys are missing: unlocked, with a fixed warning text for
            // the locked buttons.
            String profile_status = "0";
            String message = "KYC Already Updated";
            if (jsonObject.has("profile_status")) {
                profile_status = jsonObject.getString("profile_status");
            }
            if (jsonObject.has("message")) {
                message = jsonObject.getString("message");
            }
            // Checked before status, so a reply with profile_status "1" locks the form even when
            // status is not success.
            if (profile_status.equals("1")) {
                etName.setEnabled(false);
                etMobile.setEnabled(false);
                etAddress.setEnabled(false);
                etZipCode.setEnabled(false);
                etAmpleID.setEnabled(false);
                txtUpdate.setText("Updated");
                final String finalMessage = message;
                txtUpdate.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Utils.showDialog(ProfileActivity.this, "Warning", finalMessage);
                    }
                });
                txtKYC.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Utils.showDialog(ProfileActivity.this, "Warning", finalMessage);
                    }
                });
            }
            // getString throws when status is absent, so such a reply ends in the internet error
            // dialog after any locking above.
            String status = jsonObject.getString("status");
            if (status.equals("success")) {
                JSONObject jsonDetails = jsonObject.getJSONObject("content");
                // Each missing key becomes an empty string in the shared Utils fields, which other
                // screens can read.
                Utils.userName=jsonDetails.has("name")? jsonDetails.getString("name"):"";
                Utils.mobileNo=jsonDetails.has("mobile_no")? jsonDetails.getString("mobile_no"):"";
                Utils.email=jsonDetails.has("email")? jsonDetails.getString("email"):"";
                Utils.zip_code=jsonDetails.has("zipcode")? jsonDetails.getString("zipcode"):"";
                Utils.city=jsonDetails.has("city")? jsonDetails.getString("city"):"";
                Utils.state=jsonDetails.has("state")? jsonDetails.getString("state"):"";
                Utils.address=jsonDetails.has("address")? jsonDetails.getString("address"):"";
                Utils.ampleId=jsonDetails.has("ample_id")? jsonDetails.getString("ample_id"):"";
                // Read from content with a default of "0", so a missing value shows the red
                // unverified styling in checkMobile.
                mobileStatus = jsonDetails.has("mobile_status")? jsonDetails.getString("mobile_status"):"0";
                checkMobile();
                // KYC values come from the top-level object, not from content.
                if (jsonObject.has("kyc_1")) {
                    kyc_1 = jsonObject.getString("kyc_1");
                }
                if (jsonObject.has("kyc_2")) {
                    kyc_2 = jsonObject.getString("kyc_2");
                }
                if (bitmap != null) {
                    imageViewUser.setImageBitmap(bitmap);
                }
                if (jsonObject.has("balance")) {
                    // An empty balance keeps the old value; for example "" leaves "250" in place
                    // while "300" replaces it.
                    Utils.balance=jsonObject.getString("balance").equals("")? Utils.balance:jsonObject.getString("balance");

                }
                etName.setText(Utils.userName);
                txtMobile.setText(Utils.mobileNo);
                etMobile.setText(Utils.mobileNo);
                txtEmail.setText(Utils.email);
                etEmail.setText(Utils.email);
                etZipCode.setText(Utils.zip_code);
                etAddress.setText(Utils.address);
                etAmpleID.setText(Utils.ampleId);
                // The server's message, when present, is shown after the fields are filled.
                if (jsonObject.has("message")) {
                    Utils.showDialog(this, "Response", jsonObject.getString("message"));
                }
            }else{
                if (jsonObject.has("message")) {
                    Utils.showDialog(this, "Response", jsonObject.getString("message"));
                }
            }
        }catch (Exception e){
            e.printStackTrace();
            Utils.showDialog(this, Utils.internetErrorTitle,Utils.internetErrorMessage);
        }
    }

    /**
     * Submits the form and photo; it is started by the Update button and by a matching OTP.
     */
    private class updateProfile extends AsyncTask<String, Void, Boolean> {
        private Dialog progressDialog;
        private String responseString;
        /**
         * Field initialisers run when the task is constructed on the UI thread, so the form is
         * read there and doInBackground never touches views.
         */
        private String name = etName.getText().toString();
        private String mobile_no = etMobile.getText().toString();
        private String email = etEmail.getText().toString();
        private String zipcode =etZipCode.getText().toString();
        private String address = etAddress.getText().toString();
        private String ample_id = etAmpleID.getText().toString();

        @Override
        protected void onPreExecute() {
            progressDialog = new Dialog(ProfileActivity.this, android.R.style.Theme_Translucent);
            progressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            progressDialog.setContentView(R.layout.custom_progress_dialog);
            progressDialog.setCancelable(Utils.isDialogCancelable);
            if(progressDialog.getWindow()!=null){
                progressDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            }
            progressDialog.show();
            TextView txtPleaseWait= progressDialog.findViewById(R.id.txtPleaseWait);
            txtPleaseWait.setTypeface(Utils.font,Typeface.BOLD);
            GeometricProgressView progressView= progressDialog.findViewById(R.id.progressView);
            progressView.setType(TYPE.KITE);
            progressView.setNumberOfAngles(6);
            progressView.setDuration(1000);
            progressView.getLayoutParams().width=Utils.screenWidth/6;
            progressView.getLayoutParams().height=Utils.screenWidth/6;
        }

        @Override
        protected Boolean doInBackground(String... params) {
            // Builds the form pairs and posts them through DataLoader.secureLoadData, returning
            // true whenever a body comes back; parsing waits for parseUpdateProfileResponse.
            try {
                HttpPost httppost = new HttpPost(params[0]);
                httppost.setHeader("Accept", "application/json");
                List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
                nameValuePairs.add(new BasicNameValuePair("user_id", Utils.userId));
                nameValuePairs.add(new BasicNameValuePair("name",name));
                nameValuePairs.add(new BasicNameValuePair("mobile_no",mobile_no));
                nameValuePairs.add(new BasicNameValuePair("email",email));
                nameValuePairs.add(new BasicNameValuePair("zipcode",zipcode));
                nameValuePairs.add(new BasicNameValuePair("address",address));
                nameValuePairs.add(new BasicNameValuePair("address",address));
                // Encoding runs on the worker thread; an absent photo is sent as an empty string.
                nameValuePairs.add(new BasicNameValuePair("logo",getBase64FromBitmap(bitmap)));
                // Read at send time, so after an OTP match this is "1".
                nameValuePairs.add(new BasicNameValuePair("mobile_status", mobileStatus));
                nameValuePairs.add(new BasicNameValuePair("ample_id", ample_id));

                UrlEncodedFormEntity formEntity = new UrlEncodedFormEntity(nameValuePairs);
                formEntity.setContentType("application/x-www-form-urlencoded;charset=UTF-8");
                httppost.setHeader("Accept", "application/json");
                httppost.setEntity(formEntity);
                DataLoader httpData=new DataLoader();
                HttpResponse httpResponse =httpData.secureLoadData(params[0],nameValuePairs);
                HttpEntity httpEntity = httpResponse.getEntity();
                if (httpEntity != null) {
                    responseString = EntityUtils.toString(httpResponse.getEntity());
                    return true;
                } else {
                    return false;
                }
            } catch (Exception e) {
                return false;
            }
        }

        @Override
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);
            progressDialog.dismiss();
            if (result) {
                // A malformed body reaches the parser and shows the internet error dialog instead
                // of the network toast.
                parseUpdateProfileResponse(responseString);
            } else {
                Toast.makeText(ProfileActivity.this, "Server Error. Please check network connection.", Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * On success copies the form into the shared Utils fields and applies any logo and
     * mobile_status the reply carries; the server message is shown in either case.
     */
    private void parseUpdateProfileResponse(String jsonResp) {
        try {
            JSONObject jsonObject = new JSONObject(jsonResp);
            String status = jsonObject.getString("status");
            if (status.equals("success")) {
                // Utils values change only after a success reply, so a rejected update leaves what
                // getProfile stored.
                Utils.userName=etName.getText().toString();
                Utils.mobileNo=etMobile.getText().toString();
                Utils.email=etEmail.getText().toString();
                Utils.zip_code=etZipCode.getText().toString();
                Utils.address=etAddress.getText().toString();
                Utils.ampleId=etAmpleID.getText().toString();
                // Updates the shared Utils.logo; the local logo field from getProfile is left as
                // it was.
                if(jsonObject.has("logo")){
                    Utils.logo=jsonObject.getString("logo");
                }
                // The mobile styling is redrawn only when the reply includes mobile_status.
                if (jsonObject.has("mobile_status")) {
                    mobileStatus = jsonObject.getString("mobile_status");
                    checkMobile();
                }
                if(jsonObject.has("message")) {
                    Utils.showDialog(this, "Response", jsonObject.getString("message"));
                }
            }else {
                if (jsonObject.has("message")) {
                    Utils.showDialog(this, "Response", jsonObject.getString("message"));
                }
            }
        }catch (Exception e){
            e.printStackTrace();
            Utils.showDialog(this, Utils.internetErrorTitle,Utils.internetErrorMessage);
        }
    }

    /**
     * Handles only the gallery pick with RESULT_OK and data; a cancelled pick or any other request
     * skips straight to super.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == RESULT_LOAD_IMAGE && resultCode == RESULT_OK
                && null != data) {

            try {
                Uri selectedImage = data.getData();
                // The DATA column gives a file path, which getBitmapFromPath needs for
                // BitmapFactory.decodeFile.
                String[] filePathColumn = {MediaStore.Images.Media.DATA};

                Cursor imageCursor = getContentResolver().query(selectedImage,
                        filePathColumn, null, null, null);
                if(imageCursor!=null) {
                    try {
                        imageCursor.moveToFirst();
                        int columnIndex = imageCursor.getColumnIndex(filePathColumn[0]);
                        picturePath = imageCursor.getString(columnIndex);
                    } finally {
                        // Closed in finally so the cursor is released even if reading the column
                        // throws; the outer catch only logs.
                        imageCursor.close();
                    }
                    // Decoding starts only when the query returned a cursor; the argument is
                    // ignored and the path comes from picturePath.
                    new getBitmapFromPath().execute("");

                }
            }catch(Exception ex){
                ex.printStackTrace();
            }

        }
        super.onActivityResult(requestCode, resultCode, data);
    }
    /**
     * Decodes the picked file off the UI thread into the shared bitmap field, then shows it.
     */
    private class getBitmapFromPath extends AsyncTask<String, Void, Boolean> {
        private Dialog progressDialog;
        @Override
        protected void onPreExecute() {
            progressDialog = new Dialog(ProfileActivity.this, android.R.style.Theme_Translucent);
            progressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            progressDialog.setContentView(R.layout.custom_progress_dialog);
            progressDialog.setCancelable(Utils.isDialogCancelable);
            if(progressDialog.getWindow()!=null){
                progressDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            }
            progressDialog.show();
            TextView txtPleaseWait= progressDialog.findViewById(R.id.txtPleaseWait);
            txtPleaseWait.setTypeface(Utils.font,Typeface.BOLD);
            GeometricProgressView progressView= progressDialog.findViewById(R.id.progressView);
            progressView.setType(TYPE.KITE);
            progressView.setNumberOfAngles(6);
            progressView.setDuration(1000);
            progressView.getLayoutParams().width=Utils.screenWidth/6;
            progressView.getLayoutParams().height=Utils.screenWidth/6;
        }

        @Override
        protected Boolean doInBackground(String... params) {
            try {
                BitmapFactory.Options bmOptions=new BitmapFactory.Options();
                // A sample size of 2 halves each side, so a 4000x3000 photo decodes to 2000x1500,
                // a quarter of the pixels.
                bmOptions.inSampleSize=2;
                // decodeFile returns null when the file cannot be decoded, which replaces any
                // photo held before.
                bitmap=BitmapFactory.decodeFile(picturePath,bmOptions);
            }catch(Exception ex){
                ex.printStackTrace();
            }
            // The result is true whatever the decode did, so onPostExecute relies on the bitmap
            // null check.
            try {
                return true;
            }catch(Exception e){
                return false;
            }

        }

        @Override
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);
            progressDialog.dismiss();
            if (result) {
                // A null bitmap leaves the previous image in the view.
                if(bitmap!=null){
                    imageViewUser.setImageBitmap(bitmap);
                }

            }
        }
    }

    /**
     * Styles the mobile field from mobileStatus: "1" locks it green, anything else enables it red
     * and attaches a tap handler that starts OTP verification.
     */
    private void checkMobile() {
        if (mobileStatus.equals("1")) {
            etMobile.setBackgroundResource(R.drawable.round_border_green);
            etMobile.setEnabled(false);
            txtMobileMessage.setText("*Verified");
            txtMobileMessage.setTextColor(getResources().getColor(R.color.colorGreen));
        }else{
            etMobile.setBackgroundResource(R.drawable.round_border_red);
            etMobile.setEnabled(true);
            txtMobileMessage.setText("*Click here to verify now");
            txtMobileMessage.setTextColor(getResources().getColor(R.color.colorRed));
            // The listener stays attached after verification, since the "1" branch does not remove
            // it; the check below covers that case.
            txtMobileMessage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(etMobile.getText().toString().equals("")){
                        Toast.makeText(ProfileActivity.this, "Please enter the mobile number.", Toast.LENGTH_SHORT).show();
                    }else if(etMobile.getText().toString().length()!=10){
                        Toast.makeText(ProfileActivity.this, "Please enter the valid mobile number.", Toast.LENGTH_SHORT).show();
                    }else if(mobileStatus.equals("1")){
                        Toast.makeText(ProfileActivity.this, "Mobile number already verified.", Toast.LENGTH_SHORT).show();
                    }
                    else{
                        // SMS read is requested before the code is sent; a plain denial does
                        // nothing and a permanent one opens settings.
                        String[] permissions=new String[]{READ_SMS};
                        askCompactPermissions(permissions, new PermissionResult() {
                            @Override
                            public void permissionGranted() {
                                new verifyMobile().execute(APIConstant.API_VERIFY_MOBILE);
                            }

                            @Override
                            public void permissionDenied() {
                            }

                            @Override
                            public void permissionForeverDenied() {
                                openSettingsApp(ProfileActivity.this);
                            }
                        });

                    }
                }
            });
        }
    }

    /**
     * Asks the server to send a code to the entered number and passes the reply to
     * parseMobileResponse.
     */
    private class verifyMobile extends AsyncTask<String, Void, Boolean> {
        private Dialog progressDialog;
        private String responseString;
        /**
         * Read on the UI thread when the task is constructed, so later edits don't change the
         * number sent.
         */
        private String mobile_no = etMobile.getText().toString();
        @Override
        protected void onPreExecute() {
            progressDialog = new Dialog(ProfileActivity.this, android.R.style.Theme_Translucent);
            progressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            progressDialog.setContentView(R.layout.custom_progress_dialog);
            progressDialog.setCancelable(Utils.isDialogCancelable);
            progressDialog.show();
            TextView txtPleaseWait= progressDialog.findViewById(R.id.txtPleaseWait);
            txtPleaseWait.setTypeface(Utils.font,Typeface.BOLD);
        }

        @Override
        protected Boolean doInBackground(String... params) {
            try {
                HttpPost httppost = new HttpPost(params[0]);
                httppost.setHeader("Accept", "application/json");
                List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
                nameValuePairs.add(new BasicNameValuePair("user_id", Utils.userId));
                nameValuePairs.add(new BasicNameValuePair("mobile_no",mobile_no));

                UrlEncodedFormEntity formEntity = new UrlEncodedFormEntity(nameValuePairs);
                formEntity.setContentType("application/x-www-form-urlencoded;charset=UTF-8");
                httppost.setHeader("Accept", "application/json");
                httppost.setEntity(formEntity);
                DataLoader httpData=new DataLoader();
                HttpResponse httpResponse =httpData.secureLoadData(params[0],nameValuePairs);
                HttpEntity httpEntity = httpResponse.getEntity();
                if (httpEntity != null) {
                    responseString = EntityUtils.toString(httpResponse.getEntity());
                    return true;
                } else {
                    return false;
                }
            } catch (Exception e) {
                return false;
            }
        }

        @Override
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);
            progressDialog.dismiss();
            if (result) {
                // A failed request shows the network toast; otherwise the body is parsed on the UI
                // thread.
                parseMobileResponse(responseString);
            } else {
                Toast.makeText(ProfileActivity.this, "Server Error. Please check network connection.", Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Success with an otp key stores the code and opens the OTP dialog; success without it does
     * nothing visible, and any failure shows the server's message.
     */
    private void parseMobileResponse(String jsonResp) {
        try {
            JSONObject jsonObject = new JSONObject(jsonResp);
            String status = jsonObject.getString("status");
            if (status.equals("success")) {
                if (jsonObject.has("otp")) {
                    mobileOTP = jsonObject.getString("otp");
                    VerifyMobile();
                }
            } else {
                // getString throws when message is missing, which falls into the internet error
                // dialog.
                Utils.showDialog(this, "Response from server", jsonObject.getString("message"));
            }
        } catch (Exception e) {
            e.printStackTrace();
            Utils.showDialog(this, Utils.internetErrorTitle, Utils.internetErrorMessage);
        }
    }

    /**
     * Builds the OTP dialog: typing six characters or pressing submit compares the entry with
     * mobileOTP, and a match sets mobileStatus to "1", reruns updateProfile and closes the dialog.
     */
    private void VerifyMobile(){
        final Dialog dialog=new Dialog(this, R.style.DialogSlideAnim);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_otp);
        if(dialog.getWindow()!=null){
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
        // Back and outside taps don't close it; only the cancel button or a matching code does.
        dialog.setCancelable(false);

        etOTP=dialog.findViewById(R.id.etOTP);
        etOTP.setTypeface(Utils.font);
        etOTP.getLayoutParams().height=Utils.textBoxSize;
        etOTP.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Runs on every change but compares only when the length is exactly 6; typing
                // 123456 checks on the sixth keystroke, and deleting then retyping the last
                // character checks again.
                if (s.toString().length() == 6) {
                    if(!etOTP.getText().toString().equals(mobileOTP)){
                        Toast.makeText(ProfileActivity.this, "OTP Do Not Match", Toast.LENGTH_SHORT).show();
                    }else if(etOTP.getText().toString().equals(mobileOTP)){
                        // The else-if repeats the first test negated, so this is the match case;
                        // updateProfile then sends the current form, photo and mobile_status "1"
                        // without the Update button's empty-field checks.
                        mobileStatus = "1";
                        new updateProfile().execute(APIConstant.API_UPDATE_PROFILE);
                        Toast.makeText(ProfileActivity.this, "OTP Verified Successful", Toast.LENGTH_SHORT).show();
                        dialog.dismiss();
                    }
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        TextView txtMessage=dialog.findViewById(R.id.txtMessage);
        txtMessage.setTypeface(Utils.font,Typeface.BOLD);
        // The number is embedded in HTML from the field's current text and rendered through
        // Utils.fromHtml.
        String message="The verification code has been sent to your mobile number " + "<b><u><font color='#2a98ff'>" + "<br>"+etMobile.getText().toString()+ "</br>" +
                "</b></u></font> <br><br>Please verify the OTP to update your profile.</br></br>";
        txtMessage.setText(Utils.fromHtml(message));
        TextView txtCancel=dialog.findViewById(R.id.txtCancel);
        txtCancel.setTypeface(Utils.font);
        // Closing here leaves mobileStatus unchanged, so the red unverified prompt stays.
        txtCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        TextView txtSubmit=dialog.findViewById(R.id.txtSubmit);
        txtSubmit.setTypeface(Utils.font);
        txtSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Unlike the watcher, submit compares codes of any length, so only an exact match
                // to mobileOTP passes.
                if(TextUtils.isEmpty(etOTP.getText().toString())){
                    Toast.makeText(ProfileActivity.this, "Please Enter the OTP", Toast.LENGTH_SHORT).show();
                }else if(!etOTP.getText().toString().equals(mobileOTP)){
                    Toast.makeText(ProfileActivity.this, "OTP Do Not Match", Toast.LENGTH_SHORT).show();
                }else  {
                    mobileStatus = "1";
                    new updateProfile().execute(APIConstant.API_UPDATE_PROFILE);
                    dialog.dismiss();
                }
            }
        });
        dialog.show();
    }
}
