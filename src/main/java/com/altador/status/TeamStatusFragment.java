/*
 * Shows how the user's team splits between active and blocked members, as two circular percentage
 * bars and colored count labels. onCreateView builds the views with zeroed bars and, if the
 * network is available, calls getStatus. The Volley reply goes to parseJSONResponse, which updates
 * the bars, the counts and the shared balance. Pulling down to refresh reruns the same request,
 * and the back key swaps in the wallet screen.
 */
package com.altador.status;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.altador.APIConstant;
import com.altador.MainActivity;
import com.altador.R;
import com.altador.ScreenReceiver;
import com.altador.Utils;
import com.altador.progressbar.CircularProgressBarMain;
import com.altador.wallet.WalletFragment;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class TeamStatusFragment extends Fragment {

    private CircularProgressBarMain progressBarActive, progressBarBlock;
    private TextView txtTotalUser, txtActive, txtBlock, lblActive;

    private BroadcastReceiver mReceiver = new ScreenReceiver();
    /**
     * Whole-number percentages that stay 0 until a reply sets them. onCreateView draws the bars
     * from them, so the bars start at 0% Active and 0% Block.
     */
    private int activePercentage = 0;
    private int blockPercentage = 0;

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_team_status, container, false);

        initAds(rootView);

        final SwipeRefreshLayout swipeRefreshLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.swipe_refresh_layout);
        // The swipe spinner is turned off at once, both here and on refresh, so the progress
        // dialog in getStatus serves as the loading indicator.
        swipeRefreshLayout.setRefreshing(false);
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                swipeRefreshLayout.setRefreshing(false);
                // Without a network the request is skipped and an internet error dialog is shown
                // instead.
                if (Utils.isNetworkAvailable(getActivity()))
                    getStatus(APIConstant.API_TEAM_STATUS);
                else
                    Utils.showDialog(getActivity(), Utils.internetErrorTitle, Utils.internetErrorMessage);
            }
        });

        progressBarActive = (CircularProgressBarMain) rootView.findViewById(R.id.progressBarActive);
        // Each bar is a square one third of the screen width. The title and subtitle sizes are
        // width/20 and width/25 in integer division, so a 1080 px screen gives 360 px bars with
        // sizes 54 and 43.
        progressBarActive.getLayoutParams().width = Utils.screenWidth / 3;
        progressBarActive.getLayoutParams().height = Utils.screenWidth / 3;
        // With a maximum of 100, the integer percentage is passed straight through as the progress
        // value.
        progressBarActive.setMax(100);
        progressBarActive.setProgress(activePercentage);
        progressBarActive.setTitle(activePercentage + "% Active");
        progressBarActive.setTitleColor(ContextCompat.getColor(getActivity(), R.color.colorGreen));
        progressBarActive.setSubTitleColor(ContextCompat.getColor(getActivity(), R.color.colorGreen));
        progressBarActive.setTitleSize(Utils.screenWidth / 20);
        progressBarActive.setSubTitleSize(Utils.screenWidth / 25);

        progressBarBlock = (CircularProgressBarMain) rootView.findViewById(R.id.progressBarBlock);
        progressBarBlock.getLayoutParams().width = Utils.screenWidth / 3;
        progressBarBlock.getLayoutParams().height = Utils.screenWidth / 3;
        progressBarBlock.setMax(100);
        progressBarBlock.setProgress(blockPercentage);
        progressBarBlock.setTitle(blockPercentage + "% Block");
        progressBarBlock.setTitleColor(ContextCompat.getColor(getActivity(), R.color.colorRed));
        progressBarBlock.setSubTitleColor(ContextCompat.getColor(getActivity(), R.color.colorRed));
        progressBarBlock.setTitleSize(Utils.screenWidth / 20);
        progressBarBlock.setSubTitleSize(Utils.screenWidth / 25);

        txtTotalUser = (TextView) rootView.findViewById(R.id.txtTotalUser);
        txtTotalUser.setTypeface(Utils.font, Typeface.BOLD);

        TextView txtNote = (TextView) rootView.findViewById(R.id.txtNote);
        txtNote.setTypeface(Utils.font, Typeface.BOLD);
        // The legend is HTML with inline font colors, turned into styled text by Utils.fromHtml.
        String note = "<font color='#438f1e'>&#9632;</font> Active <font color='#d94343'>&#9632;</font> Block";
        txtNote.setText(Utils.fromHtml(note));

        txtActive = (TextView) rootView.findViewById(R.id.txtActive);
        txtActive.setTypeface(Utils.font, Typeface.BOLD);

        txtBlock = (TextView) rootView.findViewById(R.id.txtBlock);
        txtBlock.setTypeface(Utils.font, Typeface.BOLD);
        lblActive = (TextView) rootView.findViewById(R.id.lblActive);
        lblActive.setTypeface(Utils.font);

        TextView lblBlock = (TextView) rootView.findViewById(R.id.lblBlock);
        lblBlock.setTypeface(Utils.font);

        //--Go back to the wallet screen when the back key is released
        rootView.setFocusableInTouchMode(true);
        // Focus is needed for the root view to receive key events; without it the back listener
        // below never runs.
        rootView.requestFocus();
        rootView.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Only ACTION_UP triggers navigation, so one press acts once. False is returned so
                // the event stays unconsumed.
                if (event.getAction() == KeyEvent.ACTION_UP) {
                    if (keyCode == KeyEvent.KEYCODE_BACK) {
                        onBackPressed();
                    }
                }
                return false;
            }
        });

        if (Utils.isNetworkAvailable(getActivity()))
            getStatus(APIConstant.API_TEAM_STATUS);
        else
            Utils.showDialog(getActivity(), Utils.internetErrorTitle, Utils.internetErrorMessage);

        return rootView;
    }

    /**
     * Hides the overlay image when Utils.isAdsClickable is set and shows it otherwise. Its empty
     * listener makes it clickable, so taps on it are consumed there. The ad container is then
     * handed to Utils.ShowAds.
     */
    private void initAds(View rootView) {
        ImageView imageView = (ImageView) rootView.findViewById(R.id.imageView);
        if (Utils.isAdsClickable) {
            imageView.setVisibility(View.INVISIBLE);
        } else {
            imageView.setVisibility(View.VISIBLE);
        }

        //---Dummy Click----
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });

        LinearLayout adView = (LinearLayout) rootView.findViewById(R.id.adView);
        Utils.ShowAds(adView, getActivity(), 0);
    }

    /**
     * Replaces the content of container_body with a new WalletFragment and updates MainActivity's
     * title, then resets selectedItem to -1.
     */
    private void onBackPressed() {
        Fragment fragment = new WalletFragment();
        FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        fragmentTransaction.replace(R.id.container_body, fragment);
        fragmentTransaction.commit();
        MainActivity.setActionbarTitle(getString(R.string.nav_item_wallet));
        MainActivity.selectedItem = -1;
    }

    /**
     * The balance and both percentages are applied whenever their keys exist, before status is
     * read, so a fail reply can still move the bars. Percentages are parsed as floats and then
     * cast, which truncates: "66.7" becomes 66. Status must equal "success" exactly, including
     * case.
     */
    private void parseJSONResponse(String response) {
        try {
            JSONObject object = new JSONObject(response);

            if (object.has("balance")) {
                Utils.balance = object.getString("balance");
                MainActivity.setActionBarBalance();
            }

            if (object.has("active_percentage")) {
                activePercentage = (int) Float.parseFloat(object.getString("active_percentage"));
                progressBarActive.setProgress(activePercentage);
                progressBarActive.setTitle(activePercentage + "% Active");
            }

            if (object.has("block_percentage")) {
                blockPercentage = (int) Float.parseFloat(object.getString("block_percentage"));
                progressBarBlock.setProgress(blockPercentage);
                progressBarBlock.setTitle(blockPercentage + "% Block");
            }

            // A success reply must carry a content object. Without it, getJSONObject throws and
            // the generic error dialog is shown, after the bars have already been updated.
            if (object.getString("status").equals("success")) {
                JSONObject dataObject = object.getJSONObject("content");

                if (dataObject.has("activeUsers")) {
                    // Wraps only the server's count in a font tag carrying the color resource's
                    // int value, so "12" gives "12 Active". Keys absent from content leave their
                    // label unchanged.
                    String active = "<font color='"
                            + ContextCompat.getColor(getActivity(), R.color.colorGreen)
                            + "'>" + dataObject.getString("activeUsers") + "</font> Active";
                    txtActive.setText(Utils.fromHtml(active));
                }

                if (dataObject.has("blockUsers")) {
                    String block = "<font color='"
                            + ContextCompat.getColor(getActivity(), R.color.colorRed)
                            + "'>" + dataObject.getString("blockUsers") + "</font> Block";
                    txtBlock.setText(Utils.fromHtml(block));
                }

                if (dataObject.has("totalUserCount")) {
                    String totalUser = "Total <font color='"
                            + ContextCompat.getColor(getActivity(), R.color.colorPrimary)
                            + "'>" + dataObject.getString("totalUserCount") + "</font> User(s)";
                    txtTotalUser.setText(Utils.fromHtml(totalUser));
                }
                if (object.has("message")) {
                    // On success the server message appears as a short toast rather than a dialog.
                    Toast.makeText(getActivity(), object.getString("message"), Toast.LENGTH_SHORT).show();
                }
            } else if (object.getString("status").equals("fail")) {
                if (object.has("message"))
                    Utils.showDialog(getActivity(), "Response From Server", object.getString("message"));
            } else {
                if (object.has("message"))
                    Utils.showDialog(getActivity(), "Response From Server", object.getString("message"));
            }
        } catch (JSONException e) {
            // Malformed JSON or a missing status key lands here and shows the generic error
            // dialog.
            e.printStackTrace();
            Utils.showDialog(getActivity(), Utils.exceptionErrorTitle, Utils.exceptionErrorMessage);
        }
    }

    /**
     * POSTs user_id as a form field behind a full-screen translucent progress dialog. The dialog
     * is dismissed before the reply or error is handled. The request goes on the app's shared queue.
     */
    private void getStatus(String apiPath) {
        final Dialog progressDialog = new Dialog(getActivity(), android.R.style.Theme_Translucent);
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
                // Replies that arrive after the fragment is detached are ignored, so
                // parseJSONResponse is not reached from here without an attached activity.
                if (!isAdded()) return;
                progressDialog.dismiss();
                parseJSONResponse(response);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (!isAdded()) return;
                progressDialog.dismiss();
                Utils.showDialog(getActivity(), Utils.exceptionErrorTitle, Utils.exceptionErrorMessage);
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                // Volley reads these params when it builds the POST body, so Utils.userId is taken
                // at send time.
                Map<String, String> params = new HashMap<>();
                params.put("user_id", Utils.userId);
                return params;
            }

            // Matches the form encoding Volley applies to the map returned by getParams.
            public String getBodyContentType() {
                return "application/x-www-form-urlencoded; charset=UTF-8";
            }
        };
        RequestQueue queue = Utils.getRequestQueue(getActivity());
        queue.add(strReq);
    }
}
