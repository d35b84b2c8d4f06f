/*
 * Lets the user pick an ID proof and an address proof from the device gallery, preview both, and
 * send them to the server as compressed Base64 JPEG form fields. On creation the screen either
 * downloads existing images from URLs passed in the launching intent (getKYC) or asks the profile
 * endpoint for the user's KYC state and image URLs (getProfile). Tapping an image view records
 * which side was tapped, requests storage permission and opens the gallery; onActivityResult
 * resolves the file path, and getBitmapFromPath decodes it into the matching bitmap. The bitmap1
 * and bitmap2 fields are the shared state: every background task may write them, and uploadKYC
 * reads them.
 */
package com.altador.profile;

import android.Manifest;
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
import android.util.Base64;
import android.view.View;
import android.view.Window;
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

/**
 * The permission helper base class supplies askCompactPermissions and openSettingsApp, which the
 * image tap handlers use.
 */
public class UploadKYC extends ActivityManagePermission {


    /**
     * imageView1 previews the ID proof and imageView2 the address proof, matching bitmap1 and
     * bitmap2 and the messages shown by the upload check.
     */
    private ImageView imageView1,imageView2;
    private TextView txtUpload,txtBalance;
    /**
     * The one flag that routes a picked image: a tap sets it before the gallery opens, and
     * getBitmapFromPath reads it later on both its threads. If the user taps one view and then the
     * other before a result returns, the last tap decides which slot receives the image.
     */
    private boolean isFrontSide=true;
    /**
     * A null bitmap means no image for that slot yet, and the upload button refuses to send until
     * both are set.
     */
    private Bitmap bitmap1=null,bitmap2=null;

    /**
     * Request code passed to the gallery picker and checked again in onActivityResult to recognise
     * its result.
     */
    private static final int RESULT_LOAD_IMAGE=1;
    /**
     * File path of the last picked image, written by onActivityResult and read by
     * getBitmapFromPath.
     */
    private String picturePath;
    /**
     * Remote image URLs for the two slots, taken either from intent extras or from the profile
     * response, then downloaded by getBitmapFromURL.
     */
    private String kyc_1="",kyc_2="";


