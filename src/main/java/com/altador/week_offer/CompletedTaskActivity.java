/*
 * Shows the user's completed tasks in a one-column grid. onCreate sets up the header, the ad area
 * and the empty-state view. When the network is up, it calls getApplicationData, which posts
 * user_id to the completed-application endpoint while a progress dialog is shown. The reply goes
 * to parseJSONResponse, which replaces completedTaskItem through Gson and then either binds the
 * list with setAdapter or shows the empty-state layout. Pull-to-refresh sends the same request
 * again, and requests are tagged with the activity so onDestroy can cancel any still pending.
 */
package com.altador.week_offer;

import android.app.Dialog;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.google.gson.Gson;
import com.altador.APIConstant;
import com.altador.R;
import com.altador.Utils;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class CompletedTaskActivity extends AppCompatActivity {
    LinearLayout layoutNoItemFound;
    private GridView gridView;
    /**
     * Starts as an empty item so the content check in onCreate sees an empty list rather than
     * null; parseJSONResponse later replaces it with whatever Gson returns, which can be null.
     */
    private CompletedTaskItem completedTaskItem = new CompletedTaskItem();

    /**
     * Sets up the ad slot: the image's visibility follows Utils.isAdsClickable, the floating
     * button is hidden, and the adView container is passed to Utils.ShowAds.
     */
    private void initAds() {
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

        FloatingActionButton fab = (FloatingActionButton) findViewById(R.id.fab);
        fab.setVisibility(View.GONE);

        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });

        imageView.setVisibility(View.INVISIBLE);
        LinearLayout adView = (LinearLayout) findViewById(R.id.adView);
        Utils.ShowAds(adView, this, 0);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_completed_task);

        TextView txtNoItemFound = (TextView) findViewById(R.id.txtNoItemFound);
        txtNoItemFound.setTypeface(Utils.font, Typeface.NORMAL);
        txtNoItemFound.setText("You don't have any completed task.\nPlease try to install some application and earn.");

        ImageView imageViewNoItemFound = (ImageView) findViewById(R.id.imageViewNoItemFound);
        // The empty-state icon is a square one third of the screen width; for example, a 1080 px
        // wide screen gives 360 by 360.
        imageViewNoItemFound.getLayoutParams().width = Utils.screenWidth / 3;
        imageViewNoItemFound.getLayoutParams().height = Utils.screenWidth / 3;

        layoutNoItemFound = (LinearLayout) findViewById(R.id.layoutNoItemFound);
        // Stays hidden until a reply is parsed; parseJSONResponse shows it for any non-success
        // status and for any exception.
        layoutNoItemFound.setVisibility(View.GONE);

        TextView txtName = (TextView) findViewById(R.id.txtName);
        txtName.setTypeface(Utils.font, Typeface.NORMAL);
        txtName.setText("Completed Task");

        TextView txtBalance = (TextView) findViewById(R.id.txtBalance);
        txtBalance.setTypeface(Utils.font, Typeface.NORMAL);
        // The balance is read from Utils once, when the screen opens, and is not updated again on
        // this screen.
        txtBalance.setText(Utils.balance);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle("");
        setSupportActionBar(toolbar);

        // A tap anywhere on the toolbar closes the screen, not only a tap on the up arrow.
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

        initAds();

        final SwipeRefreshLayout swipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipe_refresh_layout);
        swipeRefreshLayout.setRefreshing(false);

        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // The swipe spinner is stopped at once, so the load is shown only by the progress
                // dialog that getApplicationData opens.
                swipeRefreshLayout.setRefreshing(false);

                if (Utils.isNetworkAvailable(CompletedTaskActivity.this)) {
                    getApplicationData(APIConstant.API_COMPLETED_APPLICATION);
                } else {
                    Utils.showDialog(CompletedTaskActivity.this, Utils.internetErrorTitle, Utils.internetErrorMessage);
                }
            }
        });


        TextView txtMessage = (TextView) findViewById(R.id.txtMessage);
        txtMessage.setTypeface(Utils.font);
        txtMessage.setVisibility(View.GONE);

        if (!TextUtils.isEmpty(Utils.mainMessage)) {
            // Square brackets are stripped, so "[Hello]" becomes "Hello". Marquee scrolling only
            // runs when the view is selected and single-line.
            txtMessage.setText(Utils.mainMessage.replace("[", "").replace("]", ""));
            txtMessage.setSelected(true);
            txtMessage.setSingleLine(true);
            txtMessage.setEllipsize(TextUtils.TruncateAt.MARQUEE);

        }

        gridView = (GridView) findViewById(R.id.gridView);
        // One column makes each task a full-width row.
        gridView.setNumColumns(1);

        if (Utils.isNetworkAvailable(this)) {
            // The list is fetched only when there is no content yet; with no network, a dialog is
            // shown and the grid stays empty.
            if (completedTaskItem.content == null || completedTaskItem.content.size() == 0) {
                getApplicationData(APIConstant.API_COMPLETED_APPLICATION);
            } else {
                setAdapter();
            }

        } else {
            Utils.showDialog(this, Utils.internetErrorTitle, Utils.internetErrorMessage);
        }
    }

    /**
     * Builds a new adapter over completedTaskItem.content on every call, so content must be
     * non-null first; both callers check this before calling.
     */
    private void setAdapter() {
        CompletedTaskAdapter earnMoreAdapter = new CompletedTaskAdapter(completedTaskItem.content);
        gridView.setAdapter(earnMoreAdapter);
    }

    /**
     * Success needs a non-null item, a non-null content list and a status of exactly "success". In
     * that case the list is bound, the server message is shown as a toast, and the empty state is
     * hidden; an empty list with "success" still binds an empty grid. Any other status shows the
     * server message in a dialog together with the empty-state layout. A null parse result or a
     * missing status throws inside the try and ends in the catch, which shows the generic error
     * dialog.
     */
    private void parseJSONResponse(String responseString) {
        try {
            Gson gson = new Gson();
            completedTaskItem = gson.fromJson(responseString, CompletedTaskItem.class);

            if (completedTaskItem != null && (completedTaskItem.content != null) && completedTaskItem.status.equals("success")) {
                setAdapter();
                Toast.makeText(this, completedTaskItem.message, Toast.LENGTH_SHORT).show();
                layoutNoItemFound.setVisibility(View.GONE);
            } else {
                assert completedTaskItem != null;
                if (completedTaskItem.status.equals("fail")) {
                    Utils.showDialog(this, "Response From Server", completedTaskItem.message);
                } else {
                    Utils.showDialog(this, "Response From Server", completedTaskItem.message);
                }

                layoutNoItemFound.setVisibility(View.VISIBLE);
            }
        } catch (Exception e) {
            e.printStackTrace();
            layoutNoItemFound.setVisibility(View.VISIBLE);
            Utils.showDialog(this, Utils.exceptionErrorTitle, Utils.exceptionErrorMessage);
        }
    }

    /**
     * Posts a form containing user_id to apiPath and hands the body to parseJSONResponse. A new
     * progress dialog is built on each call and dismissed in both the success listener and the
     * error listener, so every finished request closes its own dialog. Volley runs these listeners
     * on the main thread, which is why they can change views directly.
     */
    private void getApplicationData(final String apiPath) {
        final Dialog progressDialog = new Dialog(this, android.R.style.Theme_Translucent);
        progressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        progressDialog.setContentView(R.layout.custom_progress_dialog);
        progressDialog.setCancelable(Utils.isDialogCancelable);
        if (progressDialog.getWindow() != null)
            progressDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        progressDialog.show();

        TextView txtPleaseWait = (TextView) progressDialog.findViewById(R.id.txtPleaseWait);
        txtPleaseWait.setTypeface(Utils.font, Typeface.BOLD);

        StringRequest strReq = new StringRequest(Request.Method.POST, apiPath,

                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        progressDialog.dismiss();
                        parseJSONResponse(response);
                    }
                }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                progressDialog.dismiss();
                Utils.showDialog(CompletedTaskActivity.this, Utils.exceptionErrorTitle, Utils.exceptionErrorMessage);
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
                // Matches the URL-encoded form that Volley builds from getParams.
                return "application/x-www-form-urlencoded; charset=UTF-8";
            }

        };
        RequestQueue queue = Utils.getRequestQueue(this);
        // The tag is the key that cancelAll(this) in onDestroy matches against.
        strReq.setTag(this);
        queue.add(strReq);
    }

    /**
     * Holds a reference to the list it is given, without copying it, so the rows always reflect
     * that same list.
     */
    private class CompletedTaskAdapter extends BaseAdapter {
        private ArrayList<CompletedTaskItem.Content> dataArrayList = new ArrayList<>();

        CompletedTaskAdapter(ArrayList<CompletedTaskItem.Content> dataArrayList) {
            this.dataArrayList = dataArrayList;
        }

        @Override
        public int getCount() {
            return dataArrayList.size();
        }

        @Override
        public Object getItem(int position) {
            return dataArrayList.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Uses the row position as the id, so ids only stay the same while the list is
            // unchanged.
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder;
            // Inflation, fonts and fixed heights are applied only when a new row view is created;
            // a recycled view keeps them and finds its cached children through the ViewHolder tag.
            if (convertView == null) {
                convertView = getLayoutInflater().inflate(R.layout.list_item_completed_task, parent, false);
                viewHolder = new ViewHolder();

                viewHolder.imageViewIcon = (ImageView) convertView.findViewById(R.id.imageViewIcon);
                viewHolder.txtTitle = (TextView) convertView.findViewById(R.id.txtTitle);
                viewHolder.txtTitle.setTypeface(Utils.font, Typeface.BOLD);
                viewHolder.txtMessage = (TextView) convertView.findViewById(R.id.txtMessage);
                viewHolder.txtMessage.setTypeface(Utils.font, Typeface.BOLD);
                // The message area is one thirteenth of the screen height; for example, 1920 px
                // gives 147 px.
                viewHolder.txtMessage.getLayoutParams().height = Utils.screenHeight / 13;


                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();

            }

            // Text is set on every call because a recycled row still holds the values of the row
            // it showed before; total_point "50" becomes "50 Points Earned!!!".
            viewHolder.txtMessage.setText(dataArrayList.get(position).total_point + " Points Earned!!!");
            viewHolder.txtTitle.setText(dataArrayList.get(position).name);
            viewHolder.txtTitle.setSelected(true);
            viewHolder.txtTitle.setSingleLine(true);
            viewHolder.txtTitle.setEllipsize(TextUtils.TruncateAt.MARQUEE);

            try {
                // The image URL is IMAGE_PATH + "application/logo/" + id + "/" + logo, so id "12"
                // with logo "a.png" ends in application/logo/12/a.png. Picasso shows the
                // placeholder while loading, shows the fallback on error, and replaces any earlier
                // load on the same recycled ImageView.
                Picasso.with(CompletedTaskActivity.this).load(APIConstant.IMAGE_PATH + "application/logo/" + dataArrayList.get(position).id + "/" + (dataArrayList.get(position).logo)).error(R.drawable.ic_no_image).placeholder(R.drawable.ic_loading).into(viewHolder.imageViewIcon);
            } catch (Exception ex) {
                ex.printStackTrace();
            }

            // The icon is a square one sixth of the screen width; for example, 1080 px gives 180
            // px.
            viewHolder.imageViewIcon.getLayoutParams().height = Utils.screenWidth / 6;
            viewHolder.imageViewIcon.getLayoutParams().width = Utils.screenWidth / 6;

            return convertView;
        }

        /**
         * Caches the child views of a row so recycled rows skip the findViewById lookups.
         */
        private class ViewHolder {
            private ImageView imageViewIcon;
            private TextView txtTitle, txtMessage;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // A reply that comes after the screen is gone would dismiss and show dialogs on its window.
        Utils.getRequestQueue(this).cancelAll(this);
    }
}
