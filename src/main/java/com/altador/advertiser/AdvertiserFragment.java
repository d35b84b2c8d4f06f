/*
 * Shows the advertiser's image above the shared ad strip. A tap opens the ad link in whichever app
 * handles it, then posts the user id to the advertise endpoint and shows any server message in a
 * dialog. The tap path runs through onClick, setAdvertise, and then parseJSONResponse on the
 * Volley reply. A wait dialog covers the request, and either Volley listener dismisses it. The
 * root view holds focus so it can catch BACK, which puts a new WalletFragment into the activity's
 * body container.
 */
package com.altador.advertiser;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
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
import com.altador.wallet.WalletFragment;
import com.squareup.picasso.Picasso;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The "Advertiser" section: the advertiser's image Utils.AdsPath. A tap opens Utils.AdsLink and
 * reports the tap to the server. Back returns to the wallet.
 */
public class AdvertiserFragment extends Fragment {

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
        View rootView = inflater.inflate(R.layout.fragment_advertiser, container, false);

        initAds(rootView);

        ImageView imageViewAdvertiser = (ImageView) rootView.findViewById(R.id.imageViewAdvertiser);
        // The load is wrapped so that a throw while building the Picasso request is only logged,
        // and the screen still opens.
        try {
            Picasso.with(getActivity()).load(Utils.AdsPath).error(R.drawable.ic_no_image).placeholder(R.drawable.ic_loading).into(imageViewAdvertiser);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        imageViewAdvertiser.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opening the link and reporting the tap are independent. If no app can handle the
                // URI or the link cannot be parsed, the exception is logged and the report is
                // still attempted.
                try {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(Utils.AdsLink)));
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
                // The report needs a network. Offline, the internet dialog is shown, but the link
                // has already been opened above.
                if (Utils.isNetworkAvailable(getActivity())) {
                    setAdvertise(APIConstant.API_ADVERTISE);
                } else {
                    Utils.showDialog(getActivity(), Utils.internetErrorTitle, Utils.internetErrorMessage);
                }
            }
        });

        // The root view must be focusable in touch mode and hold focus, or its key listener never
        // receives the BACK key.
        rootView.setFocusableInTouchMode(true);
        rootView.requestFocus();
        rootView.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Acting only on ACTION_UP handles each press once rather than on both down and
                // up. Returning false leaves the event unconsumed.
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
        // commit schedules the swap rather than running it at once, so the title and selection
        // below change before the wallet view replaces this one.
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        fragmentTransaction.replace(R.id.container_body, fragment);
        fragmentTransaction.commit();
        MainActivity.setActionbarTitle(getString(R.string.nav_item_wallet));
        MainActivity.selectedItem = -1;
    }

    private void parseJSONResponse(String responseString) {
        try {
            JSONObject responseObj = new JSONObject(responseString);
            // Only "message" is read, whatever the status. A reply without one shows nothing, and
            // text that is not JSON shows the generic error dialog.
            if (responseObj.has("message")) {
                Utils.showDialog(getActivity(), "Response", responseObj.getString("message"));
            }
        } catch (JSONException e) {
            e.printStackTrace();
            Utils.showDialog(getActivity(), Utils.exceptionErrorTitle, Utils.exceptionErrorMessage);
        }
    }

    private void setAdvertise(String apiPath) {
        final Dialog progressDialog = new Dialog(getActivity(), android.R.style.Theme_Translucent);
        progressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        progressDialog.setContentView(R.layout.custom_progress_dialog);
        // Whether BACK can dismiss the wait dialog comes from Utils.isDialogCancelable. Both
        // Volley listeners dismiss it either way.
        progressDialog.setCancelable(Utils.isDialogCancelable);
        if (progressDialog.getWindow() != null) {
            progressDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
        progressDialog.show();

        TextView txtPleaseWait = (TextView) progressDialog.findViewById(R.id.txtPleaseWait);
        txtPleaseWait.setTypeface(Utils.font, Typeface.BOLD);

        // Volley delivers both listeners on the main thread, so they can touch the dialog and show
        // dialogs directly.
        StringRequest strReq = new StringRequest(Request.Method.POST, apiPath, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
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
                // The body is just user_id, form-encoded to match getBodyContentType below.
                Map<String, String> params = new HashMap<>();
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
}
