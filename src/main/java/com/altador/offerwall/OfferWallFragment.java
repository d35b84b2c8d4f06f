/*
 * Shows a one-column list of installable offers, each worth points, and leaves the user's choice
 * in public static fields. onCreateView reuses the static cached offerWallItem when it has
 * content. Otherwise, and on swipe-to-refresh, getOfferWallData POSTs the user id and passes the
 * reply to parseResponse, which replaces the cache and binds OfferWallAdapter. Each row compares
 * its link's package against the installed apps. A tap on an uninstalled offer opens the link and
 * records the amount, id and package. The back key swaps in WalletFragment.
 */
package com.altador.offerwall;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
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
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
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
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;

public class OfferWallFragment extends Fragment {

    /**
     * Set by the install tap handler only after the link has been launched; being static, these
     * values outlive this fragment instance.
     */
    public static boolean NewAppInstall = false;
    public static String downloadPackageName = "";
    public static String clickedPackageName = "";
    public static String earnMoreAmount = "", earnMoreId = "";
    /**
     * Shared cache of the last parsed response; parseResponse overwrites it and onCreateView reads
     * it to skip the network call.
     */
    public static OfferWallItem offerWallItem = new OfferWallItem();
    private GridView gridView;
    LinearLayout layoutNoItemFound;

