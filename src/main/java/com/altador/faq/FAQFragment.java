/*
 * Loads the FAQ list from the server when the view is created and shows it through FAQAdapter, one
 * two-line row per entry. getFAQ posts the user id behind a wait dialog. parseJSONResponse maps
 * the reply with Gson into FAQItem and fills listView, or falls back to showing the server's
 * message. Offline, nothing is requested and the internet dialog shows instead, so the list stays
 * empty. The root view holds focus so it can catch BACK, which puts a new WalletFragment into the
 * activity's body container.
 */
package com.altador.faq;

import android.app.Dialog;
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
import com.altador.wallet.WalletFragment;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * The "Help" section: each FAQ title with its answer below it. Back returns to the wallet.
 */
public class FAQFragment extends Fragment {

    /**
     * Kept as a field because the adapter is set from the network reply, after onCreateView has
     * returned.
     */
    private ListView listView;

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

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_faq, container, false);

        initAds(rootView);

        // Looked up before the request starts, so the reply always finds the list assigned.
        listView = (ListView) rootView.findViewById(R.id.listView);

        // The list is requested on each view creation, so coming back to this section asks the
        // server again.
        if (Utils.isNetworkAvailable(getActivity())) {
            getFAQ(APIConstant.API_FAQ);
        } else {
            Utils.showDialog(getActivity(), Utils.internetErrorTitle, Utils.internetErrorMessage);
        }

        // Without focus in touch mode, the key listener below would never receive BACK.
        rootView.setFocusableInTouchMode(true);
        rootView.requestFocus();
        rootView.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Only key-up is handled, so one press swaps once. Returning false leaves the
                // event unconsumed.
                if (event.getAction() == KeyEvent.ACTION_UP && keyCode == KeyEvent.KEYCODE_BACK) {
                    onBackPressed();
                }
                return false;
            }
        });

        return rootView;
    }

    private void onBackPressed() {
        Fragment fragment = new WalletFragment();
        FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        // Replacing with a fresh WalletFragment, rather than popping the back stack, rebuilds the
        // wallet each time.
        fragmentTransaction.replace(R.id.container_body, fragment);
        fragmentTransaction.commit();
        MainActivity.setActionbarTitle(getString(R.string.nav_item_wallet));
        MainActivity.selectedItem = -1;
    }

    private void parseJSONResponse(String jsonResp) {
        try {
            // Gson throws on malformed text. That, and a reply that has content but no status
            // (status.equals on null), both land in the catch below and show the generic error
            // dialog.
            FAQItem faqItem = new Gson().fromJson(jsonResp, FAQItem.class);
            if (faqItem != null && faqItem.content != null && faqItem.status.equals("success")) {
                listView.setAdapter(new FAQAdapter(faqItem.content));
            } else {
                // Reached when the reply has no content list or a status other than "success". The
                // text is parsed again as a plain object only to read "message", and without one
                // nothing is shown.
                JSONObject responseObj = new JSONObject(jsonResp);
                if (responseObj.has("message")) {
                    Utils.showDialog(getActivity(), "Response", responseObj.getString("message"));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            Utils.showDialog(getActivity(), Utils.exceptionErrorTitle, Utils.exceptionErrorMessage);
        }
    }

    private void getFAQ(String apiPath) {
        final Dialog progressDialog = new Dialog(getActivity(), android.R.style.Theme_Translucent);
        progressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        progressDialog.setContentView(R.layout.custom_progress_dialog);
        // Whether BACK can dismiss the wait dialog comes from Utils.isDialogCancelable.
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
                // Dismissed on either outcome before any other dialog can be shown.
                progressDialog.dismiss();
                parseJSONResponse(response);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                progressDialog.dismiss();
                Utils.showDialog(getActivity(), Utils.exceptionErrorTitle, Utils.exceptionErrorMessage);
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                // Only the user id is posted, form-encoded to match getBodyContentType.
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
     * One row per FAQ: the title in bold over its answer.
     */
    private class FAQAdapter extends BaseAdapter {

        /**
         * Holds the list Gson built. The adapter reads it by position and never changes it.
         */
        private ArrayList<FAQItem.Content> dataArrayList;

        FAQAdapter(ArrayList<FAQItem.Content> dataArrayList) {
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
            // The position doubles as the id, so ids stay stable only while the list is unchanged.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // The ListView reuses rows, so every call sets both texts and typefaces, not just on
            // inflation.
            if (convertView == null) {
                convertView = getActivity().getLayoutInflater().inflate(android.R.layout.simple_list_item_2, parent, false);
            }
            // The platform layout simple_list_item_2 supplies both TextViews under the android.R
            // ids text1 and text2.
            TextView txtTitle = (TextView) convertView.findViewById(android.R.id.text1);
            txtTitle.setTypeface(Utils.font, Typeface.BOLD);
            txtTitle.setText(dataArrayList.get(position).title);

            TextView txtAnswer = (TextView) convertView.findViewById(android.R.id.text2);
            txtAnswer.setTypeface(Utils.font, Typeface.NORMAL);
            txtAnswer.setText(dataArrayList.get(position).answer);
            return convertView;
        }
    }
}
