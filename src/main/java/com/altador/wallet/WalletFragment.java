/*
 * Shows the user's wallet totals and a set of navigation buttons, filling text views from a JSON
 * reply fetched with a Volley form POST that carries Utils.userId. onCreateView inflates the
 * layout and wires the buttons, then either requests the wallet when the static responseString is
 * empty or re-parses the stored reply. Because that string is static, a new fragment reuses the
 * last reply until a refresh replaces it. The Add Friends path posts the same user_id and passes
 * the server's message to a share chooser. Both request callbacks do nothing once the fragment is
 * no longer added to its activity.
 */
package com.altador.wallet;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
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
import com.altador.APIConstant;
import com.altador.MainActivity;
import com.altador.R;
import com.altador.Utils;
import com.altador.network.NetworkFragment;
import com.altador.plan.ReferralEarningActivity;
import com.altador.plan.ReferralPlanActivity;
import com.altador.redeem.RedeemFragment;
import com.altador.status.TeamStatusFragment;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class WalletFragment extends Fragment {

    /**
     * Assigned in onCreateView and written by parseWalletResponse, so parsing needs the view to
     * have been created first.
     */
    private TextView txtNote;
    private TextView txtRefPoints, txtRedeemPoints, txtPayablePoints, txtPayableAmount,  txtRedeemAmount, txtTotalAmount;
    private TextView txtMyPoints, txtTotalPoints;
    /**
     * Static, so the last wallet reply outlives any single fragment instance; the empty string
     * means no reply has been stored yet, and only getWallet's success callback replaces it.
     */
    public static String responseString = "";

    /**
     * Hides the ad image when Utils.isAdsClickable is true and shows it otherwise, loads ads into
     * adView, and makes pull-to-refresh reload the wallet.
     */
    private void initAds(View rootView) {

        ImageView imageView = (ImageView) rootView.findViewById(R.id.imageView);
        if (Utils.isAdsClickable) {
            imageView.setVisibility(View.INVISIBLE);
        } else {
            imageView.setVisibility(View.VISIBLE);
        }
        // The listener does nothing, but setting one makes the image clickable, so its taps are
        // consumed rather than passed to views behind it.
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });

        LinearLayout adView = (LinearLayout) rootView.findViewById(R.id.adView);
        Utils.ShowAds(adView, getActivity(), 0);

        final SwipeRefreshLayout swipeRefreshLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.swipe_refresh_layout);
        // The swipe spinner starts hidden; progress is shown through getWallet's dialog instead.
        swipeRefreshLayout.setRefreshing(false);
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Hides the spinner at once, before the network check, so it is not left showing
                // when the network is down or while the dialog is up.
                swipeRefreshLayout.setRefreshing(false);
                if (Utils.isNetworkAvailable(getActivity())) {
                    getWallet(APIConstant.API_WALLET);
                } else {
                    Utils.showDialog(getActivity(), Utils.internetErrorTitle, Utils.internetErrorMessage);
                }
            }
        });
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        View rootView = inflater.inflate(R.layout.fragment_wallet, container, false);

        initAds(rootView);

        TextView txtMainMessage = (TextView) rootView.findViewById(R.id.txtMainMessage);
        txtMainMessage.setTypeface(Utils.font, Typeface.BOLD);
        // A marquee only scrolls on a single-line view that is selected, which is why these three
        // calls go together.
        txtMainMessage.setSingleLine(true);
        txtMainMessage.setSelected(true);
        txtMainMessage.setEllipsize(TextUtils.TruncateAt.MARQUEE);
        // Every bracket is removed, so "[Hello] [x]" is shown as "Hello x".
        txtMainMessage.setText(Utils.mainMessage.replace("[", "").replace("]",""));

        Button btnRedeem = (Button) rootView.findViewById(R.id.btnRedeem);
        btnRedeem.setTypeface(Utils.font, Typeface.BOLD);
        btnRedeem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Fragment fragment = new RedeemFragment();
                FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
                FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                // This replace is not added to the back stack, so Back does not return to the
                // wallet through the fragment manager.
                fragmentTransaction.replace(R.id.container_body, fragment);
                fragmentTransaction.commit();
                MainActivity.setActionbarTitle("Redeem");
                MainActivity.setActionBarBalance();
            }
        });

        Button btnRefresh = (Button) rootView.findViewById(R.id.btnRefresh);
        btnRefresh.setTypeface(Utils.font, Typeface.BOLD);
        btnRefresh.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (Utils.isNetworkAvailable(getActivity())) {
                    getWallet(APIConstant.API_WALLET);
                } else {
                    Utils.showDialog(getActivity(), Utils.internetErrorTitle, Utils.internetErrorMessage);
                }
            }
        });

        Button btnReferralPlan = (Button) rootView.findViewById(R.id.btnReferralPlan);
        btnReferralPlan.setTypeface(Utils.font, Typeface.BOLD);
        // The height in pixels comes from integer division, so a 1920-pixel screen gives 160; the
        // same rule sizes the next three buttons.
        btnReferralPlan.getLayoutParams().height = Utils.screenHeight / 12;
        btnReferralPlan.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Intent intent = new Intent(getActivity(), ReferralPlanActivity.class);
                startActivity(intent);
            }
        });

        Button btnAddFriends = (Button) rootView.findViewById(R.id.btnAddFriends);
        btnAddFriends.setTypeface(Utils.font, Typeface.BOLD);
        btnAddFriends.getLayoutParams().height = Utils.screenHeight / 12;
        btnAddFriends.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Adds nothing locally; the share text comes from the server reply that
                // parseSendResponse handles.
                sendFriendRequest(APIConstant.API_SHARE_APP);
            }
        });

        Button btnMyTeam = (Button) rootView.findViewById(R.id.btnMyTeam);
        btnMyTeam.setTypeface(Utils.font, Typeface.BOLD);
        btnMyTeam.getLayoutParams().height = Utils.screenHeight / 12;
        btnMyTeam.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                NetworkFragment fragment = new NetworkFragment();
                // popBackStack only queues a pop, so the entry count does not fall inside the
                // loop; with 3 entries the loop queues 3 pops ahead of the replace below, leaving
                // an empty back stack.
                if (getActivity().getSupportFragmentManager().getBackStackEntryCount() > 0) {
                    for (int i = 0; i < getActivity().getSupportFragmentManager().getBackStackEntryCount(); i++) {
                        getActivity().getSupportFragmentManager().popBackStack();
                    }
                }

                FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
                FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                fragmentTransaction.replace(R.id.container_body, fragment);
                fragmentTransaction.commit();
                MainActivity.setActionbarTitle("My Network");
                MainActivity.setActionBarBalance();
            }
        });

        Button btnTeamStatus = (Button) rootView.findViewById(R.id.btnTeamStatus);
        btnTeamStatus.setTypeface(Utils.font, Typeface.BOLD);
        btnTeamStatus.getLayoutParams().height = Utils.screenHeight / 12;
        btnTeamStatus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                TeamStatusFragment fragment = new TeamStatusFragment();
                // Clears the back stack the same way as the My Network button before showing Team
                // Status.
                if (getActivity().getSupportFragmentManager().getBackStackEntryCount() > 0) {
                    for (int i = 0; i < getActivity().getSupportFragmentManager().getBackStackEntryCount(); i++) {
                        getActivity().getSupportFragmentManager().popBackStack();
                    }
                }

                FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
                FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                fragmentTransaction.replace(R.id.container_body, fragment);
                fragmentTransaction.commit();
                MainActivity.setActionbarTitle("Team Status");
                MainActivity.setActionBarBalance();
            }
        });

        TextView txtMessage1 = (TextView) rootView.findViewById(R.id.txtMessage1);
        txtMessage1.setTypeface(Utils.font, Typeface.BOLD);

        TextView txtMessage = (TextView) rootView.findViewById(R.id.txtMessage);
        txtMessage.setTypeface(Utils.font, Typeface.BOLD);

        txtNote = (TextView) rootView.findViewById(R.id.txtNote);
        txtNote.setTypeface(Utils.font, Typeface.BOLD);

        txtRefPoints = (TextView) rootView.findViewById(R.id.txtRefPoints);
        txtRefPoints.setTypeface(Utils.font, Typeface.BOLD);
        txtRefPoints.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The referral points figure doubles as a link to the referral earnings screen.
                startActivity(new Intent(getActivity(), ReferralEarningActivity.class));
            }
        });

        txtRedeemAmount = (TextView) rootView.findViewById(R.id.txtRedeemAmount);
        txtRedeemAmount.setTypeface(Utils.font, Typeface.BOLD);

        txtRedeemPoints = (TextView) rootView.findViewById(R.id.txtRedeemPoints);
        txtRedeemPoints.setTypeface(Utils.font, Typeface.BOLD);

        txtPayablePoints = (TextView) rootView.findViewById(R.id.txtPayablePoints);
        txtPayablePoints.setTypeface(Utils.font, Typeface.BOLD);

        txtPayableAmount = (TextView) rootView.findViewById(R.id.txtPayableAmount);
        txtPayableAmount.setTypeface(Utils.font, Typeface.BOLD);

        txtTotalAmount = (TextView) rootView.findViewById(R.id.txtTotalAmount);
        txtTotalAmount.setTypeface(Utils.font, Typeface.BOLD);

        txtMyPoints = (TextView) rootView.findViewById(R.id.txtMyPoints);
        txtMyPoints.setTypeface(Utils.font, Typeface.BOLD);

        txtTotalPoints = (TextView) rootView.findViewById(R.id.txtTotalPoints);
        txtTotalPoints.setTypeface(Utils.font, Typeface.BOLD);

        TextView lblRedeemPoints = (TextView) rootView.findViewById(R.id.lblRedeemPoints);
        lblRedeemPoints.setTypeface(Utils.font);

        TextView lblRedeemAmount = (TextView) rootView.findViewById(R.id.lblRedeemAmount);
        lblRedeemAmount.setTypeface(Utils.font);

        TextView lblMyPoints = (TextView) rootView.findViewById(R.id.lblMyPoints);
        lblMyPoints.setTypeface(Utils.font);

        TextView lblTotalPoints = (TextView) rootView.findViewById(R.id.lblTotalPoints);
        lblTotalPoints.setTypeface(Utils.font);

        TextView lblPayablePoints = (TextView) rootView.findViewById(R.id.lblPayablePoints);
        lblPayablePoints.setTypeface(Utils.font);

        TextView lblPayableAmount = (TextView) rootView.findViewById(R.id.lblPayableAmount);
        lblPayableAmount.setTypeface(Utils.font);

        TextView lblTotalAmount = (TextView) rootView.findViewById(R.id.lblTotalAmount);
        lblTotalAmount.setTypeface(Utils.font);

        TextView lblRefPoints = (TextView) rootView.findViewById(R.id.lblRefPoints);
        lblRefPoints.setTypeface(Utils.font);

        // The root must be focusable and hold focus to receive key events, otherwise the back key
        // listener below never fires.
        rootView.setFocusableInTouchMode(true);
        rootView.requestFocus();
        rootView.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Acting only on ACTION_UP calls onBackPressed once per press instead of on both
                // the down and up events.
                if (event.getAction() == KeyEvent.ACTION_UP) {
                    if (keyCode == KeyEvent.KEYCODE_BACK) {
                        onBackPressed();
                    }
                }
                // Returning false leaves the event unconsumed, so the activity's own back handling
                // still runs after the title is reset.
                return false;
            }
        });

        // Making Server Call
        if (responseString.equals("")) {
            // Only an empty cache leads here; without a network an error dialog is shown and the
            // views keep their layout text.
            if (Utils.isNetworkAvailable(getActivity())) {
                getWallet(APIConstant.API_WALLET);
            } else {
                Utils.showDialog(getActivity(), Utils.internetErrorTitle, Utils.internetErrorMessage);
            }
        } else {
            // Reuses the stored reply, so a recreated view shows the last values without sending a
            // request.
            parseWalletResponse();
        }

        return rootView;
    }

    /**
     * Resets the action bar title to the wallet item's string and sets MainActivity.selectedItem
     * to 0; it does not change the displayed fragment itself.
     */
    private void onBackPressed() {

        MainActivity.setActionbarTitle(getString(R.string.nav_item_wallet));
        MainActivity.selectedItem = 0;
    }

    /**
     * Reads the static responseString. A missing status key or malformed JSON throws
     * JSONException, which ends in the generic error dialog. Every other field is optional, and an
     * absent key leaves that view's earlier text. Android's getString turns a numeric value into
     * text, so 120 is shown as "120".
     */
    private void parseWalletResponse() {
        try {
            JSONObject responseObj = new JSONObject(responseString);
            if (responseObj.getString("status").equals("success")) {

                if (responseObj.has("note")) {
                    txtNote.setText(responseObj.getString("note"));
                }

                if (responseObj.has("total_point")) {
                    // total_point feeds both the shared Utils.balance read by the action bar and,
                    // further down, txtTotalPoints.
                    Utils.balance = responseObj.getString("total_point");
                    MainActivity.setActionBarBalance();
                }

                if (responseObj.has("my_point")) {
                    txtMyPoints.setText(responseObj.getString("my_point"));
                }

                if (responseObj.has("referral_point")) {
                    txtRefPoints.setText(responseObj.getString("referral_point"));
                }

                if (responseObj.has("total_point")) {
                    txtTotalPoints.setText(responseObj.getString("total_point"));
                }

                if (responseObj.has("total_amount")) {
                    // Amounts get the rupee_symbol string and a space in front, so total_amount
                    // "250" is shown as that symbol followed by " 250".
                    txtTotalAmount.setText(getString(R.string.rupee_symbol) + " " + responseObj.getString("total_amount"));
                }

                if (responseObj.has("redeem_point")) {
                    txtRedeemPoints.setText(responseObj.getString("redeem_point"));
                }

                if (responseObj.has("redeem_amount")) {
                    txtRedeemAmount.setText(getString(R.string.rupee_symbol) + " " + responseObj.getString("redeem_amount"));
                }

                if (responseObj.has("payable_point")) {
                    txtPayablePoints.setText(responseObj.getString("payable_point"));
                }

                if (responseObj.has("payable_amount")) {
                    txtPayableAmount.setText(getString(R.string.rupee_symbol) + " " + responseObj.getString("payable_amount"));
                }

                if (responseObj.has("message")) {
                    // A message that arrives with a success status appears only as a short toast.
                    Toast.makeText(getActivity(), responseObj.getString("message"), Toast.LENGTH_SHORT).show();
                }

            } else if (responseObj.getString("status").equals("fail")) {
                // A fail status, like any other status that is not success, shows the message in a
                // dialog, and shows nothing when there is no message.
                if (responseObj.has("message")) {
                    Utils.showDialog(getActivity(), "Response From Server", responseObj.getString("message"));
                }
            } else {
                if (responseObj.has("message")) {
                    Utils.showDialog(getActivity(), "Response From Server", responseObj.getString("message"));
                }
            }
        } catch (JSONException e) {
            // Any JSON error here, including a missing status, falls back to the generic exception
            // dialog rather than a partial message.
            e.printStackTrace();
            Utils.showDialog(getActivity(), Utils.exceptionErrorTitle, Utils.exceptionErrorMessage);
        }
    }

    /**
     * Blocks the screen with a progress dialog, posts user_id to apiPath, and on success caches
     * the reply and parses it; any Volley error shows the generic error dialog.
     */
    private void getWallet(String apiPath) {

        final Dialog progressDialog = new Dialog(getActivity(), android.R.style.Theme_Translucent);
        progressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        progressDialog.setContentView(R.layout.custom_progress_dialog);
        // Whether a back press can dismiss the dialog depends on the shared
        // Utils.isDialogCancelable flag.
        progressDialog.setCancelable(Utils.isDialogCancelable);
        // getWindow can return null, so the transparent background is set only when a window
        // exists.
        if (progressDialog.getWindow() != null) {
            progressDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
        progressDialog.show();

        // Looked up on the dialog after setContentView, since this view belongs to the dialog's
        // layout and not to the fragment.
        TextView txtPleaseWait = (TextView) progressDialog.findViewById(R.id.txtPleaseWait);
        txtPleaseWait.setTypeface(Utils.font, Typeface.BOLD);

        // Volley delivers both callbacks on the main thread, so they can update views directly.
        StringRequest strReq = new StringRequest(Request.Method.POST, apiPath, new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
                // Once the fragment is detached, getActivity and getString no longer work, so the
                // callback stops before touching anything.
                if (!isAdded()) return;
                progressDialog.dismiss();
                // The reply is cached before parsing so a later onCreateView can show the same
                // values without a request.
                responseString = response;
                parseWalletResponse();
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

                // Sent as form fields; getBodyContentType declares the matching URL-encoded UTF-8
                // body.
                Map<String, String> params = new HashMap<String, String>();
                params.put("user_id", Utils.userId);
                return params;
            }

            @Override
            public String getBodyContentType() {
                return "application/x-www-form-urlencoded; charset=UTF-8";
            }
        };

        RequestQueue queue = Utils.getRequestQueue(getActivity());
        queue.add(strReq);
    }

    /**
     * Uses the same dialog and request setup as getWallet, but the reply goes to parseSendResponse
     * and is never cached.
     */
    private void sendFriendRequest(String apiPath) {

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
                if (!isAdded()) return;
                progressDialog.dismiss();
                parseSendResponse(response);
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

                Map<String, String> params = new HashMap<String, String>();
                params.put("user_id", Utils.userId);
                return params;
            }

            @Override
            public String getBodyContentType() {
                return "application/x-www-form-urlencoded; charset=UTF-8";
            }
        };

        RequestQueue queue = Utils.getRequestQueue(getActivity());
        queue.add(strReq);
    }

    /**
     * The parameter shadows the static responseString, so only the share reply is parsed here and
     * the wallet cache stays as it was.
     */
    private void parseSendResponse(String responseString) {
        try {

            JSONObject responseObj = new JSONObject(responseString);

            // Any status other than success, or a success without a message, ends here with
            // nothing shown.
            if (responseObj.getString("status").equals("success")) {

                if (responseObj.has("message")) {
                    String shareMessage = responseObj.getString("message");
                    Intent sharingIntent = new Intent(Intent.ACTION_SEND);
                    sharingIntent.setType("text/plain");
                    sharingIntent.putExtra(Intent.EXTRA_SUBJECT, "Share Via");
                    sharingIntent.putExtra(Intent.EXTRA_TEXT, shareMessage);
                    // The chooser lets the user pick the app that sends the server-provided text.
                    startActivity(Intent.createChooser(sharingIntent, "Share via"));
                }
            }
        } catch (Exception e) {
            // Catches any exception, not just JSON errors, and shows the same generic error
            // dialog.
            e.printStackTrace();
            Utils.showDialog(getActivity(), Utils.exceptionErrorTitle, Utils.exceptionErrorMessage);
        }
    }
}
