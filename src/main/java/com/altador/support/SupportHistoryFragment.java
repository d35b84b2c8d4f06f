/*
 * Loads and shows the current user's support history. onCreateView builds the screen and, when the
 * network is available, calls getHistory, which shows a progress dialog and posts the user id
 * through the shared Volley queue. The response goes to parseJSONResponse, which replaces
 * supportItem and either attaches a new HistoryAdapter over its content list or shows the
 * empty-state layout. Swipe-to-refresh repeats the same fetch, and HistoryAdapter opens
 * SupportAnswerActivity with a row's fields when it is tapped.
 */
package com.altador.support;

import android.app.Dialog;
import android.content.Intent;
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
import com.altador.R;
import com.altador.Utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

@SuppressWarnings("deprecation")
public class SupportHistoryFragment extends Fragment {

    /**
     * Gets a fresh HistoryAdapter after each successful, non-empty parse; a later empty or failed
     * parse does not clear the old adapter.
     */
    private ListView listView;
    LinearLayout layoutNoItemFound;
    /**
     * Starts as an empty item so content is never null before the first response; each parse
     * replaces it wholesale and may leave it null, which parseJSONResponse checks.
     */
    private SupportItem supportItem = new SupportItem();

    /**
     * Hides the image when Utils.isAdsClickable is true and shows it otherwise, then hands the
     * adView container to Utils.ShowAds.
     */
    private void initAds(View rootView) {
        ImageView imageView = (ImageView) rootView.findViewById(R.id.imageView);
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

        LinearLayout adView = (LinearLayout) rootView.findViewById(R.id.adView);
        Utils.ShowAds(adView, getActivity(), 0);
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_support_history, container, false);

        initAds(rootView);

        TextView txtNoItemFound = (TextView) rootView.findViewById(R.id.txtNoItemFound);
        txtNoItemFound.setTypeface(Utils.font, Typeface.NORMAL);

        ImageView imageViewNoItemFound = (ImageView) rootView.findViewById(R.id.imageViewNoItemFound);
        // Sizes the empty-state icon as a square one third of the screen width, using integer
        // division; for example, a 1080 px wide screen gives 360 x 360.
        imageViewNoItemFound.getLayoutParams().width = Utils.screenWidth / 3;
        imageViewNoItemFound.getLayoutParams().height = Utils.screenWidth / 3;

        layoutNoItemFound = (LinearLayout) rootView.findViewById(R.id.layoutNoItemFound);
        // Stays hidden until a parse decides, so the empty state does not appear while the first
        // request is still loading.
        layoutNoItemFound.setVisibility(View.GONE);

        listView = (ListView) rootView.findViewById(R.id.listView);

        final SwipeRefreshLayout swipeRefreshLayout =
                (SwipeRefreshLayout) rootView.findViewById(R.id.swipe_refresh_layout);
        swipeRefreshLayout.setRefreshing(false);
        swipeRefreshLayout.setOnRefreshListener(
                new SwipeRefreshLayout.OnRefreshListener() {
                    @Override
                    public void onRefresh() {
                        // The swipe spinner is cleared at once because getHistory shows its own
                        // progress dialog.
                        swipeRefreshLayout.setRefreshing(false);

                        if (Utils.isNetworkAvailable(getActivity())) {
                            getHistory(APIConstant.API_SUPPORT_HISTORY);
                        } else {
                            Utils.showDialog(getActivity(), Utils.internetErrorTitle, Utils.internetErrorMessage);
                        }
                    }
                }
        );

        // This is the initial load; without a network only the error dialog appears, and the list
        // stays empty until a refresh succeeds.
        if (Utils.isNetworkAvailable(getActivity())) {
            getHistory(APIConstant.API_SUPPORT_HISTORY);
        } else {
            Utils.showDialog(getActivity(), Utils.internetErrorTitle, Utils.internetErrorMessage);
        }

