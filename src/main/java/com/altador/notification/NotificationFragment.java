/*
 * Shows the user's notifications as a list in which one row at a time can be expanded, and goes
 * back to the wallet screen on Back. Creating the view sets up the ad area and the empty-state
 * panel. Then, if a network is available, it posts the user id to the notification endpoint behind
 * a blocking progress dialog, and swipe-to-refresh repeats that same fetch. Gson reads the reply
 * into a NotificationItem, which updates the shared balance and the action bar and gives its
 * content list to a new adapter, or else the empty-state panel is shown.
 */
package com.altador.notification;

import android.app.Dialog;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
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

public class NotificationFragment extends Fragment {

    /**
     * Kept as fields because parseJSONResponse runs later from the network callback, where it
     * toggles this panel and sets the list adapter. Both are assigned in onCreateView before the
     * first request is queued.
     */
    private LinearLayout layoutNoItemFound;
    private ListView listView;

    /**
     * The overlay image is hidden with INVISIBLE, so it keeps its space, when Utils.isAdsClickable
     * is true, and shown otherwise. The floating button is taken out of the layout with GONE.
     * Utils.ShowAds fills the adView container, using the current activity as context.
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
    public View onCreateView(LayoutInflater inflater, final ViewGroup container,
                             Bundle savedInstanceState) {
        // Passing false leaves attaching the view to the fragment manager; the container only
        // supplies layout parameters.
        View rootView = inflater.inflate(R.layout.fragment_notification, container, false);

        initAds(rootView);

        TextView txtNoItemFound = (TextView) rootView.findViewById(R.id.txtNoItemFound);
        txtNoItemFound.setTypeface(Utils.font, Typeface.NORMAL);

        ImageView imageViewNoItemFound = (ImageView) rootView.findViewById(R.id.imageViewNoItemFound);
        // The empty-state image is a square one third of the screen width; for example, a 1080 px
        // wide screen gives 360 x 360.
        imageViewNoItemFound.getLayoutParams().width = Utils.screenWidth / 3;
        imageViewNoItemFound.getLayoutParams().height = Utils.screenWidth / 3;

        layoutNoItemFound = (LinearLayout) rootView.findViewById(R.id.layoutNoItemFound);
        // Stays hidden until a reply has nothing to show or parsing fails.
        layoutNoItemFound.setVisibility(View.GONE);

        final SwipeRefreshLayout swipeRefreshLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.swipe_refresh_layout);
        swipeRefreshLayout.setRefreshing(false);
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // The swipe spinner is stopped at once because getNotificationData shows its own
                // progress dialog, so the spinner never tracks the request.
                swipeRefreshLayout.setRefreshing(false);

                if (Utils.isNetworkAvailable(getActivity())) {
                    getNotificationData(APIConstant.API_NOTIFICATION);
                } else {
                    Utils.showDialog(getActivity(), Utils.internetErrorTitle, Utils.internetErrorMessage);
                }
            }
        });

        // listView has to be assigned before the first fetch below, because the response handler
        // sets its adapter.
        listView = (ListView) rootView.findViewById(R.id.listView);

        // This first load runs each time the view is created, so coming back to this fragment
        // fetches the list again.
        if (Utils.isNetworkAvailable(getActivity())) {
            getNotificationData(APIConstant.API_NOTIFICATION);
        } else {
            Utils.showDialog(getActivity(), Utils.internetErrorTitle, Utils.internetErrorMessage);
        }

        // The root view takes focus so that it receives key events. Back, on key release, swaps in
        // the wallet screen, and returning false lets the event go on to other handlers.
        rootView.setFocusableInTouchMode(true);
        rootView.requestFocus();
        rootView.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if (event.getAction() == KeyEvent.ACTION_UP && keyCode == KeyEvent.KEYCODE_BACK) {
                    onBackPressed();
                }
                return false;
            }
        });

        return rootView;
    }

    /**
     * Replaces whatever is in container_body with a new WalletFragment without adding to the back
     * stack. It then sets the action bar to the wallet title and resets MainActivity.selectedItem
     * to -1.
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
     * Fields missing from the JSON keep NotificationItem's initial values. The list is filled only
     * when the status is "success" and content is non-null; any other reply shows the empty-state
     * panel. Any exception while reading or applying the reply, including malformed JSON, also
     * shows the panel, together with the generic error dialog.
     */
    private void parseJSONResponse(String jsonResp) {
        try {

            Gson gson = new Gson();
            // Gson returns null for an empty reply, and that case falls to the else branch below.
            NotificationItem notificationItem = gson.fromJson(jsonResp, NotificationItem.class);

            if (notificationItem != null && notificationItem.content != null
                    && notificationItem.status.equals("success")) {
                // An empty balance in the reply keeps the earlier Utils.balance; a non-empty one
                // replaces it before the action bar balance is redrawn.
                Utils.balance = notificationItem.balance.equals("") ? Utils.balance : notificationItem.balance;

                MainActivity.setActionBarBalance();

                // Each reply gets a new adapter, which also collapses any expanded row.
                NotificationAdapter notificationAdapter = new NotificationAdapter(notificationItem.content);
                listView.setAdapter(notificationAdapter);

                layoutNoItemFound.setVisibility(View.GONE);

                // A non-empty message is shown in a dialog even when the list loads.
                if (!TextUtils.isEmpty(notificationItem.message)) {
                    Utils.showDialog(getActivity(), "Response", notificationItem.message);
                }
            } else {
                layoutNoItemFound.setVisibility(View.VISIBLE);
                // The null check is needed here because this branch is also reached when Gson
                // returned nothing.
                if (notificationItem != null && !TextUtils.isEmpty(notificationItem.message)) {
                    Utils.showDialog(getActivity(), "Response", notificationItem.message);
                }
            }

        } catch (Exception e) {
            layoutNoItemFound.setVisibility(View.VISIBLE);
            e.printStackTrace();
            Utils.showDialog(getActivity(), Utils.exceptionErrorTitle, Utils.exceptionErrorMessage);
        }
    }

