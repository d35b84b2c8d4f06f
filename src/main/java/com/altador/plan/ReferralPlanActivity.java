/*
 * Shows the referral plan: the percentage paid at each of five levels plus a note, loaded from the
 * server. onCreate styles the header, toolbar, ad area and level views and keeps the five
 * percentage views and the note view in fields, then posts the first request; a swipe-to-refresh
 * posts it again. getReferralPlanInfo sends user_id as a form POST under a blocking progress
 * dialog, and parseJSONResponse writes the reply into those six fields. The request is tagged with
 * the activity so onDestroy can cancel it while it is still pending.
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

public class ReferralPlanActivity extends AppCompatActivity
{
    /**
     * These are set in onCreate before the first request and written only by parseJSONResponse;
     * they hold the five level percentages and the plan note.
     */
    private TextView txtLevel1, txtLevel2, txtLevel3, txtLevel4, txtLevel5, txtMessage;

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
        // 0.
        LinearLayout linearLayout = findViewById(R.id.adView);
        Utils.ShowAds(linearLayout, ReferralPlanActivity.this, 0);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // The layout must be set before the lookups below, or findViewById returns null and the
        // next call throws.
        setContentView(R.layout.activity_referral_plan);

        TextView txtName = findViewById(R.id.txtName);
        txtName.setTypeface(Utils.font, Typeface.NORMAL);
        txtName.setText(R.string.referral_plan);

        TextView txtBalance = findViewById(R.id.txtBalance);
        txtBalance.setTypeface(Utils.font, Typeface.NORMAL);
        txtBalance.setText(Utils.balance);

        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle("");
        setSupportActionBar(toolbar);

        // A tap anywhere on the toolbar closes the screen, as the navigation arrow below does.
        toolbar.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                ReferralPlanActivity.this.finish();
            }
        });

        toolbar.setNavigationOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                ReferralPlanActivity.this.finish();
            }
        });

        if (getSupportActionBar() != null)
        {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        initAds();

        // The swipe spinner is cleared at once; the progress dialog from getReferralPlanInfo shows
        // the wait instead.
        final SwipeRefreshLayout swipeRefreshLayout = findViewById(R.id.swipe_refresh_layout);
        swipeRefreshLayout.setRefreshing(false);
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener()
        {
            @Override
            public void onRefresh()
            {
                swipeRefreshLayout.setRefreshing(false);
                getReferralPlanInfo();
            }
        });

        txtLevel1 = findViewById(R.id.txtLevel1);
        txtLevel1.setTypeface(Utils.font, Typeface.BOLD);
        // setTextSize(float) reads the value as scaled pixels. A screen height of 1920 gives 1920
        // / 35, which is 54 if Utils.screenHeight is an integer, because the division then drops
        // the fraction.
        txtLevel1.setTextSize(Utils.screenHeight / 35);

        txtLevel2 = findViewById(R.id.txtLevel2);
        txtLevel2.setTypeface(Utils.font, Typeface.BOLD);
        txtLevel2.setTextSize(Utils.screenHeight / 35);

        txtLevel3 = findViewById(R.id.txtLevel3);
        txtLevel3.setTypeface(Utils.font, Typeface.BOLD);
        txtLevel3.setTextSize(Utils.screenHeight / 35);

        txtLevel4 = findViewById(R.id.txtLevel4);
        txtLevel4.setTypeface(Utils.font, Typeface.BOLD);
        txtLevel4.setTextSize(Utils.screenHeight / 35);

        txtLevel5 = findViewById(R.id.txtLevel5);
        txtLevel5.setTypeface(Utils.font, Typeface.BOLD);
        txtLevel5.setTextSize(Utils.screenHeight / 35);

        // The labels get the shared font without the bold style applied to the values above.
        TextView lblLevel1 = findViewById(R.id.lblLevel1);
        lblLevel1.setTypeface(Utils.font);

        TextView lblLevel2 = findViewById(R.id.lblLevel2);
        lblLevel2.setTypeface(Utils.font);

        TextView lblLevel3 = findViewById(R.id.lblLevel3);
        lblLevel3.setTypeface(Utils.font);

        TextView lblLevel4 = findViewById(R.id.lblLevel4);
        lblLevel4.setTypeface(Utils.font);

        TextView lblLevel5 = findViewById(R.id.lblLevel5);
        lblLevel5.setTypeface(Utils.font);

        txtMessage = findViewById(R.id.txtMessage);
        txtMessage.setTypeface(Utils.font);

        // api call
        getReferralPlanInfo();
    }

    /**
     * The status is lower-cased before the comparison, so case does not matter. All five level
     * keys and "note" must be present: a missing one throws, the generic error dialog is shown,
     * and views already set keep their new text.
     */
    private void parseJSONResponse(final String response)
    {
        try
        {
            JSONObject jsonObject = new JSONObject(response);

            if (jsonObject.getString("status").toLowerCase().equals("success"))
            {
                // %% writes a literal percent sign, so a level_1 of "10" is shown as "10%".
                txtLevel1.setText(String.format("%s%%", jsonObject.getString("level_1")));
                txtLevel2.setText(String.format("%s%%", jsonObject.getString("level_2")));
                txtLevel3.setText(String.format("%s%%", jsonObject.getString("level_3")));
                txtLevel4.setText(String.format("%s%%", jsonObject.getString("level_4")));
                txtLevel5.setText(String.format("%s%%", jsonObject.getString("level_5")));
                txtMessage.setText(jsonObject.getString("note"));

                // A message, when present, is shown on both success and failure, after the six
                // views are filled.
                if (jsonObject.has("message"))
                {
                    Utils.showDialog(ReferralPlanActivity.this, "Response From Server", jsonObject.getString("message"));
                }
            }
            else
            {
                if (jsonObject.has("message"))
                {
                    Utils.showDialog(ReferralPlanActivity.this, "Response From Server", jsonObject.getString("message"));
                }
            }
        }
        catch (Exception ex)
        {
            // Any exception from the parsing above, including a body that is not JSON, ends in the
            // generic error dialog.
            ex.printStackTrace();
            Utils.showDialog(ReferralPlanActivity.this, Utils.exceptionErrorTitle, Utils.exceptionErrorMessage);
        }
    }

    /**
     * Each call shows its own progress dialog and uses the app's shared request queue. The dialog is
     * dismissed on both success and error.
     */
    private void getReferralPlanInfo()
    {
        // This is a translucent, title-less dialog with a transparent background. Whether back can
        // dismiss it is set by Utils.isDialogCancelable.
        final Dialog progressDialog = new Dialog(ReferralPlanActivity.this, android.R.style.Theme_Translucent);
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

        // Volley runs both listeners on the main thread, so they can dismiss the dialog and update
        // views directly.
        StringRequest strReq = new StringRequest(Request.Method.POST, APIConstant.API_REFERRAL_PLAN_INFO, new Response.Listener<String>()
        {
            @Override
            public void onResponse(String response)
            {
                progressDialog.dismiss();
                // Parse the JSON response
                parseJSONResponse(response);
            }
        }, new Response.ErrorListener()
        {
            @Override
            public void onErrorResponse(VolleyError error)
            {
                // The dialog is dismissed on failure too, so the screen is not left blocked before
                // the error text is shown.
                progressDialog.dismiss();
                Utils.showDialog(ReferralPlanActivity.this, Utils.exceptionErrorTitle, Utils.exceptionErrorMessage);
            }
        })
        {

            @Override
            protected Map<String, String> getParams()
            {
                // Only user_id is sent; with the content type below, Volley encodes a user id of
                // 42 as user_id=42.
                Map<String, String> params = new HashMap<String, String>();
                params.put("user_id", Utils.userId);
                return params;
            }

            @Override
            public String getBodyContentType()
            {
                return "application/x-www-form-urlencoded; charset=UTF-8";
            }
        };
        RequestQueue queue = Utils.getRequestQueue(ReferralPlanActivity.this);
        // The tag lets onDestroy's cancelAll(this) match this request, so a reply that arrives
        // late is never delivered.
        strReq.setTag(ReferralPlanActivity.this);
        queue.add(strReq);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // A reply that comes after the screen is gone would dismiss and show dialogs on its window.
        Utils.getRequestQueue(this).cancelAll(this);
    }
}