    /**
     * Sizes and wires the views. The image views get a third of the screen height and the select
     * labels a fifteenth, by integer division; with a 1920 px screen that is 640 px and 128 px.
     */
    private void Init(){

        imageView1=(ImageView)findViewById(R.id.imageView1);
        imageView1.getLayoutParams().height=Utils.screenHeight/3;

        imageView2=(ImageView)findViewById(R.id.imageView2);
        imageView2.getLayoutParams().height=Utils.screenHeight/3;


        TextView txtSelect1=(TextView)findViewById(R.id.txtSelect1);
        txtSelect1.setTypeface(Utils.font);
        txtSelect1.getLayoutParams().height=Utils.screenHeight/15;

        imageView1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Utils.kycStatus is read at tap time, so once the global flag is set, picking a
                // new image is blocked and only a toast appears.
                if(Utils.kycStatus){
                    Toast.makeText(UploadKYC.this,"Congratulations!!! Your KYC is Already Approved",Toast.LENGTH_SHORT).show();
                }else
                {
                    // The side must be recorded before the permission request, because the picker
                    // result arrives later in onActivityResult with nothing else to say which slot
                    // it is for.
                    isFrontSide = true;
                    // If permission is granted, the gallery picker opens. If it is denied once,
                    // nothing happens and the user can tap again. If it is permanently denied, the
                    // app settings screen opens so the user can grant it there.
                    askCompactPermissions(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, new PermissionResult() {
                        @Override
                        public void permissionGranted() {
                            Intent i = new Intent(
                                    Intent.ACTION_PICK,
                                    MediaStore.Images.Media.EXTERNAL_CONTENT_URI);

                            startActivityForResult(i, RESULT_LOAD_IMAGE);
                        }

                        @Override
                        public void permissionDenied() {

                        }

                        @Override
                        public void permissionForeverDenied() {
                            openSettingsApp(UploadKYC.this);
                        }
                    });
                }
            }
        });


        TextView txtSelect2=(TextView)findViewById(R.id.txtSelect2);
        txtSelect2.setTypeface(Utils.font);
        txtSelect2.getLayoutParams().height=Utils.screenHeight/15;
        imageView2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(Utils.kycStatus){
                    Toast.makeText(UploadKYC.this,"Congratulations!!! Your KYC is Already Approved",Toast.LENGTH_SHORT).show();
                }else
                {
                    // Same flow as the ID proof view, except the picked image goes to bitmap2 and
                    // imageView2.
                    isFrontSide = false;
                    askCompactPermissions(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, new PermissionResult() {
                        @Override
                        public void permissionGranted() {
                            Intent i = new Intent(
                                    Intent.ACTION_PICK,
                                    MediaStore.Images.Media.EXTERNAL_CONTENT_URI);

                            startActivityForResult(i, RESULT_LOAD_IMAGE);
                        }

                        @Override
                        public void permissionDenied() {

                        }

                        @Override
                        public void permissionForeverDenied() {
                            openSettingsApp(UploadKYC.this);
                        }
                    });

                }
            }
        });

        txtUpload=(TextView)findViewById(R.id.txtUpload);
        txtUpload.setTypeface(Utils.font);
        // The upload button's role is decided once at setup from the global flag; getProfile can
        // still switch it to the approved state later if the server reports approval.
        if(Utils.kycStatus){
            txtUpload.setText("Approved");
            txtUpload.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Utils.showDialog(UploadKYC.this,"Warning","Congratulations!!! Your KYC is Already Approved");
                }
            });

        }else {
            txtUpload.setText("Upload");
            txtUpload.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The ID proof is checked first, so with both images missing only the ID proof
                    // message appears.
                    if (bitmap1 == null) {
                        Toast.makeText(UploadKYC.this, "Please select the ID Proof!", Toast.LENGTH_SHORT).show();
                    } else if (bitmap2 == null) {
                        Toast.makeText(UploadKYC.this, "Please select the Address Proof!", Toast.LENGTH_SHORT).show();
                    } else {
                        // Both bitmaps are non-null here, so getBase64FromBitmap has an image to
                        // encode for each field.
                        new uploadKYC().execute(APIConstant.API_UPDATE_PROFILE);
                    }
                }
            });
        }

    }

    /**
     * Shows Utils.balance as it stands when called; txtBalance must already be looked up or this
     * throws.
     */
    private void setActionbarBalance(){
        txtBalance.setTypeface(Utils.font,Typeface.NORMAL);
        txtBalance.setText(Utils.balance);
    }


    private void initAds(){
        ImageView imageView=(ImageView)findViewById(R.id.imageView);
        // The ad image is shown exactly when Utils.isAdsClickable is false and hidden otherwise;
        // its click handler does nothing.
        if(Utils.isAdsClickable)
        {
            imageView.setVisibility(View.INVISIBLE);
        }else
        {
            imageView.setVisibility(View.VISIBLE);
        }
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });

        LinearLayout adView=(LinearLayout)findViewById(R.id.adView);
        Utils.ShowAds(adView,this,0);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_kyc);

        // txtBalance is assigned before setActionbarBalance runs because that method dereferences
        // it.
        txtBalance= (TextView) findViewById(R.id.txtBalance);
        txtBalance.setTypeface(Utils.font,Typeface.NORMAL);
        setActionbarBalance();


        TextView txtName=(TextView)findViewById(R.id.txtName);
        txtName.setTypeface(Utils.font,Typeface.NORMAL);
        txtName.setText("KYC");

        Toolbar mActionBarToolbar = (Toolbar) findViewById(R.id.toolbar);
        mActionBarToolbar.setTitle("");
        setSupportActionBar(mActionBarToolbar);

        // A tap anywhere on the toolbar or on its navigation icon closes the screen.
        mActionBarToolbar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        mActionBarToolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        // Init must run before any task starts, because the tasks' completion handlers write to
        // imageView1, imageView2 and txtUpload, which Init looks up.
        Init();
        initAds();
        Bundle extras = getIntent().getExtras();
        // If the intent carries kyc_1, both URLs come from the extras and getKYC only downloads
        // them. Otherwise, including when there are no extras at all, getProfile asks the server
        // for the KYC state and URLs.
        if (extras != null) {
            if(extras.containsKey("kyc_1")) {
                kyc_1 = extras.getString("kyc_1");
                kyc_2 = extras.getString("kyc_2");
                new getKYC().execute("");
            }else {
                new getProfile().execute(APIConstant.API_GET_PROFILE);
            }
        }else {
            new getProfile().execute(APIConstant.API_GET_PROFILE);
        }

    }

    /**
     * Downloads the two images named by kyc_1 and kyc_2 in the background and shows them when
     * done, with a blocking progress dialog in between.
     */
    private class getKYC extends AsyncTask<String,Void,Boolean>{

        private Dialog progressDialog;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Full-screen translucent progress dialog; whether Back dismisses it follows
            // Utils.isDialogCancelable. The spinner is a sixth of the screen width square, so 180
            // px on a 1080 px wide screen.
            progressDialog = new Dialog(UploadKYC.this, android.R.style.Theme_Translucent);
            progressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            progressDialog.setContentView(R.layout.custom_progress_dialog);
            progressDialog.setCancelable(Utils.isDialogCancelable);
            if (progressDialog.getWindow() != null) {
                progressDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            }
            progressDialog.show();

            TextView txtPleaseWait=(TextView)progressDialog.findViewById(R.id.txtPleaseWait);
            txtPleaseWait.setTypeface(Utils.font, Typeface.BOLD);

            GeometricProgressView progressView= (GeometricProgressView) progressDialog.findViewById(R.id.progressView);
            progressView.setType(TYPE.KITE);
            progressView.setNumberOfAngles(6);
            progressView.setDuration(1000);
            progressView.getLayoutParams().width=Utils.screenWidth/6;
            progressView.getLayoutParams().height=Utils.screenWidth/6;
        }

        @Override
        protected Boolean doInBackground(String... params) {

            // getBitmapFromURL handles its own IOExceptions and returns null, so a failed download
            // still reports success here. Only an exception that escapes it leads to the error
            // dialog.
            boolean success = true;
            try{
                bitmap1 = getBitmapFromURL(kyc_1);
                bitmap2 = getBitmapFromURL(kyc_2);
            }catch (Exception e){
                success = false;
            }

            return success;
        }

        @Override
        protected void onPostExecute(Boolean aBoolean) {
            super.onPostExecute(aBoolean);
            // The dialog is dismissed first on both paths, so it never stays up after the task
            // ends.
            progressDialog.dismiss();
            if(aBoolean){
                // Null checks keep whatever the view already showed when a download produced no
                // image.
                if(bitmap1 != null) {
                    imageView1.setImageBitmap(bitmap1);
                }
                if(bitmap2 != null) {
                    imageView2.setImageBitmap(bitmap2);
                }
            }else {
                Utils.showDialog(UploadKYC.this, "Error", "Internal Server Error");
            }
        }
    }

    /**
     * Fetches the user's profile, reads the KYC approval state, and downloads any KYC images the
     * response names. kycStatus and message are per-task results used only by onPostExecute; they
     * do not change Utils.kycStatus.
     */
    private class getProfile extends AsyncTask<String,Void,Boolean>{

        private Dialog progressDialog;
        private String responseString;
        private String message;
        boolean kycStatus = false;

        @Override
        protected void onPreExecute() {
            progressDialog = new Dialog(UploadKYC.this, android.R.style.Theme_Translucent);
            progressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            progressDialog.setContentView(R.layout.custom_progress_dialog);
            progressDialog.setCancelable(Utils.isDialogCancelable);
            if (progressDialog.getWindow() != null) {
                progressDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            }
            progressDialog.show();

            TextView txtPleaseWait=(TextView)progressDialog.findViewById(R.id.txtPleaseWait);
            txtPleaseWait.setTypeface(Utils.font, Typeface.BOLD);

            GeometricProgressView progressView= (GeometricProgressView) progressDialog.findViewById(R.id.progressView);
            progressView.setType(TYPE.KITE);
            progressView.setNumberOfAngles(6);
            progressView.setDuration(1000);
            progressView.getLayoutParams().width=Utils.screenWidth/6;
            progressView.getLayoutParams().height=Utils.screenWidth/6;
        }
        @Override
        protected Boolean doInBackground(String... strings) {
            boolean success = true;

            // fetch user profile and KYC images from server
            try {
                HttpPost post = new HttpPost(strings[0]);
                post.setHeader("Accept", "application/json");

                List<NameValuePair> pairs = new ArrayList<>();
                pairs.add(new BasicNameValuePair("user_id", Utils.userId));

                UrlEncodedFormEntity entity = new UrlEncodedFormEntity(pairs);
                entity.setContentType("application/x-www-form-urlencoded;charset=UTF-8");
                post.setHeader("Accept", "application/json");
                post.setEntity(entity);

                DataLoader dataLoader = new DataLoader();
                // The request actually sent is the one DataLoader builds from the URL and the form
                // pairs.
                HttpResponse response = dataLoader.secureLoadData(strings[0], pairs);

                HttpEntity httpEntity = response.getEntity();
                if (httpEntity != null) {
                    // The body is read once into a string and parsed as a single JSON object;
                    // malformed JSON throws and ends up as a failure.
                    responseString = EntityUtils.toString(response.getEntity());
                    JSONObject jsonObject = new JSONObject(responseString);

                    // If kyc_status is missing it is treated as "0", meaning the KYC is not approved.
                    // Only the exact string "1" means approved.
                    String kyc_status = jsonObject.has("kyc_status") ? jsonObject.getString("kyc_status") : "0";
                    // A fallback message covers responses without one; it is shown later only if
                    // the button switches to the approved state.
                    message = jsonObject.has("message") ? jsonObject.getString("message") : "KYC Already Updated";
                    kycStatus = kyc_status.equals("1");

                    // getString throws if status is absent, which the catch turns into a failure.
                    // Any status other than success still returns true, but without downloading
                    // images, while the approval state parsed above still applies.
                    if(jsonObject.getString("status").equals("success")) {
                        // Each URL is replaced only when the response has that key, so a missing
                        // key keeps the value from before the request.
                        if(jsonObject.has("kyc_1")) {
                            kyc_1 = jsonObject.getString("kyc_1");
                        }
                        if(jsonObject.has("kyc_2")) {
                            kyc_2 = jsonObject.getString("kyc_2");
                        }

                        bitmap1 = getBitmapFromURL(kyc_1);
                        bitmap2 = getBitmapFromURL(kyc_2);
                    }

                } else {
                    success = false;
                }
            } catch (Exception e) {
                success = false;
            }

            return success;

        }

        @Override
        protected void onPostExecute(Boolean aBoolean) {
            super.onPostExecute(aBoolean);
            progressDialog.dismiss();
            if(aBoolean){
                if(bitmap1 != null) {
                    imageView1.setImageBitmap(bitmap1);
                }
                if(bitmap2 != null) {
                    imageView2.setImageBitmap(bitmap2);
                }

                // Only the upload button changes to the approved state here. Utils.kycStatus is
                // left as it was, so the image tap handlers still follow the global flag.
                if (kycStatus) {
                    txtUpload.setText("Approved");
                    txtUpload.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Utils.showDialog(UploadKYC.this, "Warning", message);
                        }
                    });
                }
            }else {
                Utils.showDialog(UploadKYC.this, "Error", "Internal Server Error");
            }
        }
    }

    /**
     * Decodes the gallery file at picturePath into the slot chosen by isFrontSide and shows it.
     */
    private class getBitmapFromPath extends AsyncTask<String, Void, Boolean> {
        private Dialog progressDialog;

        @Override
        protected void onPreExecute() {
            progressDialog = new Dialog(UploadKYC.this, android.R.style.Theme_Translucent);
            progressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            progressDialog.setContentView(R.layout.custom_progress_dialog);
            progressDialog.setCancelable(Utils.isDialogCancelable);
            if (progressDialog.getWindow() != null) {
                progressDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            }
            progressDialog.show();

            TextView txtPleaseWait=(TextView)progressDialog.findViewById(R.id.txtPleaseWait);
            txtPleaseWait.setTypeface(Utils.font, Typeface.BOLD);

            GeometricProgressView progressView= (GeometricProgressView) progressDialog.findViewById(R.id.progressView);
            progressView.setType(TYPE.KITE);
            progressView.setNumberOfAngles(6);
            progressView.setDuration(1000);
            progressView.getLayoutParams().width=Utils.screenWidth/6;
            progressView.getLayoutParams().height=Utils.screenWidth/6;
        }

        @Override
        protected Boolean doInBackground(String... params) {
            try
            {
                BitmapFactory.Options bmOptions = new BitmapFactory.Options();
                // Sample size 2 halves each dimension, so a 4000x3000 photo decodes to 2000x1500,
                // a quarter of the pixels and memory.
                bmOptions.inSampleSize = 2;

                if(isFrontSide)
                {
                    bitmap1 = BitmapFactory.decodeFile(picturePath, bmOptions);
                }else
                {
                    bitmap2 = BitmapFactory.decodeFile(picturePath, bmOptions);
                }

            }catch(OutOfMemoryError | Exception e){
                e.printStackTrace();
            }

            return true;
        }

        @Override
        protected void onPostExecute(Boolean aBoolean) {
            super.onPostExecute(aBoolean);
            progressDialog.dismiss();
            if(aBoolean){

                // isFrontSide is read again on the UI thread to pick the view; a null result
                // leaves the view's current image untouched.
                if(isFrontSide)
                {
                    if(bitmap1!=null)
                    {
                        imageView1.setImageBitmap(bitmap1);
                    }
                }else
                {
                    if(bitmap2!=null)
                    {
                        imageView2.setImageBitmap(bitmap2);
                    }
                }
            }
        }
    }

    /**
     * Blocking download that returns the decoded image, or null when the connection fails or the
     * data is not a decodable image. Here it is only called from background tasks. The StrictMode
     * change applies to the calling thread's policy and allows network access on that thread.
     */
    public static Bitmap getBitmapFromURL(String src) {
        Bitmap myBitmap = null;
        try {
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD) {
                StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
                StrictMode.setThreadPolicy(policy);
            }
            URL url = new URL(src);
            HttpURLConnection connection = (HttpURLConnection) url
                    .openConnection();
            try {
                connection.setDoInput(true);
                connection.connect();
                InputStream input = connection.getInputStream();
                myBitmap = BitmapFactory.decodeStream(input);
                input.close();
            } finally {
                // The connection is released in finally, so a decode failure still disconnects
                // before the IOException is swallowed.
                connection.disconnect();
            }
        } catch (IOException e) {
        }
        return myBitmap;
    }

    /**
     * Encodes a bitmap as JPEG at quality 20 out of 100, to keep the form upload small, then as
     * Base64. The DEFAULT flag wraps the output with line breaks. Any failure, such as a null
     * bitmap, yields an empty string instead of throwing.
     */
    public String getBase64FromBitmap(Bitmap bmp) {

        String imageString="";
        try {
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            bmp.compress(Bitmap.CompressFormat.JPEG, 20, baos);
            byte[] imageBytes = baos.toByteArray();
            imageString = Base64.encodeToString(imageBytes, Base64.DEFAULT);
        } catch (Exception e) {

        }
        return imageString;
    }



    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only a successful pick that carries data is handled; cancelled picks and other request
        // codes fall through to super.
        if (requestCode == RESULT_LOAD_IMAGE && resultCode == RESULT_OK && null != data) {
            try {
                Uri selectedImage = data.getData();
                // The media store DATA column gives a file system path for the chosen content Uri,
                // which BitmapFactory.decodeFile needs.
                String[] filePathColumn = {MediaStore.Images.Media.DATA};

                Cursor cursor = getContentResolver().query(selectedImage,
                        filePathColumn, null, null, null);
                try {
                    cursor.moveToFirst();

                    int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
                    picturePath = cursor.getString(columnIndex);
                } finally {
                    // The cursor is closed in finally even when reading the column throws, and the
                    // exception is then printed by the outer catch without starting a decode.
                    cursor.close();
                }
                // The decode starts only after picturePath is set, because the task reads that
                // field instead of its parameter.
                new getBitmapFromPath().execute("");



            }catch (Exception exception){
                exception.printStackTrace();
            }
        }
        // super is called for every result, handled or not.
        super.onActivityResult(requestCode, resultCode, data);
    }


    /**
     * Shows the server's message in a dialog when there is one, whether status is success or not.
     * A response without a message shows nothing, and unparsable JSON or a missing status shows
     * the generic internet error instead.
     */
    private void parseKYCResponse(String resp){
        try {
            JSONObject jsonObject=new JSONObject(resp);
            if(jsonObject.getString("status").equals("success"))
            {
                if(jsonObject.has("message"))
                {
                    Utils.showDialog(this,"Response",jsonObject.getString("message"));
                }
            }else
            {
                if(jsonObject.has("message"))
                {
                    Utils.showDialog(this,"Response",jsonObject.getString("message"));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            Utils.showDialog(this,Utils.internetErrorTitle,Utils.internetErrorMessage);
        }
    }

    /**
     * Sends user_id and both Base64 images to the profile update endpoint, then passes the raw
     * reply to parseKYCResponse on the UI thread. Neither the images nor the approval state are
     * reloaded afterwards.
     */
    private class uploadKYC extends AsyncTask<String,Void,Boolean>
    {
        private Dialog progressDialog;
        private String responseString;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog = new Dialog(UploadKYC.this, android.R.style.Theme_Translucent);
            progressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            progressDialog.setContentView(R.layout.custom_progress_dialog);
            progressDialog.setCancelable(Utils.isDialogCancelable);
            if (progressDialog.getWindow() != null) {
                progressDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            }
            progressDialog.show();

            TextView txtPleaseWait=(TextView)progressDialog.findViewById(R.id.txtPleaseWait);
            txtPleaseWait.setTypeface(Utils.font, Typeface.BOLD);

            GeometricProgressView progressView= (GeometricProgressView) progressDialog.findViewById(R.id.progressView);
            progressView.setType(TYPE.KITE);
            progressView.setNumberOfAngles(6);
            progressView.setDuration(1000);
            progressView.getLayoutParams().width=Utils.screenWidth/6;
            progressView.getLayoutParams().height=Utils.screenWidth/6;
        }

        @Override
        protected Boolean doInBackground(String... strings) {

            boolean success=true;

            // upload KYC images to server
            try {
                HttpPost post = new HttpPost(strings[0]);
                post.setHeader("Accept", "application/json");

                List<NameValuePair> pairs = new ArrayList<>();
                pairs.add(new BasicNameValuePair("user_id", Utils.userId));
                // Both images are encoded on the background thread, because compressing and
                // Base64-encoding two bitmaps can take long enough to stall the UI.
                pairs.add(new BasicNameValuePair("kyc_1", getBase64FromBitmap(bitmap1)));
                pairs.add(new BasicNameValuePair("kyc_2", getBase64FromBitmap(bitmap2)));

                UrlEncodedFormEntity entity = new UrlEncodedFormEntity(pairs);
                entity.setContentType("application/x-www-form-urlencoded;charset=UTF-8");
                post.setHeader("Accept", "application/json");
                post.setEntity(entity);

                DataLoader dataLoader = new DataLoader();
                HttpResponse response = dataLoader.secureLoadData(strings[0], pairs);

                HttpEntity httpEntity = response.getEntity();
                // A reply without a body counts as failure, so parseKYCResponse only ever receives
                // a string read from a real response.
                if (httpEntity != null) {
                    responseString = EntityUtils.toString(response.getEntity());

                } else {
                    success = false;
                }
            } catch (Exception e) {
                success = false;
            }

            return success;
        }

        @Override
        protected void onPostExecute(Boolean aBoolean) {
            super.onPostExecute(aBoolean);
            progressDialog.dismiss();
            if(aBoolean){
                // responseString is non-null on this path, because success stays true only after
                // the body has been read.
                parseKYCResponse(responseString);
            }else
            {
                Utils.showDialog(UploadKYC.this,"Error","Internal Server Error");
            }
        }
    }



}
