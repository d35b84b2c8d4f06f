/*
 * Shows how much the user can redeem and the minimum needed for each payout route, Paytm or bank
 * transfer, and opens the matching screen when the chosen route is affordable. onCreateView binds
 * the views, wires the two route click handlers and the back key, then fires getRedeemDetail,
 * whose Volley callback hands the reply to parseResponse. parseResponse fills the three amount
 * fields that the click handlers later compare, so the handlers depend on state set by the network
 * reply. Pressing back swaps this fragment for the wallet screen in the activity's container.
 */
package com.altador.redeem;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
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
import com.altador.MainActivity;
import com.altador.R;
import com.altador.Utils;
import com.altador.bank.BankActivity;
import com.altador.paytm.PaytmActivity;
import com.altador.wallet.WalletFragment;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class RedeemFragment extends Fragment {

    /**
     * Parsed from the server reply in parseResponse and read by the route click handlers. All
     * three start at 0, and 0 < 0 is false, so both routes pass their check until a reply changes
     * these values.
     */
    private float payableAmount = 0;
    private float minPaytm = 0;
    private float minBank = 0;

    private TextView txtPayableAmount, txtMinPayableAmountPaytm, txtMinPayableAmountBank;
    private TextView txtPaytmDays, txtBankDays;

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_redeem, container, false);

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

        txtPayableAmount = (TextView) rootView.findViewById(R.id.txtPayableAmount);
        txtPayableAmount.setTypeface(Utils.font, Typeface.BOLD);

        TextView txtMinPayableAmount = (TextView) rootView.findViewById(R.id.txtMinPayableAmount);
        txtMinPayableAmount.setTypeface(Utils.font, Typeface.BOLD);

        txtMinPayableAmountPaytm = (TextView) rootView.findViewById(R.id.txtMinPayableAmountPaytm);
        txtMinPayableAmountPaytm.setTypeface(Utils.font, Typeface.NORMAL);

        txtMinPayableAmountBank = (TextView) rootView.findViewById(R.id.txtMinPayableAmountBank);
        txtMinPayableAmountBank.setTypeface(Utils.font, Typeface.NORMAL);

        TextView txtPaytm = (TextView) rootView.findViewById(R.id.txtPaytm);
        txtPaytm.setTypeface(Utils.font, Typeface.BOLD);

        txtPaytmDays = (TextView) rootView.findViewById(R.id.txtPaytmDays);
        txtPaytmDays.setTypeface(Utils.font, Typeface.BOLD);

        TextView txtBank = (TextView) rootView.findViewById(R.id.txtBank);
        txtBank.setTypeface(Utils.font, Typeface.BOLD);

        txtBankDays = (TextView) rootView.findViewById(R.id.txtBankDays);
        txtBankDays.setTypeface(Utils.font, Typeface.BOLD);

        ImageView imageViewPaytm = (ImageView) rootView.findViewById(R.id.imageViewPaytm);
        // The Paytm and bank icons are sized to a square one sixth of the screen width, so a 1080
        // px wide screen gives 180 by 180. The params are changed before the view is first laid
        // out.
        imageViewPaytm.getLayoutParams().width = Utils.screenWidth / 6;
        imageViewPaytm.getLayoutParams().height = Utils.screenWidth / 6;

        ImageView imageViewBank = (ImageView) rootView.findViewById(R.id.imageViewBank);
        imageViewBank.getLayoutParams().width = Utils.screenWidth / 6;
        imageViewBank.getLayoutParams().height = Utils.screenWidth / 6;

        LinearLayout layoutPaytm = (LinearLayout) rootView.findViewById(R.id.layoutPaytm);
        layoutPaytm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Compares the parsed floats, not the displayed strings. With a payable amount of
                // 120.5 and a Paytm minimum of 100 the activity opens; with a minimum of 150 the
                // warning dialog shows instead.
                if (payableAmount < minPaytm) {
                    Utils.showDialog(getActivity(), "Warning", "You don't have enough amount for this transaction");
                } else {
                    Intent intent = new Intent(getActivity(), PaytmActivity.class);
                    startActivity(intent);
                }
            }
        });

        LinearLayout layoutBank = (LinearLayout) rootView.findViewById(R.id.layoutBank);
        layoutBank.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Same rule as the Paytm route, checked against the bank minimum.
                if (payableAmount < minBank) {
                    Utils.showDialog(getActivity(), "Warning", "You don't have enough amount for this transaction");
                } else {
                    Intent intent = new Intent(getActivity(), BankActivity.class);
                    startActivity(intent);
                }
            }
        });

        // The detail request fires on every view creation, with no network check first. The fields
        // above are filled only when its reply arrives.
        getRedeemDetail(APIConstant.API_REDEEM_DATA);

        //--Go back to the wallet screen when the back key is released
        rootView.setFocusableInTouchMode(true);
        // The root view must be focusable and hold focus to receive key events at all; without
        // these two calls the back listener would never fire.
        rootView.requestFocus();
        rootView.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Acting only on ACTION_UP runs navigation once per press rather than on both the
                // down and up events.
                if (event.getAction() == KeyEvent.ACTION_UP) {
                    if (keyCode == KeyEvent.KEYCODE_BACK) {
                        onBackPressed();
                    }
                }
                // Returning false leaves the key event unconsumed, so other handlers may still see
                // it.
                return false;
            }
        });
        return rootView;
    }

    /**
     * Replaces whatever sits in container_body with a fresh WalletFragment, then updates the
     * activity's title and resets selectedItem to -1 through MainActivity's statics. The fragment
     * manager applies the committed transaction asynchronously.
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
     * Reads the status case-insensitively, so "Success" also counts. On success, the existing
     * balance is kept when the key is absent, the amounts are parsed for the click checks, and the
     * server message is shown in a dialog. On any other status, a dialog appears only if a message
     * is present. A malformed body or a missing key throws JSONException, which shows the generic
     * error dialog.
     */
    private void parseResponse(String response) {
        try {
            JSONObject objResponse = new JSONObject(response);
            String status = objResponse.getString("status");

            if (status.toLowerCase().equals("success")) {
                Utils.balance = objResponse.has("balance") ? objResponse.getString("balance") : Utils.balance;
                // The action bar balance is refreshed right after the shared balance is set, so it
                // shows the value just stored.
                MainActivity.setActionBarBalance();
                payableAmount = Float.parseFloat(objResponse.getString("payable_amount"));
                minPaytm = Float.parseFloat(objResponse.getString("min_paytm_amount"));
                minBank = Float.parseFloat(objResponse.getString("min_bank_amount"));
                // The labels use the original strings, so "120.50" keeps its two decimals rather
                // than the float's "120.5".
                txtPayableAmount.setText(" Payable Amount = " + getString(R.string.rupee_symbol) + " " + objResponse.getString("payable_amount"));
                txtMinPayableAmountPaytm.setText("Paytm = " + getString(R.string.rupee_symbol) + " " + objResponse.getString("min_paytm_amount"));
                txtMinPayableAmountBank.setText("Wire Transfer(Bank) = " + getString(R.string.rupee_symbol) + " " + objResponse.getString("min_bank_amount"));
                // Day counts are inserted as given, so "3" becomes "3 days".
                txtPaytmDays.setText(String.format("%s days", objResponse.getString("paytm_days")));
                txtBankDays.setText(String.format("%s days", objResponse.getString("bank_days")));
                Utils.showDialog(getActivity(), "Response", objResponse.getString("message"));
            } else if (objResponse.has("message")) {
                Utils.showDialog(getActivity(), "Response", objResponse.getString("message"));
            }
        } catch (JSONException e) {
            e.printStackTrace();
            Utils.showDialog(getActivity(), Utils.exceptionErrorTitle, Utils.exceptionErrorMessage);
        }
    }

    /**
     * POSTs user_id as a form field behind a full-screen translucent progress dialog. The dialog
     * is dismissed before the reply or error is handled. The request goes on the app's shared queue.
     */
    private void getRedeemDetail(String apiPath) {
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
                // The reply can arrive after the fragment is detached; returning early keeps
                // getActivity and the views from being used once it is no longer attached.
                if (!isAdded()) return;
                progressDialog.dismiss();
                parseResponse(response);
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
                Map<String, String> params = new HashMap<>();
                params.put("user_id", Utils.userId);
                return params;
            }

            // Declares the form encoding that Volley uses for the map returned by getParams.
            public String getBodyContentType() {
                return "application/x-www-form-urlencoded; charset=UTF-8";
            }
        };
        RequestQueue queue = Utils.getRequestQueue(getActivity());
        queue.add(strReq);
    }
}
