/*
 * Runs a screen where the user fills four screenshot slots and uploads them together for a review
 * offer, beside a tappable promoted app. On start, getPhotos posts the user id, reloads any
 * screenshots already on the server into the four bitmap fields, and fills in the app name,
 * message, icon and link. Tapping a slot records which slot is active, asks for storage permission
 * and opens the gallery. onActivityResult then resolves the file path, and getBitmapFromPath
 * decodes it into the active slot. Upload only starts once all four bitmaps are set, and it sends
 * them as Base64 JPEG. When the server reports screenshot_status "1", every slot and the upload
 * button show the server message instead.
 */
package com.altador.offerwall;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.StrictMode;
import android.provider.MediaStore;
import android.support.v4.content.ContextCompat;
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
import com.altador.permissionhelper.ActivityManagePermission;
import com.altador.permissionhelper.PermissionResult;
import com.squareup.picasso.Picasso;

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
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

public class BumperOfferActivity extends ActivityManagePermission {

    /**
     * Request code passed to startActivityForResult by all four slot click handlers;
     * onActivityResult only handles results that carry this code.
     */
    private static final int RESULT_LOAD_IMAGE = 1;
    /**
     * The four slot views are resized in Init, and their click listeners may later be replaced by
     * getPhotos.onPostExecute.
     */
    private ImageView imageView1, imageView2, imageView3, imageView4, imgAppIcon;
    private TextView txtUpload, txtAppName, txtBalance;

    /**
     * One bitmap per slot. getPhotos fills them from server URLs and getBitmapFromPath fills them
     * from the gallery, and the upload button treats a null in any slot as "not yet chosen".
     */
    private Bitmap bitmap1 = null;
    private Bitmap bitmap2 = null;
    private Bitmap bitmap3 = null;
    private Bitmap bitmap4 = null;
    /**
     * Gallery file path written by onActivityResult and read on the worker thread by
     * getBitmapFromPath; only the most recent pick is kept.
     */
    private String picturePath;

    /**
     * Marks which slot the pending gallery pick belongs to. Each slot click sets its own flag and
     * clears the other three, so at most one is true. getBitmapFromPath clears it again once the
     * image is shown.
     */
    private boolean isImageView1 = false;
    private boolean isImageView2 = false;
    private boolean isImageView3 = false;
    private boolean isImageView4 = false;

    /**
     * Server URLs of previously uploaded screenshots, set by getPhotos; they are only used there
     * to download the matching bitmaps.
     */
    private String photo_1 = "", photo_2 = "", photo_3 = "", photo_4 = "";
    /**
     * Promoted app details from getPhotos. They stay empty when the server omits a key, and
     * appLink is what the app row opens on tap.
     */
    private String appName = "", appIcon = "", appLink = "", appMessage= "";


    /**
     * Downloads and decodes an image synchronously and returns null on any IOException or
     * undecodable data. It is called from getPhotos.doInBackground, so it runs off the main thread
     * there. The StrictMode policy is relaxed first for the calling thread, and the connection is
     * always disconnected in the finally block.
     */
    public static Bitmap getBitmapFromURL(String src) {
        Bitmap myBitmap = null;
        try {
            StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
            StrictMode.setThreadPolicy(policy);
            URL url = new URL(src);
            HttpURLConnection connection = (HttpURLConnection) url.openConnection();
            try {
                connection.setDoInput(true);
                connection.connect();
                InputStream input = connection.getInputStream();
                myBitmap = BitmapFactory.decodeStream(input);
                input.close();
            } finally {
                connection.disconnect();
            }

        } catch (IOException e) {
        }
        return myBitmap;
    }