    /**
     * The image is visible only when ads are not clickable, and the floating button is always
     * hidden; both click listeners do nothing.
     */
    private void initAds(View rootView) {

        ImageView imageViewOfferwall = (ImageView) rootView.findViewById(R.id.imageView);
        LinearLayout linearLayout = (LinearLayout) rootView.findViewById(R.id.adView);
        if (Utils.isAdsClickable) {
            imageViewOfferwall.setVisibility(View.INVISIBLE);
        } else {
            imageViewOfferwall.setVisibility(View.VISIBLE);
        }
        imageViewOfferwall.setOnClickListener(new View.OnClickListener() {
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
        Utils.ShowAds(linearLayout, getActivity(), 0);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_offer_wall, container, false);

        TextView txtNoItemFound = (TextView) rootView.findViewById(R.id.txtNoItemFound);
        txtNoItemFound.setTypeface(Utils.font, Typeface.NORMAL);
        ImageView imageViewNoItemFound = (ImageView) rootView.findViewById(R.id.imageViewNoItemFound);
        // The empty-state image is square at a third of the screen width, e.g. 1080 gives 360 by
        // 360.
        imageViewNoItemFound.getLayoutParams().width = Utils.screenWidth / 3;
        imageViewNoItemFound.getLayoutParams().height = Utils.screenWidth / 3;
        layoutNoItemFound = (LinearLayout) rootView.findViewById(R.id.layoutNoItemFound);
        layoutNoItemFound.setVisibility(View.GONE);
        initAds(rootView);

        final SwipeRefreshLayout swipeRefreshLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.swipe_refresh_layout);
        swipeRefreshLayout.setRefreshing(false);
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // The swipe spinner is cleared at once; the progress dialog from getOfferWallData
                // shows loading instead.
                swipeRefreshLayout.setRefreshing(false);
                if (Utils.isNetworkAvailable(getActivity())) {
                    getOfferWallData();
                } else {
                    Utils.showDialog(getActivity(), Utils.internetErrorTitle, Utils.internetErrorMessage);

                }
            }
        });

        TextView txtMessage = (TextView) rootView.findViewById(R.id.txtMessage);
        txtMessage.setTypeface(Utils.font);
        txtMessage.setVisibility(View.GONE);
        if (!TextUtils.isEmpty(Utils.mainMessage)) {
            // Square brackets are stripped; the marquee scrolls only because the view is selected
            // and single-line.
            txtMessage.setText(Utils.mainMessage.replace("[", "").replace("]", ""));
            txtMessage.setSelected(true);
            txtMessage.setSingleLine(true);
            txtMessage.setEllipsize(TextUtils.TruncateAt.MARQUEE);
        }

        gridView = (GridView) rootView.findViewById(R.id.gridView);
        // With one column the grid lays out like a plain list.
        gridView.setNumColumns(1);
        // The network check comes first, so offline even cached content is not bound; only the
        // error dialog appears.
        if (Utils.isNetworkAvailable(getActivity())) {
            if (offerWallItem.content != null && offerWallItem.content.size() != 0) {
                setAdapter();
            } else {
                getOfferWallData();
            }
        } else {
            Utils.showDialog(getActivity(), Utils.internetErrorTitle, Utils.internetErrorMessage);
        }


        // The root view must hold focus for the key listener below to receive the back key;
        // returning false lets the event continue to other handlers.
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
     * Replaces whatever is in the container with a new WalletFragment, then resets the action bar
     * title and clears the selected navigation item to -1.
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

    private void setAdapter() {
        // The adapter keeps a reference to the cached content list rather than its own copy.
        OfferWallAdapter offerWallAdapter = new OfferWallAdapter(offerWallItem.content);
        gridView.setAdapter(offerWallAdapter);
    }

    /**
     * A reply whose status is "success" with non-null content is bound and toasted, and also shown
     * in a dialog when its message is non-empty. Any other status shows the empty state and the
     * message in a dialog. Malformed JSON lands in the catch and shows the generic error dialog.
     */
    private void parseResponse(final String responseString) {
        try {
            Gson gson = new Gson();
            offerWallItem = gson.fromJson(responseString, OfferWallItem.class);
            if (offerWallItem != null && offerWallItem.content != null && offerWallItem.status.equals("success")) {
                setAdapter();
                Toast.makeText(getActivity(), offerWallItem.message, Toast.LENGTH_SHORT).show();
                layoutNoItemFound.setVisibility(View.GONE);
                if (!TextUtils.isEmpty(offerWallItem.message)) {
                    Utils.showDialog(getActivity(), "Response From Server", offerWallItem.message);
                }
            } else if (offerWallItem.status.equals("fail")) {
                Utils.showDialog(getActivity(), "Response From Server", offerWallItem.message);
                layoutNoItemFound.setVisibility(View.VISIBLE);
            } else {
                layoutNoItemFound.setVisibility(View.VISIBLE);
                Utils.showDialog(getActivity(), "Response From Server", offerWallItem.message);
            }
        } catch (Exception e) {
            e.printStackTrace();
            // An empty body parses to null; the next screen reads the cached item, so it stays one.
            if (offerWallItem == null) {
                offerWallItem = new OfferWallItem();
            }
            layoutNoItemFound.setVisibility(View.VISIBLE);
            Utils.showDialog(getActivity(), Utils.exceptionErrorTitle, Utils.exceptionErrorMessage);
        }

    }

    /**
     * getPackageInfo throws NameNotFoundException for a package that is not installed, which is
     * the only path to false.
     */
    private boolean isApplicationInstall(String packageName, Context context) {
        PackageManager pm = context.getPackageManager();
        boolean app_installed = false;
        try {
            pm.getPackageInfo(packageName, PackageManager.GET_ACTIVITIES);
            app_installed = true;
        } catch (PackageManager.NameNotFoundException e) {
            app_installed = false;
        }
        return app_installed;
    }

    private class OfferWallAdapter extends BaseAdapter {
        /**
         * The empty list is only a default; the constructor always replaces it.
         */
        private ArrayList<OfferWallItem.Content> dataArrayList = new ArrayList<>();

        OfferWallAdapter(ArrayList<OfferWallItem.Content> dataArrayList) {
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
            // Rows have no stable ids, so the position serves as the id.
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder;
            // View holder pattern: inflate and look up child views once, keep them in the tag, and
            // reuse them for recycled rows.
            if (convertView == null) {
                convertView = getActivity().getLayoutInflater().inflate(R.layout.list_item_offer_wall, parent, false);
                viewHolder = new ViewHolder();
                viewHolder.linearLayout = (LinearLayout) convertView.findViewById(R.id.linearLayout);
                viewHolder.imageViewIcon = (ImageView) convertView.findViewById(R.id.imageViewIcon);
                viewHolder.txtTitle = (TextView) convertView.findViewById(R.id.txtTitle);
                viewHolder.txtTitle.setTypeface(Utils.font, Typeface.BOLD);
                viewHolder.txtInstall = (TextView) convertView.findViewById(R.id.txtInstall);
                viewHolder.txtInstall.setTypeface(Utils.font, Typeface.BOLD);
                // The install button is a twentieth of the screen height tall, e.g. 1920 gives 96.
                viewHolder.txtInstall.getLayoutParams().height = Utils.screenHeight / 20;
                viewHolder.txtAmount = (TextView) convertView.findViewById(R.id.txtAmount);
                viewHolder.txtAmount.setTypeface(Utils.font, Typeface.BOLD);
                viewHolder.ratingBar = (RatingBar) convertView.findViewById(R.id.ratingBar);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }
            viewHolder.txtTitle.setText(dataArrayList.get(position).name);
            viewHolder.txtTitle.setSelected(true);
            viewHolder.txtTitle.setSingleLine(true);
            viewHolder.txtTitle.setEllipsize(TextUtils.TruncateAt.END);
            // The amount and the word Points sit on two lines, e.g. "50\nPoints".
            viewHolder.txtAmount.setText(dataArrayList.get(position).amount + "\nPoints");
            try {
                // The logo URL is IMAGE_PATH, then "application/logo/", the offer id, a slash and
                // the logo file name; the loading drawable shows until the image arrives and the
                // no-image drawable on failure.
                Picasso.with(getActivity())
                        .load(APIConstant.IMAGE_PATH + "application/logo/" + dataArrayList.get(position).id + "/" + dataArrayList.get(position).logo)
                        .error(R.drawable.ic_no_image)
                        .placeholder(R.drawable.ic_loading)
                        .into(viewHolder.imageViewIcon);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            // The icon is square at a sixth of the screen width, e.g. 1080 gives 180.
            viewHolder.imageViewIcon.getLayoutParams().height = Utils.screenWidth / 6;
            viewHolder.imageViewIcon.getLayoutParams().width = Utils.screenWidth / 6;

            // Each item shows a random rating between 1 and 5
            float minRating = 1, maxRating = 5;
            try {
                Random rand = new Random();
                // nextFloat is in [0,1), scaled by 4 and shifted by 1, e.g. 0.5 gives 3.0; the
                // rating never reaches exactly 5.
                float rating = rand.nextFloat() * (maxRating - minRating) + minRating;
                viewHolder.ratingBar.setRating(rating);
            } catch (Exception ex) {
                ex.printStackTrace();
            }

            // Text and background are reset on every bind because a recycled row may still show
            // the "Installed" state of another offer.
            viewHolder.txtInstall.setText("Earn " + dataArrayList.get(position).amount + " Points");
            viewHolder.txtInstall.setBackgroundResource(R.drawable.square_btn_selector_main);

            // The package name is the part of the store link after '='
            String packageName = dataArrayList.get(position).link.substring(dataArrayList.get(position).link.indexOf("=") + 1, dataArrayList.get(position).link.length());
            // Row background and click listener are set in both branches for the same reason:
            // recycled rows keep the last ones set.
            if (isApplicationInstall(packageName, getActivity())) {
                viewHolder.txtInstall.setText("Installed");
                viewHolder.txtInstall.setBackgroundResource(R.drawable.square_btn_selector_text);
                viewHolder.linearLayout.setBackgroundColor(getResources().getColor(R.color.colorPrimary55));

                viewHolder.txtInstall.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Utils.showDialog(getActivity(), "Already Installed", "This Application already installed. Please try some other Application");
                    }
                });
            } else {
                viewHolder.linearLayout.setBackgroundColor(getResources().getColor(R.color.colorWhite));

                viewHolder.txtInstall.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        try {
                            // If no activity can handle the link, the start call throws and none
                            // of the static fields below are changed. Request code 100 is passed
                            // to the hosting activity's startActivityForResult.
                            getActivity().startActivityForResult(new Intent(Intent.ACTION_VIEW, Uri.parse(dataArrayList.get(position).link)), 100);
                            NewAppInstall = true;
                            earnMoreAmount = dataArrayList.get(position).amount;
                            earnMoreId = dataArrayList.get(position).id;
                            // Same extraction as for the row: text after the first '=', e.g. a
                            // link ending in id=com.example.app yields com.example.app; with no
                            // '=', indexOf gives -1, so the whole link is kept.
                            clickedPackageName = dataArrayList.get(position).link.substring(dataArrayList.get(position).link.indexOf("=") + 1, dataArrayList.get(position).link.length());
                            downloadPackageName = "";
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                    }
                });
            }
            return convertView;
        }

        private class ViewHolder {
            private LinearLayout linearLayout;
            private ImageView imageViewIcon;
            private RatingBar ratingBar;
            private TextView txtTitle, txtInstall, txtAmount;
        }
    }

    private void getOfferWallData() {

        // A full-screen translucent, untitled dialog with a transparent window background serves
        // as the loading overlay; whether it can be cancelled comes from Utils.isDialogCancelable.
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

        StringRequest strReq = new StringRequest(Request.Method.POST, APIConstant.API_OFFER_WALL, new Response.Listener<String>() {
            @Override
            public void onResponse(final String response) {
                // Volley delivers on the main thread, possibly after the fragment is detached; the
                // isAdded check stops getActivity and the views from being used then.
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
                Map<String, String> params = new HashMap<String, String>();
                params.put("user_id", Utils.userId);
                return params;
            }

            @Override
            public String getBodyContentType() {
                return "application/x-www-form-urlencoded; charset=UTF-8";
            }
        };
        // The request is queued on the shared queue from Utils and runs asynchronously; this
        // method returns before any callback fires.
        RequestQueue queue = Utils.getRequestQueue(getActivity());
        queue.add(strReq);
    }
}
