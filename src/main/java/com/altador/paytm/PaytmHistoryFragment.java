/*
 * Fetches the current user's transfer history from the server and shows it as a list, with an
 * empty-state panel and an ad area. onCreateView builds the views and, when the network is up,
 * calls getPaytmHistory; swipe-to-refresh calls it again. getPaytmHistory shows a progress dialog
 * and posts the user id as a form field through the shared Volley queue. The response body goes to
 * parseJSONResponse, which updates Utils.balance and both action bars, then turns the body into a
 * PaytmItem with Gson and hands its content list to PaytmAdapter. The adapter renders each entry
 * as HTML-styled text chosen from the entry's status string.
 */
package com.altador.paytm;

import android.app.Dialog;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.SwipeRefreshLayout;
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
import com.altador.MainActivity;
import com.altador.R;
import com.altador.Utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class PaytmHistoryFragment extends Fragment {

    /**
     * Holds the last parsed response. It starts empty so that content is a non-null list before
     * any load, and each parse replaces the whole object.
     */
    private PaytmItem paytmItem = new PaytmItem();
    private ListView listView;
    /**
     * Empty-state panel: hidden at creation, then shown when a response has no usable entries or
     * fails to parse.
     */
    LinearLayout layoutNoItemFound;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View rootView = inflater.inflate(R.layout.fragment_paytm_history, container, false);

        TextView txtNoItemFound = (TextView)rootView.findViewById(R.id.txtNoItemFound);
        txtNoItemFound.setTypeface(Utils.font, Typeface.NORMAL);

        ImageView imageViewNoItemFound = (ImageView)rootView.findViewById(R.id.imageViewNoItemFound);
        // Sizes the empty-state image as a square a third of the screen width; for example, 1080
        // px gives 360 by 360.
        imageViewNoItemFound.getLayoutParams().width = Utils.screenWidth / 3;
        imageViewNoItemFound.getLayoutParams().height = Utils.screenWidth / 3;

        layoutNoItemFound = (LinearLayout)rootView.findViewById(R.id.layoutNoItemFound);
        layoutNoItemFound.setVisibility(View.GONE);

        this.initAds(rootView);
        this.listView = (ListView)rootView.findViewById(R.id.listView);

        final SwipeRefreshLayout swipeRefreshLayout = (SwipeRefreshLayout)rootView.findViewById(R.id.swipe_refresh_layout);
        // The refresh spinner is switched off here and again in onRefresh, so the progress dialog
        // from getPaytmHistory is the only loading indicator.
        swipeRefreshLayout.setRefreshing(false);
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                swipeRefreshLayout.setRefreshing(false);
                // A refresh repeats the same request. Without a network it only shows a dialog and
                // leaves the current list as it is.
                if(Utils.isNetworkAvailable(getActivity())){
                    getPaytmHistory(APIConstant.API_PAYTM_HISTORY);
                }else{
                    Utils.showDialog(getActivity(), Utils.internetErrorTitle, Utils.internetErrorMessage);
                }
            }
        });

        // The first load runs on every view creation, so recreating the fragment's view fetches
        // the history again.
        if(Utils.isNetworkAvailable(getActivity())){
            this.getPaytmHistory(APIConstant.API_PAYTM_HISTORY);

        }else{
            Utils.showDialog(getActivity(), Utils.internetErrorTitle, Utils.internetErrorMessage);

        }

        return rootView;
    }

    /**
     * Shows the overlay image only when Utils.isAdsClickable is false; INVISIBLE keeps its space
     * in the layout. It then passes the ad container to Utils.ShowAds.
     */
    private void initAds(View rootView){

        ImageView imageView = (ImageView)rootView.findViewById(R.id.imageView);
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
        LinearLayout adView = (LinearLayout)rootView.findViewById(R.id.adView);
        Utils.ShowAds(adView, getActivity(), 0);
    }


    /**
     * Wraps the current content list in a new adapter each time. The adapter keeps a reference to
     * that list, so after paytmItem is replaced this must be called again for the new entries to
     * show.
     */
    private void setAdapter(){
        PaytmAdapter paykwikAdapter = new PaytmAdapter(this.paytmItem.content);
        listView.setAdapter(paykwikAdapter);
    }

    /**
     * Reads the body twice. As a JSONObject it supplies status, balance and message; through Gson
     * it supplies the list. Any exception lands in the catch below, which shows the empty panel
     * and a generic error dialog. Examples are malformed JSON, or a non-empty list with a null
     * status.
     */
    private void parseJSONResponse(String jsonResp) {
        try {
            JSONObject responseObj = new JSONObject(jsonResp);
            if (responseObj.has("status")) {
                if(responseObj.getString("status").equals("success")){
                    // Keeps the old balance when the key is absent. Both action bars are refreshed
                    // whenever status is "success", even if the balance did not change.
                    Utils.balance = responseObj.has("balance") ? responseObj.getString("balance") : Utils.balance;
                    MainActivity.setActionBarBalance();
                    PaytmActivity.setActionBarBalance();
                }
            }

            Gson gson = new Gson();
            // Gson matches JSON keys to PaytmItem's field names. This replaces the object set up
            // at field initialisation.
            paytmItem = gson.fromJson(jsonResp, PaytmItem.class);
            // The list is shown only when status is "success" and there is at least one entry. A
            // success response with an empty content array goes to the else branch and shows the
            // empty panel. The size test comes before status.equals, so an empty list skips the
            // status check entirely.
            if (this.paytmItem != null && this.paytmItem.content.size() > 0 && this.paytmItem.status.equals("success")) {
                setAdapter();
                if(paytmItem.content.size() <= 0){
                    layoutNoItemFound.setVisibility(View.VISIBLE);
                }else{
                    layoutNoItemFound.setVisibility(View.GONE);
                }
                // A server message, when present, is shown in a dialog on both the list path and
                // the empty path.
                if (responseObj.has("message")) {
                    Utils.showDialog(getActivity(), "Response", responseObj.getString("message"));
                }
            } else {
                layoutNoItemFound.setVisibility(View.VISIBLE);
                if (responseObj.has("message")) {
                    Utils.showDialog(getActivity(), "Response", responseObj.getString("message"));
                }
            }
        } catch (Exception e) {
            // Any parse failure hides the list's meaning behind the empty panel and reports only
            // the generic error text; the stack trace goes to the log.
            layoutNoItemFound.setVisibility(View.VISIBLE);
            e.printStackTrace();
            Utils.showDialog(getActivity(), Utils.exceptionErrorTitle, Utils.exceptionErrorMessage);

        }
    }


    /**
     * Posts one request per call; nothing stops overlapping calls, each of which opens its own
     * dialog. The dialog is dismissed in whichever callback Volley delivers, after the attachment
     * check.
     */
    private void getPaytmHistory(final String apiPath) {

        // Full-screen translucent dialog with no title. Its background is cleared to transparent
        // below, so only the custom progress layout is visible.
        final Dialog progressDialog = new Dialog(getActivity(), android.R.style.Theme_Translucent);
        progressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        progressDialog.setContentView(R.layout.custom_progress_dialog);
        // Whether back-press can close the dialog comes from the shared Utils flag.
        progressDialog.setCancelable(Utils.isDialogCancelable);
        if(progressDialog.getWindow() != null){
            progressDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
        progressDialog.show();
        TextView txtPleaseWait = (TextView)progressDialog.findViewById(R.id.txtPleaseWait);
        txtPleaseWait.setTypeface(Utils.font, Typeface.BOLD);

        StringRequest strReq = new StringRequest(Request.Method.POST, apiPath,  new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    // Returns at once if the fragment has been detached, because getActivity() and
                    // the views used by parseJSONResponse would no longer be usable.
                    if (!isAdded()) return;
                    progressDialog.dismiss();
                    parseJSONResponse(response);
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    // The same attachment guard applies on failure. A network or HTTP error shows
                    // only the generic error dialog and leaves the list unchanged.
                    if (!isAdded()) return;
                    progressDialog.dismiss();
                    Utils.showDialog(getActivity(), Utils.exceptionErrorTitle, Utils.exceptionErrorMessage);
                }
            }
        ){
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                params.put("user_id", Utils.userId);
                return params;
            }

            @Override
            public String getBodyContentType() {
                // Declares the body as URL-encoded form data in UTF-8, the format Volley produces
                // from getParams.
                return "application/x-www-form-urlencoded; charset=UTF-8";
            }
        };

        // Uses the queue shared through Utils rather than creating a new queue per request.
        RequestQueue queue = Utils.getRequestQueue(getActivity());
        queue.add(strReq);

    }



    /**
     * Reads directly from the list it was given, with no copy. getItemId returns the position, so
     * ids are only stable while the list is unchanged.
     */
    private class PaytmAdapter extends BaseAdapter {
        private ArrayList<PaytmItem.Content> dataArrayList;

        PaytmAdapter(ArrayList<PaytmItem.Content> innerContents){
            dataArrayList = innerContents;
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
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            ViewHolder viewHolder;

            // Finds each TextView and sets its font only once per inflated row. Recycled rows get
            // their holder back from the view's tag.
            if (convertView == null) {
                convertView = getActivity().getLayoutInflater().inflate(R.layout.list_item_paytm_history, parent, false);
                viewHolder = new ViewHolder();

                viewHolder.txtHeader = (TextView)convertView.findViewById(R.id.txtHeader);
                viewHolder.txtHeader.setTypeface(Utils.font, Typeface.BOLD);
                viewHolder.txtChargeAmount = (TextView)convertView.findViewById(R.id.txtChargeAmount);
                viewHolder.txtChargeAmount.setTypeface(Utils.font, Typeface.BOLD);
                viewHolder.txtAmount = (TextView)convertView.findViewById(R.id.txtAmount);
                viewHolder.txtAmount.setTypeface(Utils.font, Typeface.BOLD);
                viewHolder.txtStatus = (TextView)convertView.findViewById(R.id.txtStatus);
                viewHolder.txtStatus.setTypeface(Utils.font, Typeface.BOLD);
                viewHolder.txtCharge = (TextView)convertView.findViewById(R.id.txtCharge);
                viewHolder.txtCharge.setTypeface(Utils.font, Typeface.BOLD);
                viewHolder.txtDate = (TextView)convertView.findViewById(R.id.txtDate);
                viewHolder.txtDate.setTypeface(Utils.font, Typeface.BOLD);
                viewHolder.txtTransactionID = (TextView)convertView.findViewById(R.id.txtTransactionID);
                viewHolder.txtTransactionID.setTypeface(Utils.font, Typeface.BOLD);
                viewHolder.txtFinalAmount = (TextView)convertView.findViewById(R.id.txtFinalAmount);
                viewHolder.txtFinalAmount.setTypeface(Utils.font, Typeface.BOLD);
                viewHolder.txtType = (TextView)convertView.findViewById(R.id.txtType);
                viewHolder.txtType.setTypeface(Utils.font, Typeface.BOLD);

                convertView.setTag(viewHolder);

            } else {
                viewHolder = (ViewHolder)convertView.getTag();
            }

            // Hidden by default because rows are recycled: a row that showed the final amount
            // could otherwise keep it when reused for a pending or failed entry.
            viewHolder.txtFinalAmount.setVisibility(View.GONE);

            String status = "", message = "";
            // Matches the lowercased status by substring, in this order, and the first match wins.
            // For example, "PENDING" becomes "pending" and takes the second branch. If nothing
            // matches, both strings stay empty and the status and header views are blank.
            if(dataArrayList.get(position).status.toLowerCase().contains("successful")){
                status = "Your Transaction is <font color='"+ContextCompat.getColor(getActivity(), R.color.colorGreen)+"'>Successful</font>";
                message = "Your Request for transfer <font color='"+ContextCompat.getColor(getActivity(), R.color.colorBlack)+"'> "+dataArrayList.get(position).point+"</font> points to<br><font color='#052C72'>Pay</font><font color='#01BAF2'>tm</font> with mobile number <font color='"+ContextCompat.getColor(getActivity(), R.color.colorBlack)+"'> "+dataArrayList.get(position).account_id+"</font>";
                // The final amount is shown only for successful and approved entries.
                viewHolder.txtFinalAmount.setVisibility(View.VISIBLE);

            }else if(dataArrayList.get(position).status.toLowerCase().contains("pending")){
                status = "Your Transaction is <font color='"+ContextCompat.getColor(getActivity(), R.color.colorYellow)+"'>Pending</font>";
                message = "Your Request for transfer <font color='"+ContextCompat.getColor(getActivity(), R.color.colorBlack)+"'> "+dataArrayList.get(position).point+"</font> points to<br><font color='#052C72'>Pay</font><font color='#01BAF2'>tm</font> with mobile number <font color='"+ContextCompat.getColor(getActivity(), R.color.colorBlack)+"'> "+dataArrayList.get(position).account_id+"</font>";

            }else if(dataArrayList.get(position).status.toLowerCase().contains("approved")){
                status = "Your Transaction is <font color='"+ContextCompat.getColor(getActivity(), R.color.colorGreen)+"'>Approved</font>";
                message = "Your Request for transfer <font color='"+ContextCompat.getColor(getActivity(), R.color.colorBlack)+"'> "+dataArrayList.get(position).point+"</font> points to<br><font color='#052C72'>Pay</font><font color='#01BAF2'>tm</font> with mobile number <font color='"+ContextCompat.getColor(getActivity(), R.color.colorBlack)+"'> "+dataArrayList.get(position).account_id+"</font>";
                viewHolder.txtFinalAmount.setVisibility(View.VISIBLE);

            }else if(dataArrayList.get(position).status.toLowerCase().contains("inprogress")){
                status = "Your Transaction is <font color='"+ContextCompat.getColor(getActivity(), R.color.colorYellow)+"'>inProgress</font>";
                message = "Your Request for transfer <font color='"+ContextCompat.getColor(getActivity(), R.color.colorBlack)+"'> "+dataArrayList.get(position).point+"</font> points to<br><font color='#052C72'>Pay</font><font color='#01BAF2'>tm</font> with mobile number <font color='"+ContextCompat.getColor(getActivity(), R.color.colorBlack)+"'> "+dataArrayList.get(position).account_id+"</font>";

            }else if(dataArrayList.get(position).status.toLowerCase().contains("reject")){
                status = "Your Transaction is <font color='"+ContextCompat.getColor(getActivity(), R.color.colorRed)+"'>Rejected</font>";
                message = "Your Request for transfer <font color='"+ContextCompat.getColor(getActivity(), R.color.colorBlack)+"'> "+dataArrayList.get(position).point+"</font> points to<br><font color='#052C72'>Pay</font><font color='#01BAF2'>tm</font> with mobile number <font color='"+ContextCompat.getColor(getActivity(), R.color.colorBlack)+"'> "+dataArrayList.get(position).account_id+"</font>";

            }else if(dataArrayList.get(position).status.toLowerCase().contains("fail")){
                status = "Your Transaction is <font color='"+ContextCompat.getColor(getActivity(), R.color.colorRed)+"'>Failed</font>";
                message = "Your Request for transfer <font color='"+ContextCompat.getColor(getActivity(), R.color.colorBlack)+"'> "+dataArrayList.get(position).point+"</font> points to<br><font color='#052C72'>Pay</font><font color='#01BAF2'>tm</font> with mobile number <font color='"+ContextCompat.getColor(getActivity(), R.color.colorBlack)+"'> "+dataArrayList.get(position).account_id+"</font>";

            }
            viewHolder.txtStatus.setText(Utils.fromHtml(status));
            viewHolder.txtHeader.setText(Utils.fromHtml(message));

            // A charge_type of exactly "percentage" shows the charge with a % sign. Any other
            // value, such as "flat", shows it followed by Rupees.
            if(dataArrayList.get(position).charge_type.equals("percentage")){
                String charges = "Transaction Charges are <font color='"+ContextCompat.getColor(getActivity(), R.color.colorBlack)+"'>"+dataArrayList.get(position).charge+"%</font>";
                viewHolder.txtCharge.setText(Utils.fromHtml(charges));
            }else{
                String charges = "Transaction Charges are <font color='"+ContextCompat.getColor(getActivity(), R.color.colorBlack)+"'>"+dataArrayList.get(position).charge+"</font> Rupees";
                viewHolder.txtCharge.setText(Utils.fromHtml(charges));
            }

            // Each field is a fixed label plus the server's raw string in a coloured font tag; no
            // number formatting is applied.
            String amount = "Amount <font color='"+ContextCompat.getColor(getActivity(), R.color.colorBlack)+"'>"+dataArrayList.get(position).amount+"</font>";
            String chargeAmount = "Charge Amount <font color='"+ContextCompat.getColor(getActivity(), R.color.colorBlack)+"'>"+dataArrayList.get(position).charge_amount+"</font>";
            String transactionID = "Transaction ID <font color='"+ContextCompat.getColor(getActivity(), R.color.colorBlack)+"'>"+dataArrayList.get(position).transaction_id+"</font>";
            String date = "Transaction Date <font color='"+ContextCompat.getColor(getActivity(), R.color.colorBlack)+"'>"+dataArrayList.get(position).request_date+"</font>";

            viewHolder.txtAmount.setText(Utils.fromHtml(amount));
            viewHolder.txtChargeAmount.setText(Utils.fromHtml(chargeAmount));
            viewHolder.txtTransactionID.setText(Utils.fromHtml(transactionID));
            viewHolder.txtDate.setText(Utils.fromHtml(date));

            // The text is set for every row, but whether it is seen depends on the visibility
            // chosen above.
            String finalAmount = "Final Amount is <font color='"+ContextCompat.getColor(getActivity(), R.color.colorBlack)+"'>"+dataArrayList.get(position).final_amount+"</font> (Active Member <font color='"+ContextCompat.getColor(getActivity(), R.color.colorBlack)+"'>"+dataArrayList.get(position).active_percentage+"%</font>)";
            viewHolder.txtFinalAmount.setText(Utils.fromHtml(finalAmount));
            // Set as plain text, not through fromHtml, so any markup in type would appear
            // literally.
            viewHolder.txtType.setText("Type: "+dataArrayList.get(position).type+" points");

            return convertView;
        }
    }

    /**
     * Holds the nine TextViews of one row and is stored as that row's tag, so getView can reuse
     * them.
     */
    private class ViewHolder {
        private TextView txtHeader, txtChargeAmount, txtAmount, txtStatus, txtCharge, txtDate , txtTransactionID , txtFinalAmount , txtType;
    }

}