    /**
     * Binds the slot views, the app row and the upload button, and installs their click handlers.
     * It must run after setContentView and before getPhotos finishes, because
     * getPhotos.onPostExecute may overwrite these listeners.
     */
    private void Init() {

        imageView1 = (ImageView) findViewById(R.id.imageView1);
        // Each slot takes a quarter of the screen height, for example 1920 / 4 = 480 px; integer
        // division drops any remainder.
        imageView1.getLayoutParams().height = Utils.screenHeight / 4;

        imageView2 = (ImageView) findViewById(R.id.imageView2);
        imageView2.getLayoutParams().height = Utils.screenHeight / 4;

        imageView3 = (ImageView) findViewById(R.id.imageView3);
        imageView3.getLayoutParams().height = Utils.screenHeight / 4;

        imageView4 = (ImageView) findViewById(R.id.imageView4);
        imageView4.getLayoutParams().height = Utils.screenHeight / 4;

        TextView txtSelect1 = (TextView) findViewById(R.id.txtSelect1);
        txtSelect1.setTypeface(Utils.font);
        // Caption height is one fifteenth of the screen height, for example 1920 / 15 = 128 px.
        txtSelect1.getLayoutParams().height = Utils.screenHeight / 15;

        imageView1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The slot flag is set before the permission request, so the slot is already known
                // when the picker result comes back. The other three handlers follow the same
                // pattern for their own slots.
                isImageView1 = true;
                isImageView2 = isImageView3 = isImageView4 = false;
                // Only a grant opens the gallery. A plain denial does nothing, and a permanent
                // denial sends the user to the app's system settings.
                askCompactPermissions(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, new PermissionResult() {
                    @Override
                    public void permissionGranted() {
                        Intent i = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                        startActivityForResult(i, RESULT_LOAD_IMAGE);
                    }

                    @Override
                    public void permissionDenied() {
                    }

                    @Override
                    public void permissionForeverDenied() {
                        openSettingsApp(BumperOfferActivity.this);
                    }
                });
            }
        });

        TextView txtSelect2 = (TextView) findViewById(R.id.txtSelect2);
        txtSelect2.setTypeface(Utils.font);
        txtSelect2.getLayoutParams().height = Utils.screenHeight / 15;

        imageView2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                isImageView2 = true;
                isImageView1 = isImageView3 = isImageView4 = false;
                askCompactPermissions(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, new PermissionResult() {
                    @Override
                    public void permissionGranted() {
                        Intent i = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                        startActivityForResult(i, RESULT_LOAD_IMAGE);
                    }

                    @Override
                    public void permissionDenied() {
                    }

                    @Override
                    public void permissionForeverDenied() {
                        openSettingsApp(BumperOfferActivity.this);
                    }
                });
            }
        });

        TextView txtSelect3 = (TextView) findViewById(R.id.txtSelect3);
        txtSelect3.setTypeface(Utils.font);
        txtSelect3.getLayoutParams().height = Utils.screenHeight / 15;

        imageView3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                isImageView3 = true;
                isImageView1 = isImageView2 = isImageView4 = false;
                askCompactPermissions(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, new PermissionResult() {
                    @Override
                    public void permissionGranted() {
                        Intent i = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                        startActivityForResult(i, RESULT_LOAD_IMAGE);
                    }

                    @Override
                    public void permissionDenied() {
                    }

                    @Override
                    public void permissionForeverDenied() {
                        openSettingsApp(BumperOfferActivity.this);
                    }
                });

            }
        });


        TextView txtSelect4 = (TextView) findViewById(R.id.txtSelect4);
        txtSelect4.setTypeface(Utils.font);
        txtSelect4.getLayoutParams().height = Utils.screenHeight / 15;

        imageView4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                isImageView4 = true;
                isImageView1 = isImageView2 = isImageView3 = false;
                askCompactPermissions(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, new PermissionResult() {
                    @Override
                    public void permissionGranted() {
                        Intent i = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                        startActivityForResult(i, RESULT_LOAD_IMAGE);
                    }

                    @Override
                    public void permissionDenied() {
                    }

                    @Override
                    public void permissionForeverDenied() {
                        openSettingsApp(BumperOfferActivity.this);
                    }
                });
            }
        });

        LinearLayout appLayout = (LinearLayout) findViewById(R.id.appLayout);
        appLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    // Parsing and launching are wrapped in a try because appLink may be empty, or
                    // no app may handle the URI; any failure is only printed.
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(appLink)));
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        });

        txtAppName = (TextView) findViewById(R.id.txtAppName);
        txtAppName.setTypeface(Utils.font, Typeface.BOLD);

        imgAppIcon = (ImageView) findViewById(R.id.imgAppIcon);
        // The icon is a square one fifth of the screen width, for example 1080 / 5 = 216 px per
        // side.
        imgAppIcon.getLayoutParams().width = Utils.screenWidth / 5;
        imgAppIcon.getLayoutParams().height = Utils.screenWidth / 5;

        txtUpload = (TextView) findViewById(R.id.txtUpload);
        txtUpload.setTypeface(Utils.font);
        txtUpload.setText("Upload");

        txtUpload.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // The slots are checked in order 1 to 4 and only the first empty one is reported,
                // so a user missing slots 2 and 4 is first told about 2.
                if (bitmap1 == null) {
                    Toast.makeText(BumperOfferActivity.this, "Please select the screenshot1!", Toast.LENGTH_SHORT).show();
                } else if (bitmap2 == null) {
                    Toast.makeText(BumperOfferActivity.this, "Please select the screenshot2!", Toast.LENGTH_SHORT).show();
                } else if (bitmap3 == null) {
                    Toast.makeText(BumperOfferActivity.this, "Please select the screenshot3!", Toast.LENGTH_SHORT).show();
                } else if (bitmap4 == null) {
                    Toast.makeText(BumperOfferActivity.this, "Please select the screenshot4!", Toast.LENGTH_SHORT).show();
                } else {
                    // The upload starts only when all four bitmaps are non-null, so
                    // getBase64FromBitmap never receives null from this path.
                    new uploadPhotos().execute(APIConstant.API_SAVE_REVIEW);
                }
            }
        });
    }

    /**
     * Requires txtBalance to be bound first; onCreate assigns it just before calling this.
     */
    private void setActionbarBalance() {

        txtBalance.setTypeface(Utils.font, Typeface.NORMAL);
        txtBalance.setText(Utils.balance);
    }

    private void initAds() {
        ImageView imageView = (ImageView) findViewById(R.id.imageView);

        // The overlay image is hidden when ads are clickable and shown over the ad area otherwise.
        if (Utils.isAdsClickable) {
            imageView.setVisibility(View.INVISIBLE);
        } else {
            imageView.setVisibility(View.VISIBLE);
        }

        // The empty listener makes the overlay clickable, so taps on it are consumed and do
        // nothing.
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // nothing
            }
        });

        LinearLayout adView = (LinearLayout) findViewById(R.id.adView);

        // Utils.ShowAds fills the ad container; the meaning of the trailing 0 is defined in Utils.
        Utils.ShowAds(adView, this, 0);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_bumper_offer);

        // The balance view has to be bound before setActionbarBalance, which uses it.
        txtBalance = (TextView) findViewById(R.id.txtBalance);
        txtBalance.setTypeface(Utils.font, Typeface.NORMAL);
        setActionbarBalance();

        TextView txtName = (TextView) findViewById(R.id.txtName);
        txtName.setTypeface(Utils.font, Typeface.NORMAL);
        txtName.setText("Bumper Offer");

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle("");
        setSupportActionBar(toolbar);

        // Tapping anywhere on the toolbar closes the screen, the same as the navigation arrow.
        toolbar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        // Views and listeners are set up before the fetch starts, so getPhotos.onPostExecute finds
        // them bound.
        Init();
        initAds();

        new getPhotos().execute(APIConstant.API_GET_REVIEW);
    }

    /**
     * Compresses the bitmap as JPEG at quality 20 and Base64-encodes the bytes. With DEFAULT flags
     * the output contains line breaks. On any exception, such as a null bitmap, it returns "".
     */
    public String getBase64FromBitmap(Bitmap bmp) {
        String encodedBitmap = "";
        try {
            ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
            bmp.compress(Bitmap.CompressFormat.JPEG, 20, byteArrayOutputStream);
            byte[] byteArray = byteArrayOutputStream.toByteArray();
            encodedBitmap = Base64.encodeToString(byteArray, Base64.DEFAULT);
        } catch (Exception ex) {
        }
        return encodedBitmap;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Cancelled picks, other request codes and missing data skip straight to the super call,
        // which leaves the current slot flag set until the next slot click.
        if (requestCode == RESULT_LOAD_IMAGE && resultCode == RESULT_OK && data != null) {
            try {
                Uri selectedImage = data.getData();

                // The file path is read from the MediaStore DATA column of the returned content
                // URI, and only the first row is used.
                String[] filePathColumn = {MediaStore.Images.Media.DATA};

                Cursor cursor = getContentResolver().query(selectedImage, filePathColumn, null, null, null);
                assert cursor != null;
                try {
                    cursor.moveToFirst();

                    int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
                    picturePath = cursor.getString(columnIndex);
                } finally {
                    // The cursor is closed even when reading the column throws.
                    cursor.close();
                }

                // The argument is ignored; getBitmapFromPath reads picturePath and the slot flags
                // from the activity fields.
                new getBitmapFromPath().execute("");

            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }

        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Loads the user's existing submission state. It shows a progress dialog, posts user_id,
     * parses the JSON reply on the worker thread, then updates the UI and decides whether the
     * slots stay editable.
     */
    private class getPhotos extends AsyncTask<String, Void, Boolean> {

        private Dialog progressDialog;
        private String responseString;
        private String message = "";
        /**
         * Becomes true only when the server's screenshot_status string is exactly "1".
         */
        private boolean screenshotStatus = false;

        @Override
        protected void onPreExecute() {

            progressDialog = new Dialog(BumperOfferActivity.this, android.R.style.Theme_Translucent);
            progressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            progressDialog.setContentView(R.layout.custom_progress_dialog);
            progressDialog.setCancelable(Utils.isDialogCancelable);
            progressDialog.show();

            TextView txtPleaseWait = (TextView) progressDialog.findViewById(R.id.txtPleaseWait);
            txtPleaseWait.setTypeface(Utils.font, Typeface.BOLD);
        }

        @Override
        protected Boolean doInBackground(String... strings) {
            try {
                HttpClient httpClient = new DefaultHttpClient();
                HttpPost httpPost = new HttpPost(strings[0]);
                httpPost.setHeader("Accept", "application/json");

                List<NameValuePair> nameValuePairs = new ArrayList<>();
                nameValuePairs.add(new BasicNameValuePair("user_id", Utils.userId));

                UrlEncodedFormEntity urlEncodedFormEntity = new UrlEncodedFormEntity(nameValuePairs);
                urlEncodedFormEntity.setContentType("application/x-www-form-urlencoded;charset=UTF-8");

                httpPost.setHeader("Accept", "application/json");
                httpPost.setEntity(urlEncodedFormEntity);

                DataLoader dataLoader = new DataLoader();

                // The request that is sent goes through DataLoader.secureLoadData with the same
                // URL and form pairs.
                HttpResponse httpResponse = dataLoader.secureLoadData(strings[0], nameValuePairs);

                HttpEntity httpEntity = httpResponse.getEntity();

                // Any non-null entity counts as success, even when status is not "success". In
                // that case the fields keep their defaults and onPostExecute still runs its
                // success branch.
                if (httpEntity != null) {
                    responseString = EntityUtils.toString(httpResponse.getEntity());

                    JSONObject jsonObject = new JSONObject(responseString);

                    // A missing status key throws JSONException, which the catch below turns into
                    // a false result.
                    String status = jsonObject.getString("status");

                    if (status.equals("success")) {

                        if (jsonObject.has("screenshot_status")) {
                            screenshotStatus = jsonObject.getString("screenshot_status").equals("1");
                        }

                        if (jsonObject.has("message")) {
                            message = jsonObject.getString("message");
                        }

                        if (jsonObject.has("photo_1")) {
                            photo_1 = jsonObject.getString("photo_1");
                            // Each photo is downloaded right here on the worker thread; a failed
                            // download leaves that slot's bitmap null.
                            bitmap1 = getBitmapFromURL(photo_1);
                        }

                        if (jsonObject.has("photo_2")) {
                            photo_2 = jsonObject.getString("photo_2");
                            bitmap2 = getBitmapFromURL(photo_2);
                        }

                        if (jsonObject.has("photo_3")) {
                            photo_3 = jsonObject.getString("photo_3");
                            bitmap3 = getBitmapFromURL(photo_3);
                        }

                        if (jsonObject.has("photo_4")) {
                            photo_4 = jsonObject.getString("photo_4");
                            bitmap4 = getBitmapFromURL(photo_4);
                        }

                        // Missing app keys fall back to "", so onPostExecute always has non-null
                        // strings to show.
                        appIcon = jsonObject.has("app_review_logo") ? jsonObject.getString("app_review_logo") : "";
                        appName = jsonObject.has("app_review_name") ? jsonObject.getString("app_review_name") : "";
                        appLink = jsonObject.has("app_review_link") ? jsonObject.getString("app_review_link") : "";
                        appMessage = jsonObject.has("app_review_message") ? jsonObject.getString("app_review_message") : "";
                    }

                    return true;
                }

            } catch (Exception ex) {
            }
            return false;
        }

        @Override
        protected void onPostExecute(Boolean aBoolean) {
            super.onPostExecute(aBoolean);

            // The dialog is dismissed before any branch, so it also closes on failure.
            progressDialog.dismiss();

            if (aBoolean) {
                // Only slots that received a bitmap are updated; the others keep their layout
                // image.
                if (bitmap1 != null) {
                    imageView1.setImageBitmap(bitmap1);
                }
                if (bitmap2 != null) {
                    imageView2.setImageBitmap(bitmap2);
                }
                if (bitmap3 != null) {
                    imageView3.setImageBitmap(bitmap3);
                }
                if (bitmap4 != null) {
                    imageView4.setImageBitmap(bitmap4);
                }

                try {
                    // Builds two lines of HTML: the app name in the primary color, then the review
                    // message in the text color. Utils.fromHtml renders it.
                    String appDes = "<font color='" + ContextCompat.getColor(BumperOfferActivity.this, R.color.colorPrimary) + "'>" + appName + "</font>" +
                            "<br><font color='" + ContextCompat.getColor(BumperOfferActivity.this, R.color.colorText) + "'>" + appMessage + "</font>";
                    txtAppName.setText(Utils.fromHtml(appDes));

                    // Picasso shows the loading drawable until the icon arrives and the error
                    // drawable if loading fails. Exceptions thrown while building the text or
                    // starting the load are printed, and the rest of this method still runs.
                    Picasso.with(BumperOfferActivity.this).load(appIcon).error(R.drawable.ic_error).placeholder(R.drawable.ic_loading).into(imgAppIcon);

                } catch (Exception ex) {
                    ex.printStackTrace();
                }

                // Once verified, every slot and the upload button are rebound to show the server
                // message in a warning dialog. These listeners replace the ones from Init, so no
                // further picks or uploads can start from them.
                if (screenshotStatus) {

                    imageView1.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            Utils.showDialog(BumperOfferActivity.this, "Warning", message);
                        }
                    });
                    imageView2.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            Utils.showDialog(BumperOfferActivity.this, "Warning", message);
                        }
                    });
                    imageView3.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            Utils.showDialog(BumperOfferActivity.this, "Warning", message);
                        }
                    });
                    imageView4.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            Utils.showDialog(BumperOfferActivity.this, "Warning", message);
                        }
                    });

                    // The label changes from "Upload" to "Verified" only in this branch.
                    txtUpload.setText("Verified");
                    txtUpload.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            Utils.showDialog(BumperOfferActivity.this, "Warning", message);
                        }
                    });
                }

            } else {
                // Reached for a null entity, a network error, or a missing status key.
                Utils.showDialog(BumperOfferActivity.this, "Error", "Internal Server Error");
            }
        }
    }

    /**
     * Decodes picturePath into whichever slot flag is set, then shows the result in the matching
     * view.
     */
    private class getBitmapFromPath extends AsyncTask<String, Void, Boolean> {

        private Dialog progressDialog;

        @Override
        protected void onPreExecute() {

            progressDialog = new Dialog(BumperOfferActivity.this, android.R.style.Theme_Translucent);
            progressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            progressDialog.setContentView(R.layout.custom_progress_dialog);
            progressDialog.setCancelable(Utils.isDialogCancelable);
            progressDialog.show();

            TextView txtPleaseWait = (TextView) progressDialog.findViewById(R.id.txtPleaseWait);
            txtPleaseWait.setTypeface(Utils.font, Typeface.BOLD);
        }

        @Override
        protected Boolean doInBackground(String... strings) {
            try {
                BitmapFactory.Options bmOptions = new BitmapFactory.Options();
                bmOptions.inJustDecodeBounds = false;
                // RGB_565 uses 2 bytes per pixel instead of 4 for ARGB_8888, so a 4000 x 3000
                // photo takes about 24 MB instead of 48 MB.
                bmOptions.inPreferredConfig = Bitmap.Config.RGB_565;

                // The flags are checked in order 1 to 4 and only the first true one is filled. If
                // none is set, nothing is decoded.
                if (isImageView1) {
                    bitmap1 = BitmapFactory.decodeFile(picturePath, bmOptions);
                } else if (isImageView2) {
                    bitmap2 = BitmapFactory.decodeFile(picturePath, bmOptions);
                } else if (isImageView3) {
                    bitmap3 = BitmapFactory.decodeFile(picturePath, bmOptions);
                } else if (isImageView4) {
                    bitmap4 = BitmapFactory.decodeFile(picturePath, bmOptions);
                }
            } catch (OutOfMemoryError ex) {
                ex.printStackTrace();
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            // Always true: decode problems show up as a null or unchanged bitmap, not as a false
            // result.
            return true;
        }

        @Override
        protected void onPostExecute(Boolean aBoolean) {
            super.onPostExecute(aBoolean);

            progressDialog.dismiss();

            if (aBoolean) {
                if (isImageView1) {

                    // The slot flag is cleared only when a bitmap is present. After a failed
                    // decode into an empty slot the flag stays set, until the next slot click
                    // resets all four flags.
                    if (bitmap1 != null) {
                        imageView1.setImageBitmap(bitmap1);
                        isImageView1 = false;
                    }
                } else if (isImageView2) {

                    if (bitmap2 != null) {
                        imageView2.setImageBitmap(bitmap2);
                        isImageView2 = false;
                    }
                } else if (isImageView3) {

                    if (bitmap3 != null) {
                        imageView3.setImageBitmap(bitmap3);
                        isImageView3 = false;
                    }
                } else if (isImageView4) {

                    if (bitmap4 != null) {
                        imageView4.setImageBitmap(bitmap4);
                        isImageView4 = false;
                    }
                }
            }
        }
    }

    /**
     * Sends user_id and the four screenshots as Base64 form fields behind a progress dialog, then
     * hands the raw reply to parseResponse.
     */
    private class uploadPhotos extends AsyncTask<String, Void, Boolean> {

        private Dialog progressDialog;
        private String responseString;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            progressDialog = new Dialog(BumperOfferActivity.this, android.R.style.Theme_Translucent);
            progressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            progressDialog.setContentView(R.layout.custom_progress_dialog);
            progressDialog.setCancelable(Utils.isDialogCancelable);
            progressDialog.show();

            TextView txtPleaseWait = (TextView) progressDialog.findViewById(R.id.txtPleaseWait);
            txtPleaseWait.setTypeface(Utils.font, Typeface.BOLD);
        }

        @Override
        protected Boolean doInBackground(String... strings) {
            try {
                HttpClient httpClient = new DefaultHttpClient();
                HttpPost httpPost = new HttpPost(strings[0]);
                httpPost.setHeader("Accept", "application/json");

                List<NameValuePair> nameValuePairs = new ArrayList<>();
                nameValuePairs.add(new BasicNameValuePair("user_id", Utils.userId));
                // Each image is compressed and encoded on the worker thread, in slot order 1 to 4.
                nameValuePairs.add(new BasicNameValuePair("photo_1", getBase64FromBitmap(bitmap1)));
                nameValuePairs.add(new BasicNameValuePair("photo_2", getBase64FromBitmap(bitmap2)));
                nameValuePairs.add(new BasicNameValuePair("photo_3", getBase64FromBitmap(bitmap3)));
                nameValuePairs.add(new BasicNameValuePair("photo_4", getBase64FromBitmap(bitmap4)));

                UrlEncodedFormEntity urlEncodedFormEntity = new UrlEncodedFormEntity(nameValuePairs);
                urlEncodedFormEntity.setContentType("application/x-www-form-urlencoded;charset=UTF-8");

                httpPost.setHeader("Accept", "application/json");
                httpPost.setEntity(urlEncodedFormEntity);

                DataLoader dataLoader = new DataLoader();

                // As in getPhotos, the request that is sent is the DataLoader call with these
                // pairs.
                HttpResponse httpResponse = dataLoader.secureLoadData(strings[0], nameValuePairs);

                HttpEntity httpEntity = httpResponse.getEntity();

                // Any non-null entity is returned as success; interpreting the status is left to
                // parseResponse on the main thread.
                if (httpEntity != null) {
                    responseString = EntityUtils.toString(httpResponse.getEntity());
                    return true;
                }

            } catch (Exception ex) {
            }
            return false;
        }

        @Override
        protected void onPostExecute(Boolean aBoolean) {
            super.onPostExecute(aBoolean);

            progressDialog.dismiss();

            if (aBoolean) {
                parseResponse(responseString);
            } else {
                Utils.showDialog(BumperOfferActivity.this, "Error", "Internal Server Error");
            }
        }
    }

    /**
     * Shows the server's message in a "Response" dialog whether status is "success" or not. A
     * reply without a message key shows nothing. Unparseable JSON or a missing status key falls to
     * the catch, which shows the shared network error dialog instead.
     */
    private void parseResponse(String responseString) {

        try {
            JSONObject jsonObject = new JSONObject(responseString);

            if (jsonObject.getString("status").equals("success")) {

                if (jsonObject.has("message")) {
                    Utils.showDialog(BumperOfferActivity.this, "Response", jsonObject.getString("message"));
                }
            } else {

                if (jsonObject.has("message")) {
                    Utils.showDialog(BumperOfferActivity.this, "Response", jsonObject.getString("message"));
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            Utils.showDialog(this, Utils.internetErrorTitle, Utils.internetErrorMessage);
        }
    }
}