        return rootView;
    }

    private void setAdapter() {
        // The adapter wraps the content list of the current parse result, so each successful
        // refresh builds a new adapter.
        HistoryAdapter paykwikAdapter = new HistoryAdapter(supportItem.content);
        listView.setAdapter(paykwikAdapter);
    }

    /**
     * Runs on the main thread from the Volley success callback, after the progress dialog has been
     * dismissed.
     */
    private void parseJSONResponse(String jsonResp) {
        try {
            Gson gson = new Gson();
            supportItem = gson.fromJson(jsonResp, SupportItem.class);
            // The null check comes first. A content list that is null, or a status that is null,
            // throws and falls into the catch. A "success" status with zero entries, or any other
            // status value, shows the empty state instead.
            if (supportItem != null && supportItem.content.size() > 0 && supportItem.status.equals("success")) {
                setAdapter();
                layoutNoItemFound.setVisibility(View.GONE);
            } else {
                layoutNoItemFound.setVisibility(View.VISIBLE);
            }
        } catch (Exception e) {
            // Any failure here, such as malformed JSON, also shows the empty state along with the
            // generic error dialog.
            layoutNoItemFound.setVisibility(View.VISIBLE);
            e.printStackTrace();
            Utils.showDialog(getActivity(), Utils.exceptionErrorTitle, Utils.exceptionErrorMessage);
        }
    }

    private void getHistory(final String apiPath) {
        // A full-screen translucent dialog with a transparent window background is used as the
        // loading overlay; whether it can be cancelled follows Utils.isDialogCancelable.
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

        StringRequest strReq = new StringRequest(Request.Method.POST,
                apiPath, new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
                // If the fragment is no longer attached, getActivity() would be null, so the
                // callback returns before touching any views.
                if (!isAdded()) return;
                // The dialog is dismissed before parsing so that any error dialog raised by the
                // parse is not covered by the overlay.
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

            /**
             * Form parameters sent with the request
             */
            @Override
            protected Map<String, String> getParams() {
                // The POST body holds a single form field, user_id, taken from Utils.userId.
                Map<String, String> params = new HashMap<String, String>();
                params.put("user_id", Utils.userId);

                return params;
            }

            @Override
            public String getBodyContentType() {
                // Declares form encoding to match the map that getParams returns.
                return "application/x-www-form-urlencoded; charset=UTF-8";
            }
        };

        // Adding request to request queue
        RequestQueue queue = Utils.getRequestQueue(getActivity());
        // The request runs asynchronously, and the listeners above fire later on the main thread.
        queue.add(strReq);
    }

    /**
     * Binds each support entry to a row and opens its detail screen when the row is tapped.
     */
    private class HistoryAdapter extends BaseAdapter {

        private ArrayList<SupportItem.Content> dataArrayList = new ArrayList<>();

        HistoryAdapter(ArrayList<SupportItem.Content> dataArrayList) {
            // Keeps a reference to the list that was passed in, not a copy, replacing the empty
            // list set by the field initializer.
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
            // The position doubles as the row id, since entries carry no numeric id.
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            // Views are inflated and looked up only when convertView is null; recycled rows reuse
            // the ViewHolder stored in the tag.
            ViewHolder viewHolder;

            if (convertView == null) {
                convertView = getActivity().getLayoutInflater().inflate(R.layout.list_item_support_history, parent, false);
                viewHolder = new ViewHolder();

                viewHolder.linearLayout = (LinearLayout) convertView.findViewById(R.id.linearLayout);

                viewHolder.txtQuestion = (TextView) convertView.findViewById(R.id.txtQuestion);
                viewHolder.txtQuestion.setTypeface(Utils.font, Typeface.BOLD);

                viewHolder.txtAnswer = (TextView) convertView.findViewById(R.id.txtAnswer);
                viewHolder.txtAnswer.setTypeface(Utils.font, Typeface.NORMAL);

                viewHolder.txtStatus = (TextView) convertView.findViewById(R.id.txtStatus);
                viewHolder.txtStatus.setTypeface(Utils.font, Typeface.NORMAL);

                viewHolder.txtDate = (TextView) convertView.findViewById(R.id.txtDate);
                viewHolder.txtDate.setTypeface(Utils.font, Typeface.NORMAL);

                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }

            String message;
            String date;
            // Only a status of "pending", matched case-insensitively, counts as pending. Every
            // other value is shown as Solved with the solve date. A null status would throw here.
            if (dataArrayList.get(position).status.toLowerCase().equals("pending")) {
                // The colour is inserted as the decimal string of the colour int that
                // ContextCompat.getColor resolves, and the markup is then rendered by
                // Utils.fromHtml.
                message =
                        "Your query is <font color='" +
                                ContextCompat.getColor(getActivity(), R.color.colorYellow) + "'><b> Pending</b></font>";

                date =
                        "Query Date <font color='" +
                                ContextCompat.getColor(getActivity(), R.color.colorYellow) + "'><b> " + dataArrayList.get(position).question_date + "</b></font>";

                // Rows are recycled, so this branch must hide the answer and the other branch must
                // set it visible again; otherwise a reused row could keep the wrong visibility.
                viewHolder.txtAnswer.setVisibility(View.GONE);
            } else {
                message =
                        "Your query is <font color='" +
                                ContextCompat.getColor(getActivity(), R.color.colorGreen) + "'><b> Solved</b></font>";

                date =
                        "Query Date <font color='" +
                                ContextCompat.getColor(getActivity(), R.color.colorYellow) + "'><b> " + dataArrayList.get(position).question_date + "</b></font>" +
                                "<br>Solve Date <font color='" +
                                ContextCompat.getColor(getActivity(), R.color.colorYellow) + "'><b> " + dataArrayList.get(position).answer_date + "</b></font>";

                viewHolder.txtAnswer.setVisibility(View.VISIBLE);
            }
            viewHolder.txtStatus.setText(Utils.fromHtml(message));
            viewHolder.txtDate.setText(Utils.fromHtml(date));

            // The question and answer text is appended after a bold label without escaping, so any
            // markup in them is interpreted by fromHtml as well.
            String question =
                    "<font color='" +
                            ContextCompat.getColor(getActivity(), R.color.colorBlack) + "'>" +
                            "<b>Question </b></font>" + dataArrayList.get(position).question;
            viewHolder.txtQuestion.setText(Utils.fromHtml(question));

            String answer =
                    "<font color='" +
                            ContextCompat.getColor(getActivity(), R.color.colorBlack) + "'>" +
                            "<b>Answer </b></font>" + dataArrayList.get(position).answer;
            viewHolder.txtAnswer.setText(Utils.fromHtml(answer));

            // The listener is set again on every bind so that a recycled row opens the entry at
            // its current position.
            viewHolder.linearLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Passes all six entry fields as string extras under the same keys as the
                    // field names.
                    Intent intent = new Intent(getActivity(), SupportAnswerActivity.class);
                    intent.putExtra("question", dataArrayList.get(position).question);
                    intent.putExtra("ticket_no", dataArrayList.get(position).ticket_no);
                    intent.putExtra("answer", dataArrayList.get(position).answer);
                    intent.putExtra("status", dataArrayList.get(position).status);
                    intent.putExtra("question_date", dataArrayList.get(position).question_date);
                    intent.putExtra("answer_date", dataArrayList.get(position).answer_date);
                    startActivity(intent);
                }
            });

            return convertView;
        }

        /**
         * Caches the row's views so that getView avoids repeating findViewById on recycled rows.
         */
        private class ViewHolder {
            private LinearLayout linearLayout;
            private TextView txtQuestion;
            private TextView txtAnswer;
            private TextView txtStatus;
            private TextView txtDate;
        }
    }
}
