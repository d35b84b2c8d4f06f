/*
 * Shows a five-level referral earnings screen, with a friend count and a points total for each
 * level, loaded from the server. onCreate styles the header, toolbar and ad area, binds each
 * level's views through Level1 to Level5, then posts the first request; a swipe-to-refresh posts
 * it again. getReferralEarningInfo sends user_id as a form POST under a blocking progress dialog,
 * and parseJSONResponse writes the reply into the ten level fields kept on the activity. Each
 * request is tagged with the activity so onDestroy can cancel any that is still pending.
 */
package com.altador.plan;

import android.app.Dialog;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.altador.APIConstant;
import com.altador.R;
import com.altador.Utils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class ReferralEarningActivity extends AppCompatActivity
{
    /**
     * Each pair holds the friend count and the points text for one level. They are assigned by
     * Level1 to Level5 during onCreate and written only by parseJSONResponse.
     */
    private TextView txtLevel1Friends, txtLevel1Points, txtLevel2Friends, txtLevel2Points, txtLevel3Friends, txtLevel3Points, txtLevel4Friends, txtLevel4Points, txtLevel5Friends, txtLevel5Points;

    private void initAds()
    {
        ImageView imageView = findViewById(R.id.imageView);
        if (Utils.isAdsClickable)
        {
            imageView.setVisibility(View.INVISIBLE);
        }
        else
        {
            imageView.setVisibility(View.VISIBLE);
        }

        imageView.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
            }
        });

        imageView.setVisibility(View.INVISIBLE);

        // The ad container and this activity are passed to Utils.ShowAds with a third argument of
        // 0; what appears there is decided inside Utils.
        LinearLayout linearLayout = findViewById(R.id.adView);
        Utils.ShowAds(linearLayout, ReferralEarningActivity.this, 0);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // The layout must be set before any findViewById below, or each lookup returns null and
        // the setTypeface call that follows throws.
        setContentView(R.layout.activity_referral_earning);

        TextView txtName = findViewById(R.id.txtName);
        txtName.setTypeface(Utils.font, Typeface.NORMAL);
        txtName.setText(R.string.referral_earn);

        TextView txtBalance = findViewById(R.id.txtBalance);
        txtBalance.setTypeface(Utils.font, Typeface.NORMAL);
        // Shows the balance already held in Utils.balance; this screen neither fetches nor updates
        // it.
        txtBalance.setText(Utils.balance);

        Toolbar toolbar = findViewById(R.id.toolbar);
        // An empty title leaves the toolbar without label text of its own; the screen name is
        // shown through txtName instead.
        toolbar.setTitle("");
        setSupportActionBar(toolbar);

        // A tap anywhere on the toolbar closes the screen, the same as the navigation arrow
        // handled next.
        toolbar.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                ReferralEarningActivity.this.finish();
            }
        });

        toolbar.setNavigationOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                ReferralEarningActivity.this.finish();
            }
        });

        // getSupportActionBar can return null, and this check keeps the up-arrow setup from
        // throwing in that case.
        if (getSupportActionBar() != null)
        {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        initAds();

        // The swipe gesture only re-posts the request. Its spinner is switched off at once, and
        // the progress dialog from getReferralEarningInfo shows the wait instead.
        final SwipeRefreshLayout swipeRefreshLayout = findViewById(R.id.swipe_refresh_layout);
        swipeRefreshLayout.setRefreshing(false);
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener()
        {
            @Override
            public void onRefresh()
            {
                swipeRefreshLayout.setRefreshing(false);
                getReferralEarningInfo();
            }
        });

        // These bind the ten level fields that parseJSONResponse writes into, so they must run
        // before the first request is posted.
        Level1();
        Level2();
        Level3();
        Level4();
        Level5();

        // api call
        getReferralEarningInfo();
    }

    /**
     * Styles level 1's heading, labels and tap target, and stores its friends and points views in
     * the fields; Level2 to Level5 repeat these steps with their own view ids.
     */
    private void Level1()
    {
        TextView txtLevel1 = findViewById(R.id.txtLevel1);
        txtLevel1.setTypeface(Utils.font, Typeface.BOLD);

        TextView lblLevel1Friends = findViewById(R.id.lblLevel1Friends);
        lblLevel1Friends.setTypeface(Utils.font, Typeface.BOLD);

        TextView lblLevel1Points = findViewById(R.id.lblLevel1Points);
        lblLevel1Points.setTypeface(Utils.font, Typeface.BOLD);

        TextView txtClickLevel1 = findViewById(R.id.txtClickLevel1);
        txtClickLevel1.setTypeface(Utils.font, Typeface.BOLD);
        txtClickLevel1.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
            }
        });

        txtLevel1Friends = findViewById(R.id.txtLevel1Friends);
        txtLevel1Friends.setTypeface(Utils.font, Typeface.BOLD);

        txtLevel1Points = findViewById(R.id.txtLevel1Points);
        txtLevel1Points.setTypeface(Utils.font, Typeface.BOLD);
    }

    private void Level2()
    {
        TextView txtLevel2 = findViewById(R.id.txtLevel2);
        txtLevel2.setTypeface(Utils.font, Typeface.BOLD);

        TextView lblLevel2Friends = findViewById(R.id.lblLevel2Friends);
        lblLevel2Friends.setTypeface(Utils.font, Typeface.BOLD);

        TextView lblLevel2Points = findViewById(R.id.lblLevel2Points);
        lblLevel2Points.setTypeface(Utils.font, Typeface.BOLD);

        TextView txtClickLevel2 = findViewById(R.id.txtClickLevel2);
        txtClickLevel2.setTypeface(Utils.font, Typeface.BOLD);
        txtClickLevel2.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
            }
        });

        txtLevel2Friends = findViewById(R.id.txtLevel2Friends);
        txtLevel2Friends.setTypeface(Utils.font, Typeface.BOLD);

        txtLevel2Points = findViewById(R.id.txtLevel2Points);
        txtLevel2Points.setTypeface(Utils.font, Typeface.BOLD);
    }

    private void Level3()
    {
        TextView txtLevel3 = findViewById(R.id.txtLevel3);
        txtLevel3.setTypeface(Utils.font, Typeface.BOLD);

        TextView lblLevel3Friends = findViewById(R.id.lblLevel3Friends);
        lblLevel3Friends.setTypeface(Utils.font, Typeface.BOLD);

        TextView lblLevel3Points = findViewById(R.id.lblLevel3Points);
        lblLevel3Points.setTypeface(Utils.font, Typeface.BOLD);

        TextView txtClickLevel3 = findViewById(R.id.txtClickLevel3);
        txtClickLevel3.setTypeface(Utils.font, Typeface.BOLD);
        txtClickLevel3.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
            }
        });

        txtLevel3Friends = findViewById(R.id.txtLevel3Friends);
        txtLevel3Friends.setTypeface(Utils.font, Typeface.BOLD);

        txtLevel3Points = findViewById(R.id.txtLevel3Points);
        txtLevel3Points.setTypeface(Utils.font, Typeface.BOLD);
    }

    private void Level4()
    {
        TextView txtLevel4 = findViewById(R.id.txtLevel4);
        txtLevel4.setTypeface(Utils.font, Typeface.BOLD);

        TextView lblLevel4Friends = findViewById(R.id.lblLevel4Friends);
        lblLevel4Friends.setTypeface(Utils.font, Typeface.BOLD);

        TextView lblLevel4Points = findViewById(R.id.lblLevel4Points);
        lblLevel4Points.setTypeface(Utils.font, Typeface.BOLD);

        TextView txtClickLevel4 = findViewById(R.id.txtClickLevel4);
        txtClickLevel4.setTypeface(Utils.font, Typeface.BOLD);
        txtClickLevel4.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
            }
        });

        txtLevel4Friends = findViewById(R.id.txtLevel4Friends);
        txtLevel4Friends.setTypeface(Utils.font, Typeface.BOLD);

        txtLevel4Points = findViewById(R.id.txtLevel4Points);
        txtLevel4Points.setTypeface(Utils.font, Typeface.BOLD);
    }

    private void Level5()
    {
        TextView txtLevel5 = findViewById(R.id.txtLevel5);
        txtLevel5.setTypeface(Utils.font, Typeface.BOLD);

        TextView lblLevel5Friends = findViewById(R.id.lblLevel5Friends);
        lblLevel5Friends.setTypeface(Utils.font, Typeface.BOLD);

        TextView lblLevel5Points = findViewById(R.id.lblLevel5Points);
        lblLevel5Points.setTypeface(Utils.font, Typeface.BOLD);

        TextView txtClickLevel5 = findViewById(R.id.txtClickLevel5);
        txtClickLevel5.setTypeface(Utils.font, Typeface.BOLD);
        txtClickLevel5.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
            }
        });

        txtLevel5Friends = findViewById(R.id.txtLevel5Friends);
        txtLevel5Friends.setTypeface(Utils.font, Typeface.BOLD);

        txtLevel5Points = findViewById(R.id.txtLevel5Points);
        txtLevel5Points.setTypeface(Utils.font, Typeface.BOLD);
    }

    /**
     * Reads the server reply and fills the level views. The status is lower-cased before the
     * comparison, so "Success" or "SUCCESS" also count. A body that is not JSON, or any missing
     * key, throws; the catch below turns this into the generic error dialog, and views set before
     * the missing key keep their new text.
     */
    private void parseJSONResponse(final String response)
    {
        try
        {
            JSONObject jsonObject = new JSONObject(response);

            if (jsonObject.getString("status").toLowerCase().equals("success"))
            {
                // getString also accepts numbers and returns their text, so a reply of
                // "level1_friends": 4 shows "4".
                txtLevel1Friends.setText(jsonObject.getString("level1_friends"));
                // A points value of "120" is shown as "120 Points".
                txtLevel1Points.setText(String.format("%s Points", jsonObject.getString("level1_points")));

                txtLevel2Friends.setText(jsonObject.getString("level2_friends"));
                txtLevel2Points.setText(String.format("%s Points", jsonObject.getString("level2_points")));

                txtLevel3Friends.setText(jsonObject.getString("level3_friends"));
                txtLevel3Points.setText(String.format("%s Points", jsonObject.getString("level3_points")));

                txtLevel4Friends.setText(jsonObject.getString("level4_friends"));
                txtLevel4Points.setText(String.format("%s Points", jsonObject.getString("level4_points")));

                txtLevel5Friends.setText(jsonObject.getString("level5_friends"));
                txtLevel5Points.setText(String.format("%s Points", jsonObject.getString("level5_points")));

                // A message, when present, is shown after all ten views are filled, on success as
                // well as on failure.
                if (jsonObject.has("message"))
                {
                    Utils.showDialog(ReferralEarningActivity.this, "Response", jsonObject.getString("message"));
                }
            }
            else
            {
                // A non-success reply without a message changes nothing on screen and opens no
                // dialog.
                if (jsonObject.has("message"))
                {
                    Utils.showDialog(ReferralEarningActivity.this, "Response", jsonObject.getString("message"));
                }
            }
        }
        catch (Exception ex)
        {
            // Any exception from the parsing above ends here, so a malformed reply still gives the
            // user the generic error dialog rather than silently doing nothing.
            ex.printStackTrace();
            Utils.showDialog(ReferralEarningActivity.this, Utils.exceptionErrorTitle, Utils.exceptionErrorMessage);
        }
    }

    /**
     * Shows a blocking progress dialog and posts the request. Each call creates its own dialog and
     * uses the app's shared request queue. The dialog is dismissed on both the success path and the error path.
     */
    private void getReferralEarningInfo()
    {
        // Theme_Translucent with a transparent window background lets only the
        // custom_progress_dialog content show over the screen. Utils.isDialogCancelable decides
        // whether the user can back out of it.
        final Dialog progressDialog = new Dialog(ReferralEarningActivity.this, android.R.style.Theme_Translucent);
        progressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        progressDialog.setContentView(R.layout.custom_progress_dialog);
        progressDialog.setCancelable(Utils.isDialogCancelable);
        if (progressDialog.getWindow() != null)
        {
            progressDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
        progressDialog.show();
        TextView txtPleaseWait = progressDialog.findViewById(R.id.txtPleaseWait);
        txtPleaseWait.setTypeface(Utils.font, Typeface.BOLD);

        // Volley runs both listeners on the main thread, which is why they can dismiss the dialog
        // and touch views directly.
        StringRequest strReq = new StringRequest(Request.Method.POST, APIConstant.API_REFERRAL_INCOME, new Response.Listener<String>()
        {
            @Override
            public void onResponse(String response)
            {
                // The progress dialog is dismissed first, so it is gone before any message dialog
                // from parseJSONResponse appears.
                progressDialog.dismiss();

                // Parse the JSON response
                parseJSONResponse(response);
            }
        }, new Response.ErrorListener()
        {
            @Override
            public void onErrorResponse(VolleyError error)
            {
                // A network failure or an error status code lands here. Dismissing the dialog
                // keeps the screen from staying blocked, and the generic error text is shown after
                // it.
                progressDialog.dismiss();
                Utils.showDialog(ReferralEarningActivity.this, Utils.exceptionErrorTitle, Utils.exceptionErrorMessage);
            }
        })
        {

            @Override
            protected Map<String, String> getParams()
            {
                // The body carries only user_id. Volley encodes it as form fields to match the
                // content type below, so a user id of 42 is sent as user_id=42.
                Map<String, String> params = new HashMap<>();
                params.put("user_id", Utils.userId);
                return params;
            }

            @Override
            public String getBodyContentType()
            {
                return "application/x-www-form-urlencoded; charset=UTF-8";
            }
        };
        RequestQueue queue = Utils.getRequestQueue(ReferralEarningActivity.this);
        // The tag lets onDestroy's cancelAll(this) find this request; without it, a late reply
        // would still reach the listeners above.
        strReq.setTag(ReferralEarningActivity.this);
        queue.add(strReq);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // A reply that comes after the screen is gone would dismiss and show dialogs on its window.
        Utils.getRequestQueue(this).cancelAll(this);
    }
}
