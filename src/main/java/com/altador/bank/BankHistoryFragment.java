/*
 * Loads the current user's bank withdrawal history from the server and shows it as a list, with an
 * empty-state panel when there is nothing to show. onCreateView builds the screen and starts the
 * first load; a swipe-to-refresh starts the same load again. Both check the network first.
 * getBankHistory POSTs the user id behind a progress dialog, and its success callback passes the
 * body to parseJSONResponse. That method parses it with Gson into BankItem, puts a new
 * BankWithdrawAdapter on the list and sets the empty-state visibility. The adapter reuses rows
 * through a ViewHolder kept in each row's tag.
 */
package com.altador.bank;

import android.app.Dialog;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.google.gson.Gson;
import com.altador.APIConstant;
import com.altador.R;
import com.altador.Utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

@SuppressWarnings("deprecation")
public class BankHistoryFragment extends Fragment {

    /**
     * Set once in onCreateView. Every successful parse gives it a brand-new adapter, so old rows
     * are replaced as a whole rather than merged.
     */
    private ListView bankWithDrawListView;
    /**
     * Empty-state panel. It starts hidden and parseJSONResponse shows it on an empty list, a
     * non-success reply or an exception while parsing.
     */
    LinearLayout layoutNoItemFound;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_redeem_history,
                container, false);
        TextView txtNoItemFound = (TextView) rootView
                .findViewById(R.id.txtNoItemFound);
        txtNoItemFound.setTypeface(Utils.font, Typeface.NORMAL);

        ImageView imageViewNoItemFound = (ImageView) rootView
                .findViewById(R.id.imageViewNoItemFound);
        // Square icon one third of the screen width, using integer division; for example, a 1080
        // px wide screen gives 360 x 360.
        imageViewNoItemFound.getLayoutParams().width = Utils.screenWidth / 3;
        imageViewNoItemFound.getLayoutParams().height = Utils.screenWidth / 3;

        layoutNoItemFound = (LinearLayout) rootView
                .findViewById(R.id.layoutNoItemFound);
        layoutNoItemFound.setVisibility(View.GONE);

        ImageView imageView = (ImageView) rootView
                .findViewById(R.id.imageView);
        // The image is shown only when Utils.isAdsClickable is false. INVISIBLE still keeps its
        // space in the layout, unlike GONE.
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
        LinearLayout adView = (LinearLayout) rootView
                .findViewById(R.id.adView);
        Utils.ShowAds(adView, getActivity(), 0);

        bankWithDrawListView = (ListView) rootView
                .findViewById(R.id.bankWithDrawListView);

        final SwipeRefreshLayout swipeRefreshLayout = (SwipeRefreshLayout) rootView
                .findViewById(R.id.swipe_refresh_layout);
        // The spinner is kept off here and in onRefresh; the progress dialog from getBankHistory
        // is the only loading indicator.
        swipeRefreshLayout.setRefreshing(false);
        swipeRefreshLayout
                .setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {

                    @Override
                    public void onRefresh() {
                        swipeRefreshLayout.setRefreshing(false);

                        // Offline, the refresh only shows the error dialog, and the rows already
                        // on screen stay as they are.
                        if (Utils.isNetworkAvailable(getActivity())) {
                            getBankHistory(APIConstant.API_BANK_WITHDRAWAL_HISTORY);
                        } else {
                            Utils.showDialog(getActivity(),
                                    Utils.internetErrorTitle,
                                    Utils.internetErrorMessage);
                        }
                    }
                });

        // The first load starts as soon as the view exists, so the list fills without any user
        // action.
        if (Utils.isNetworkAvailable(getActivity())) {
            getBankHistory(APIConstant.API_BANK_WITHDRAWAL_HISTORY);
        } else {
            Utils.showDialog(getActivity(), Utils.internetErrorTitle,
                    Utils.internetErrorMessage);
        }

        return rootView;
    }

    /**
     * Success needs three things: a non-null BankItem, a non-null content list and a status
     * exactly equal to "success", which is case-sensitive. Any other reply shows the empty state.
     * Exceptions inside, such as malformed JSON from Gson, go to the catch block.
     */
    private void parseJSONResponse(String jsonResp) {
        try {
            Gson gson = new Gson();
            // Gson returns null for an empty body, and the null check below sends that case to the
            // failure branch.
            BankItem bankItem = gson.fromJson(jsonResp, BankItem.class);

            if (bankItem != null && bankItem.content != null && bankItem.status.equals("success")) {
                BankWithdrawAdapter bankWithdrawAdapter = new BankWithdrawAdapter(
                        bankItem.content);
                bankWithDrawListView.setAdapter(bankWithdrawAdapter);

                // A successful response with zero rows shows the empty state; any row hides it.
                if (bankItem.content.size() <= 0) {
                    layoutNoItemFound.setVisibility(View.VISIBLE);

                } else {
                    layoutNoItemFound.setVisibility(View.GONE);
                }

                // The server message is shown even on success whenever it is non-empty.
                if (!TextUtils.isEmpty(bankItem.message)) {
                    Utils.showDialog(getActivity(), "Response",
                            bankItem.message);
                }
            } else {
                // The failure branch keeps the old adapter, so rows from an earlier load stay
                // visible behind the empty-state panel.
                layoutNoItemFound.setVisibility(View.VISIBLE);

                if (bankItem != null && !TextUtils.isEmpty(bankItem.message)) {
                    Utils.showDialog(getActivity(), "Response",
                            bankItem.message);
                }
            }
        } catch (Exception e) {
            // Shows the empty state and a generic error dialog, so a bad reply never leaves the
            // screen blank without feedback.
            layoutNoItemFound.setVisibility(View.VISIBLE);

            e.printStackTrace();
            Utils.showDialog(getActivity(), Utils.exceptionErrorTitle,
                    Utils.exceptionErrorMessage);
        }
    }

    /**
     * POSTs the form field user_id to apiPath behind a full-screen progress dialog.
     * Utils.isDialogCancelable decides whether the user can back out of it. The request goes on the
     * app's shared queue.
     */
    private void getBankHistory(String apiPath) {
        // A translucent, full-screen theme together with the transparent window background below
        // means only the custom progress layout is visible over the screen.
        final Dialog progressDialog = new Dialog(getActivity(),
                android.R.style.Theme_Translucent);
        progressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        progressDialog.setContentView(R.layout.custom_progress_dialog);
        // If Utils.isDialogCancelable is true, the user can dismiss the dialog, but the request
        // keeps running and its callback still fires.
        progressDialog.setCancelable(Utils.isDialogCancelable);
        if (progressDialog.getWindow() != null) {
            progressDialog.getWindow().setBackgroundDrawable(
                    new ColorDrawable(Color.TRANSPARENT));
        }
        progressDialog.show();

        TextView txtPleaseWait = (TextView) progressDialog
                .findViewById(R.id.txtPleaseWait);
        // This lookup works only because setContentView has already run on the dialog.
        txtPleaseWait.setTypeface(Utils.font, Typeface.BOLD);

        StringRequest strReq = new StringRequest(Request.Method.POST,
                apiPath, new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
                // Once the fragment is no longer attached, getActivity and its views are unusable,
                // so the callback stops here without touching the dialog or the list.
                if (!isAdded()) return;
                // The dialog is dismissed before parsing, so it is already gone when
                // parseJSONResponse opens any dialog of its own.
                progressDialog.dismiss();
                parseJSONResponse(response);
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                if (!isAdded()) return;
                // Network or server errors give only the generic dialog; the list and the
                // empty-state panel keep their current state.
                progressDialog.dismiss();
                Utils.showDialog(getActivity(), Utils.exceptionErrorTitle,
                        Utils.exceptionErrorMessage);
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
                // Matches the form-encoded body Volley builds from getParams.
                return "application/x-www-form-urlencoded; charset=UTF-8";
            }

        };

        // Volley delivers both callbacks on the main thread, which is why they can touch views
        // directly.
        RequestQueue rq = Utils.getRequestQueue(getActivity());
        rq.add(strReq);
    }

    /**
     * Read-only adapter over the Content rows of one reply.
     */
    private class BankWithdrawAdapter extends BaseAdapter {

        /**
         * This holds the same list object the adapter was given, not a copy.
         */
        private ArrayList<BankItem.Content> dataArrayList;

        BankWithdrawAdapter(ArrayList<BankItem.Content> dataArrayList) {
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
            // Rows have no stable id, so the position serves as the id.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder;

            // A new row is inflated once, its views are looked up, given their font and cached in
            // a ViewHolder set as the row's tag; a recycled row just reads that tag back. Fonts
            // are therefore set once per row, not on every bind.
            if (convertView == null) {
                convertView = getActivity().getLayoutInflater().inflate(
                        R.layout.list_item_bank_withdraw_history, parent, false);

                viewHolder = new ViewHolder();
                viewHolder.txtBeneficiaryName = (TextView) convertView
                        .findViewById(R.id.txtBeneficiaryName);
                viewHolder.txtBeneficiaryName.setTypeface(Utils.font, Typeface.BOLD);

                viewHolder.txtBank = (TextView) convertView
                        .findViewById(R.id.txtBank);
                viewHolder.txtBank.setTypeface(Utils.font, Typeface.BOLD);

                viewHolder.lblBank = (TextView) convertView
                        .findViewById(R.id.lblBank);
                viewHolder.lblBank.setTypeface(Utils.font, Typeface.BOLD);

                viewHolder.txtIFSCCode = (TextView) convertView
                        .findViewById(R.id.txtIFSCCode);
                viewHolder.txtIFSCCode.setTypeface(Utils.font, Typeface.BOLD);

                viewHolder.lblIFSCCode = (TextView) convertView
                        .findViewById(R.id.lblIFSCCode);
                viewHolder.lblIFSCCode.setTypeface(Utils.font, Typeface.BOLD);

                viewHolder.txtRemark = (TextView) convertView
                        .findViewById(R.id.txtRemark);
                viewHolder.txtRemark.setTypeface(Utils.font, Typeface.BOLD);

                viewHolder.lblRemark = (TextView) convertView
                        .findViewById(R.id.lblRemark);
                viewHolder.lblRemark.setTypeface(Utils.font, Typeface.BOLD);

                viewHolder.txtAmount = (TextView) convertView
                        .findViewById(R.id.txtAmount);
                viewHolder.txtAmount.setTypeface(Utils.font, Typeface.BOLD);

                viewHolder.txtAccountNo = (TextView) convertView
                        .findViewById(R.id.txtAccountNo);
                viewHolder.txtAccountNo.setTypeface(Utils.font, Typeface.BOLD);

                viewHolder.lblAccountNo = (TextView) convertView
                        .findViewById(R.id.lblAccountNo);
                viewHolder.lblAccountNo.setTypeface(Utils.font, Typeface.BOLD);

                viewHolder.txtStatus = (TextView) convertView
                        .findViewById(R.id.txtStatus);
                viewHolder.txtStatus.setTypeface(Utils.font, Typeface.BOLD);

                viewHolder.txtDate = (TextView) convertView
                        .findViewById(R.id.txtDate);
                viewHolder.txtDate.setTypeface(Utils.font, Typeface.BOLD);

                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }

            // Matching is case-insensitive. The prefix test also covers the exact word; for
            // example, "Rejected by bank" matches "rej". Checks run in the order rejected,
            // pending, success, approved, and the first match wins. Any other status clears
            // txtStatus, which a recycled row would otherwise keep.
            if (dataArrayList.get(position).status.toLowerCase().equals(
                    "rejected")
                    || dataArrayList.get(position).status.toLowerCase()
                    .startsWith("rej")) {
                String message = "Your Transaction is <font color='#ce090c'> Rejected </font>";
                viewHolder.txtStatus.setText(Utils.fromHtml(message));
            } else if (dataArrayList.get(position).status.toLowerCase().equals(
                    "pending")
                    || dataArrayList.get(position).status.toLowerCase()
                    .startsWith("pen")) {
                String message = "Your Transaction is <font color='#ce9309'> Pending</font>";
                viewHolder.txtStatus.setText(Utils.fromHtml(message));
            } else if (dataArrayList.get(position).status.toLowerCase().equals(
                    "success")
                    || dataArrayList.get(position).status.toLowerCase()
                    .startsWith("suc")) {
                String message = "Your Transaction is <font color='#0b6b2b'> Successful</font>";
                viewHolder.txtStatus.setText(Utils.fromHtml(message));
            } else if (dataArrayList.get(position).status.toLowerCase().equals(
                    "approved")
                    || dataArrayList.get(position).status.toLowerCase()
                    .startsWith("app")) {
                String message = "Your Transaction is <font color='#0b6b2b'> Approved</font>";
                viewHolder.txtStatus.setText(Utils.fromHtml(message));
            } else {
                viewHolder.txtStatus.setText("");
            }

            // Every text field is set on every bind so that a recycled row never shows the
            // previous row's values.
            viewHolder.txtBeneficiaryName.setText(dataArrayList.get(position).beneficiary_name);
            viewHolder.txtBank.setText(dataArrayList.get(position).bank_name);
            viewHolder.txtIFSCCode.setText(dataArrayList.get(position).ifsc_code);
            viewHolder.txtRemark.setText(dataArrayList.get(position).remark);
            viewHolder.txtAccountNo.setText(dataArrayList.get(position).account_number);
            viewHolder.txtDate.setText(dataArrayList.get(position).date);
            // The amount is shown as received with a prefix; for example, "1500" becomes "Rs.
            // 1500" and a null amount gives "Rs. null".
            viewHolder.txtAmount.setText(String.format("Rs. %s", dataArrayList
                    .get(position).amount));
            return convertView;
        }

    }

    /**
     * Caches one row's TextViews so that getView does not repeat findViewById on recycled rows.
     */
    private class ViewHolder {
        private TextView txtBeneficiaryName, lblBank, txtBank, txtIFSCCode, lblIFSCCode, txtRemark, lblRemark, txtAmount, txtAccountNo, lblAccountNo, txtDate, txtStatus;
    }
}