    /**
     * Shows a full-screen translucent progress dialog, then queues a form-encoded POST to apiPath
     * on the shared Volley queue, carrying only user_id. Both callbacks return early if the
     * fragment is no longer attached, so no dialog or view call is made on a detached fragment.
     * Otherwise the dialog is dismissed and the reply is either parsed or answered with the
     * generic error dialog.
     */
    private void getNotificationData(String apiPath) {

        final Dialog progressDialog = new Dialog(getActivity(), android.R.style.Theme_Translucent);
        progressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        progressDialog.setContentView(R.layout.custom_progress_dialog);

        progressDialog.setCancelable(Utils.isDialogCancelable);

        // getWindow can return null, hence the check. The transparent background leaves only the
        // custom layout visible.
        if (progressDialog.getWindow() != null) {
            progressDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
        progressDialog.show();

        // Looking up views on the dialog only works after setContentView above.
        TextView txtPleaseWait = (TextView) progressDialog.findViewById(R.id.txtPleaseWait);
        txtPleaseWait.setTypeface(Utils.font, Typeface.BOLD);

        StringRequest strReq = new StringRequest(Request.Method.POST, apiPath, new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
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

                // Volley calls getParams when it builds the body, so Utils.userId is read at send
                // time, not when the request object is created.
                Map<String, String> params = new HashMap<>();

                params.put("user_id", Utils.userId);
                return params;
            }

            @Override
            public String getBodyContentType() {
                // Matches the URL-encoded form body that Volley builds from getParams.
                return "application/x-www-form-urlencoded; charset=UTF-8";
            }

        };

        RequestQueue queue = Utils.getRequestQueue(getActivity());

        queue.add(strReq);

    }

    /**
     * Shows one row per notification text and uses the position as the item id. selectedIndex is
     * -1 when no row is expanded; otherwise it is the position of the one row shown in full.
     */
    private class NotificationAdapter extends BaseAdapter {

        private ArrayList<NotificationItem.Content> dataArrayList;
        private int selectedIndex = -1;

        NotificationAdapter(ArrayList<NotificationItem.Content> dataArrayList) {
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
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {

            final ViewHolder viewHolder;

            // Rows are recycled. A new row is inflated, with its views cached in a ViewHolder tag,
            // only when no old row is passed in.
            if (convertView == null) {
                convertView = getActivity().getLayoutInflater().inflate(R.layout.list_item_notification, parent, false);
                viewHolder = new ViewHolder();

                viewHolder.linearLayout = (LinearLayout) convertView.findViewById(R.id.linearLayout);
                viewHolder.txtNotification = (TextView) convertView.findViewById(R.id.txtNotification);
                viewHolder.txtNotification.setTypeface(Utils.font, Typeface.NORMAL);
                viewHolder.txtReadMore = (TextView) convertView.findViewById(R.id.txtReadMore);
                viewHolder.txtReadMore.setTypeface(Utils.font, Typeface.NORMAL);

                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }

            // Both branches reset line mode, color and label, because a recycled row may still
            // carry the expanded look of another position.
            if (selectedIndex == position) {
                viewHolder.txtNotification.setSingleLine(false);
                viewHolder.txtNotification.setTextColor(ContextCompat.getColor(getActivity(), R.color.colorBlack));
                viewHolder.txtReadMore.setText("Hide...");
            } else {
                viewHolder.txtNotification.setSingleLine(true);
                viewHolder.txtNotification.setSelected(true);
                viewHolder.txtNotification.setEllipsize(TextUtils.TruncateAt.END);
                viewHolder.txtNotification.setTextColor(ContextCompat.getColor(getActivity(), R.color.colorText));
                viewHolder.txtReadMore.setText("Read More...");
            }

            viewHolder.txtNotification.setText(dataArrayList.get(position).notification);

            // Tapping toggles the row. Tapping the expanded row collapses it to -1, and tapping
            // another row expands that one and collapses the previous one; notifyDataSetChanged
            // then redraws all rows. For example, with row 2 expanded, tapping 5 gives 5, and
            // tapping 5 again gives -1.
            viewHolder.linearLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (selectedIndex == position) {
                        selectedIndex = -1;
                    } else {
                        selectedIndex = position;
                    }
                    notifyDataSetChanged();
                }
            });


            return convertView;
        }

        /**
         * Caches one row's view lookups so getView does not search recycled rows again.
         */
        private class ViewHolder {
            private LinearLayout linearLayout;
            private TextView txtNotification, txtReadMore;
        }
    }

}
