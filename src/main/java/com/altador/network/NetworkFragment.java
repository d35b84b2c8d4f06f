/*
 * Loads the signed-in user's own network from the server and shows it as a list, with an
 * empty-state panel when there is nothing to show. onCreateView builds the views, then posts
 * Utils.userId to API_NETWORK right away and again on each pull-to-refresh, provided a connection
 * is available. Volley delivers the reply on the main thread to parseJSONResponse. That method
 * binds a NetworkListAdapter, writes the total into the activity's shared txtTotalUser view, and
 * toggles layoutNoItemFound. The back key replaces this screen with WalletFragment instead of
 * popping the back stack.
 */
package com.altador.network;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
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
import com.google.gson.Gson;
import com.altador.APIConstant;
import com.altador.MainActivity;
import com.altador.R;
import com.altador.Utils;
import com.altador.wallet.WalletFragment;

import java.util.HashMap;
import java.util.Map;

public class NetworkFragment extends Fragment {
    /**
     * Kept as a field because parseJSONResponse sets its adapter after onCreateView has returned.
     */
    private RecyclerView networkListView;
    private MainActivity mainActivity;
    /**
     * Both the success path and the error paths show or hide this panel when a reply arrives.
     */
    private LinearLayout layoutNoItemFound;

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Throws ClassCastException if the host is any activity other than MainActivity. The
        // adapter built later needs this typed reference.
        mainActivity = (MainActivity) context;
    }

    // Sets up the banner advertisement
    private void initAds(View rootView) {
        ImageView imageView = (ImageView) rootView.findViewById(R.id.imageView);
        if (Utils.isAdsClickable) {
            imageView.setVisibility(View.INVISIBLE);
        } else {
            imageView.setVisibility(View.VISIBLE);
        }
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
            }
        });

        FloatingActionButton fab = (FloatingActionButton) rootView.findViewById(R.id.fab);
        fab.setVisibility(View.GONE);
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
            }
        });
        LinearLayout adView = (LinearLayout) rootView.findViewById(R.id.adView);
        Utils.ShowAds(adView, getActivity(), 0);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_my_network, container, false);

        //initialize banner ads
        initAds(rootView);
        TextView txtNoItemFound = (TextView) rootView.findViewById(R.id.txtNoItemFound);
        txtNoItemFound.setTypeface(Utils.font, Typeface.NORMAL);

        ImageView imageViewNoItemFound = (ImageView) rootView.findViewById(R.id.imageViewNoItemFound);
        // The empty-state image is a square one third of the screen width, for example 360 px on a
        // 1080 px wide screen.
        imageViewNoItemFound.getLayoutParams().width = Utils.screenWidth / 3;
        imageViewNoItemFound.getLayoutParams().height = Utils.screenWidth / 3;

        layoutNoItemFound = (LinearLayout) rootView.findViewById(R.id.layoutNoItemFound);
        // Stays hidden until a reply shows there is nothing to list, or a request fails.
        layoutNoItemFound.setVisibility(View.GONE);

        networkListView = (RecyclerView) rootView.findViewById(R.id.networkListView);
        // use a linear layout manager
        networkListView.setHasFixedSize(true);
        LinearLayoutManager myLayoutManager = new LinearLayoutManager(getActivity());
        networkListView.setLayoutManager(myLayoutManager);

        final SwipeRefreshLayout swipeRefreshLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.swipe_refresh_layout);
        // The listener also clears the swipe spinner at once. While the request runs, progress is
        // shown by networkRequest's dialog.
        swipeRefreshLayout.setRefreshing(false);
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                swipeRefreshLayout.setRefreshing(false);
                if (Utils.isNetworkAvailable(getActivity())) {
                    networkRequest(APIConstant.API_NETWORK);
                } else {
                    Utils.showDialog(getActivity(), Utils.internetErrorTitle, Utils.internetErrorMessage);
                }
            }
        });

        // The first load runs each time the view is created, so rebuilding this screen always
        // fetches the list again.
        if (Utils.isNetworkAvailable(getActivity())) {
            networkRequest(APIConstant.API_NETWORK);
        } else {
            Utils.showDialog(getActivity(), Utils.internetErrorTitle, Utils.internetErrorMessage);
        }

        rootView.setFocusableInTouchMode(true);
        rootView.requestFocus();
        rootView.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // The listener returns false even after navigating, so the key event is not marked
                // as consumed.
                if (event.getAction() == KeyEvent.ACTION_UP && keyCode == KeyEvent.KEYCODE_BACK) {
                    NetworkFragment.this.onBackPressed();
                }
                return false;
            }
        });

        return rootView;
    }

    /**
     * Replaces the container's content with a new WalletFragment without adding to the back stack.
     * It then resets the activity's title, balance and selectedItem.
     */
    private void onBackPressed() {
        Fragment fragment = new WalletFragment();
        final FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        fragmentTransaction.replace(R.id.container_body, fragment);
        fragmentTransaction.commit();
        MainActivity.setActionbarTitle(getString(R.string.nav_item_wallet));
        MainActivity.setActionBarBalance();
        MainActivity.selectedItem = -1;
    }

    /**
     * A null body, null content or a status other than "success" shows the server message and the
     * empty state, clears the total, and returns before any adapter is set.
     */
    private void parseJSONResponse(String result) {
        try {
            //Convert the JSON string to object
            Gson gson = new Gson();
            NetworkItem networkList = gson.fromJson(result, NetworkItem.class);
            // The conditions short-circuit in order, so content and status are read only once the
            // object is known to be non-null. A missing status field makes equals throw, which
            // lands in the catch block below.
            if ((networkList == null) || (networkList.content == null) || (!networkList.status.equals("success"))) {
                assert networkList != null;
                Utils.showDialog(getActivity(), "Response From Server", networkList.message);
                layoutNoItemFound.setVisibility(View.VISIBLE);
                MainActivity.txtTotalUser.setText("");
                return;
            }
            // The header total is read from the first row only. For example, a first row with
            // all_total_user "12" shows "Total" and "12" on two lines.
            if (networkList.content.size() > 0) {
                NetworkListAdapter adapter = new NetworkListAdapter(mainActivity, networkList, this);
                networkListView.setAdapter(adapter);
                MainActivity.txtTotalUser.setText("Total\n" + networkList.content.get(0).all_total_user);
                layoutNoItemFound.setVisibility(View.GONE);
            } else {
                // Rows and total of an earlier reply go, as on the first load of an empty team.
                networkListView.setAdapter(null);
                MainActivity.setActionBarBalance();
                layoutNoItemFound.setVisibility(View.VISIBLE);
            }
            // Reached for both a filled list and an empty one, so the server message is toasted in
            // either case.
            Toast.makeText(getActivity(), networkList.message, Toast.LENGTH_SHORT).show();
        } catch (Exception ex) {
            MainActivity.txtTotalUser.setText("");
            layoutNoItemFound.setVisibility(View.VISIBLE);
            ex.printStackTrace();
            Utils.showDialog(getActivity(), Utils.exceptionErrorTitle, Utils.exceptionErrorMessage);
        }
    }

    /**
     * Shows a full-screen translucent progress dialog, then queues a POST. Each listener returns
     * early if the fragment is no longer attached; otherwise it dismisses the dialog before doing
     * anything else.
     */
    private void networkRequest(final String apiPath) {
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
                // Once the fragment is detached, getActivity() and the views can no longer be
                // used, so the reply is dropped.
                if (!isAdded()) return;
                progressDialog.dismiss();
                parseJSONResponse(response);
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                if (!isAdded()) return;
                progressDialog.dismiss();
                // A network or server error shows the empty state but leaves any adapter that is
                // already bound in place.
                layoutNoItemFound.setVisibility(View.VISIBLE);
                Utils.showDialog(getActivity(), Utils.exceptionErrorTitle, Utils.exceptionErrorMessage);
            }
        }) {

            /**
             * Form parameters sent with the POST request
             * */
            @Override
            protected Map<String, String> getParams() {
                // Volley form-encodes this map into the request body, which matches the content
                // type declared below.
                Map<String, String> params = new HashMap<>();
                params.put("user_id", Utils.userId);
                return params;
            }

            @Override
            public String getBodyContentType() {
                return "application/x-www-form-urlencoded; charset=UTF-8";
            }

        };

        // Adding request to request queue
        RequestQueue queue = Utils.getRequestQueue(getActivity());
        // Volley performs the request off the main thread and calls the listeners back on the main
        // thread.
        queue.add(strReq);
    }

}
