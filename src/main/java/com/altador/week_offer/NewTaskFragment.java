/*
 * Shows the list of app-install tasks for the current user id, fetched from the server and cached
 * in a static field so a new view can reuse the last parsed result. onCreateView sets up the empty
 * state, ads, message banner and grid. It then either posts a request through getNewTask or binds
 * the cached list through setAdapter. The response goes to parseJSONResponse, which replaces the
 * cache and either rebinds the grid or shows the empty state. NewTaskAdapter draws each task, asks
 * the package manager whether that app is already installed, and otherwise opens
 * NewTaskDescriptionActivity with the task's fields as extras.
 */
package com.altador.week_offer;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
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

/**
 * A simple {@link Fragment} subclass.
 */
public class NewTaskFragment extends Fragment {
    private GridView gridView;
    /**
     * Shared by every instance; onCreateView fetches only when its content is null or empty, so
     * later views reuse the last parsed list until a swipe refresh replaces it.
     */
    public static NewTaskItem newTaskItem = new NewTaskItem();
    LinearLayout layoutNoItemFound;

    public NewTaskFragment() {
        // Required empty public constructor
    }

    private void initAds(View rootView) {
        final ImageView imageView = rootView.findViewById(R.id.imageView);
        if (Utils.isAdsClickable)
            imageView.setVisibility(View.INVISIBLE);
        else
            imageView.setVisibility(View.VISIBLE);
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });

        FloatingActionButton fab = rootView.findViewById(R.id.fab);
        fab.setVisibility(View.GONE);
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
            }
        });

        // Runs after the flag-based choice above, so the image ends up invisible in either case.
        imageView.setVisibility(View.INVISIBLE);

        // The banner is placed inside the adView layout by Utils.ShowAds.
        LinearLayout adView = rootView.findViewById(R.id.adView);
        Utils.ShowAds(adView, getActivity(), 0);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View rootView = inflater.inflate(R.layout.fragment_new_task, container, false);

        TextView txtNoItemFound = rootView.findViewById(R.id.txtNoItemFound);
        txtNoItemFound.setTypeface(Utils.font, Typeface.NORMAL);
        txtNoItemFound.setText("You don't have any new task.\nPlease try later.");

        ImageView imageViewNoItemFound = rootView.findViewById(R.id.imageViewNoItemFound);
        // The empty-state image is a square a third of the screen width wide, e.g. 1080 px gives
        // 360 by 360.
        imageViewNoItemFound.getLayoutParams().width = Utils.screenWidth / 3;
        imageViewNoItemFound.getLayoutParams().height = Utils.screenWidth / 3;

        layoutNoItemFound = rootView.findViewById(R.id.layoutNoItemFound);
        // Stays hidden until a response fails, cannot be parsed or returns a status other than
        // success.
        layoutNoItemFound.setVisibility(View.GONE);

        initAds(rootView);

        final SwipeRefreshLayout swipeRefreshLayout = rootView.findViewById(R.id.swipe_refresh_layout);
        swipeRefreshLayout.setRefreshing(false);
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // A pull always refetches, even with a cached list; the spinner is turned off at
                // once because getNewTask shows its own progress dialog.
                swipeRefreshLayout.setRefreshing(false); // disable loading bar
                if (Utils.isNetworkAvailable(getActivity()))
                    getNewTask(APIConstant.API_APPLICATION);
                else
                    Utils.showDialog(getActivity(), Utils.internetErrorTitle, Utils.internetErrorMessage);
            }
        });

        // display Admin Message
        TextView txtMessage = rootView.findViewById(R.id.txtMessage);
        txtMessage.setTypeface(Utils.font);
        txtMessage.setVisibility(View.GONE);
        // Display Message on Title
        if (!TextUtils.isEmpty(Utils.mainMessage)) {
            // Square brackets are stripped, so "[Notice]" shows as "Notice"; the marquee only
            // scrolls while the view is selected and single-line.
            txtMessage.setText(Utils.mainMessage.replace("[", "").replace("]", ""));
            txtMessage.setSelected(true);
            txtMessage.setSingleLine(true);
            txtMessage.setEllipsize(TextUtils.TruncateAt.MARQUEE);
        }

        gridView = rootView.findViewById(R.id.gridView);
        gridView.setNumColumns(1);

        // With no network nothing is bound, so the grid stays empty while the empty-state layout
        // stays hidden.
        if (Utils.isNetworkAvailable(getActivity())) {
            if (newTaskItem.content == null || newTaskItem.content.size() == 0)
                getNewTask(APIConstant.API_APPLICATION);
            else
                setAdapter();
        } else {
            Utils.showDialog(getActivity(), Utils.internetErrorTitle, Utils.internetErrorMessage);
        }

        // The root view must hold focus for its key listener to receive the back key.
        rootView.setFocusableInTouchMode(true);
        rootView.requestFocus();
        rootView.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Acts on key-up only, so one press swaps fragments once; returning false leaves
                // the event unconsumed for other handlers.
                if (event.getAction() == KeyEvent.ACTION_UP && keyCode == KeyEvent.KEYCODE_BACK) {
                    onBackPressed();
                }
                return false;
            }
        });

        return rootView;
    }

    // change fragment
    private void onBackPressed() {
        // Replaces this screen with the wallet in container_body, then updates the action bar
        // title and resets the selected menu item.
        Fragment fragment = new WalletFragment();
        FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        fragmentTransaction.replace(R.id.container_body, fragment);
        fragmentTransaction.commit();
        MainActivity.setActionbarTitle(getString(R.string.nav_item_wallet));
        MainActivity.selectedItem = -1;
    }

    private void setAdapter() {
        // A fresh adapter is built on each call; it keeps a reference to the cached list rather
        // than a copy.
        NewTaskAdapter earnMoreAdapter = new NewTaskAdapter(newTaskItem.content);
        gridView.setAdapter(earnMoreAdapter);
    }

    // Parse JSON Response
    private void parseJSONResponse(String response) {
        try {
            Gson gson = new Gson();
            // The static cache is replaced even when the status is not success, so a failed fetch
            // also changes what the next view reuses.
            newTaskItem = gson.fromJson(response, NewTaskItem.class);

            // The grid is bound only for the literal status "success" with a content list; a null
            // status with content present throws here and lands in the catch.
            if (newTaskItem != null && newTaskItem.content != null && newTaskItem.status.equals("success")) {
                setAdapter();

                Toast.makeText(getActivity(), newTaskItem.message, Toast.LENGTH_SHORT).show();
                layoutNoItemFound.setVisibility(View.GONE);
            } else {
                assert newTaskItem != null;
                // Both branches show the server's message in the same dialog; every non-success
                // path ends with the empty-state layout shown.
                if (newTaskItem.status.equals("fail")) {
                    Utils.showDialog(getActivity(), "Response From Server", newTaskItem.message);
                } else {
                    Utils.showDialog(getActivity(), "Response From Server", newTaskItem.message);
                }
                layoutNoItemFound.setVisibility(View.VISIBLE);
            }
        } catch (Exception e) {
            e.printStackTrace();
            // An empty body parses to null; the next screen reads the cached item, so it stays one.
            if (newTaskItem == null) {
                newTaskItem = new NewTaskItem();
            }
            // Parse or field errors fall back to the empty state with the generic error dialog.
            layoutNoItemFound.setVisibility(View.VISIBLE);
            Utils.showDialog(getActivity(), Utils.exceptionErrorTitle, Utils.exceptionErrorMessage);
        }
    }

    // check application is install or not in app
    private boolean isApplicationInstall(String packageName, Context context) {
        boolean app_installed;
        PackageManager pm = context.getPackageManager();
        try {
            // A package counts as installed when the package manager returns info for it;
            // NameNotFoundException means it is absent.
            pm.getPackageInfo(packageName, PackageManager.GET_ACTIVITIES);
            app_installed = true;
        } catch (PackageManager.NameNotFoundException e) {
            app_installed = false;
        }
        return app_installed;
    }

    // get new task list from server
    private void getNewTask(final String apiPath) {
        // A full-screen translucent dialog serves as the spinner; both callbacks below dismiss it.
        final Dialog progressDialog = new Dialog(getActivity(), android.R.style.Theme_Translucent);
        progressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        progressDialog.setContentView(R.layout.custom_progress_dialog);
        progressDialog.setCancelable(Utils.isDialogCancelable);
        if (progressDialog.getWindow() != null)
            progressDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        progressDialog.show();
        TextView txtPleaseWait = progressDialog.findViewById(R.id.txtPleaseWait);
        txtPleaseWait.setTypeface(Utils.font, Typeface.BOLD);

        StringRequest strReq = new StringRequest(Request.Method.POST,
                apiPath, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                // Volley calls the listeners on the main thread; isAdded skips a fragment that is
                // already detached, whose getActivity would be null.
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
                // Posting parameters to server url
                Map<String, String> params = new HashMap<>();
                // The user id is the only form field, sent url-encoded as UTF-8 per
                // getBodyContentType.
                params.put("user_id", Utils.userId);
                return params;
            }

            @Override
            public String getBodyContentType() {
                return "application/x-www-form-urlencoded; charset=UTF-8";
            }
        };

        // Uses the request queue that Utils provides for the activity.
        RequestQueue queue = Utils.getRequestQueue(getActivity());
        queue.add(strReq);
    }

    // adapter
    private class NewTaskAdapter extends BaseAdapter {
        private ArrayList<NewTaskItem.Content> dataArrayList = new ArrayList<>();

        private class ViewHolder {
            private ImageView imageViewIcon;
            private RatingBar ratingBar;
            private TextView txtTitle, txtInstall, txtAmount;
            private LinearLayout linearLayout;
        }

        NewTaskAdapter(ArrayList<NewTaskItem.Content> dataArrayList) {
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
            // A row is inflated and styled only when no recycled view is passed; otherwise the
            // holder stored in the tag is reused, so the font and size setup runs once per row
            // view.
            if (convertView == null) {
                convertView = getActivity().getLayoutInflater().inflate(R.layout.list_item_new_task, parent, false);
                viewHolder = new ViewHolder();
                viewHolder.linearLayout = convertView.findViewById(R.id.linearLayout);
                viewHolder.imageViewIcon = convertView.findViewById(R.id.imageViewIcon);
                viewHolder.txtTitle = convertView.findViewById(R.id.txtTitle);
                viewHolder.txtTitle.setTypeface(Utils.font, Typeface.BOLD);
                viewHolder.txtInstall = convertView.findViewById(R.id.txtInstall);
                viewHolder.txtInstall.setTypeface(Utils.font, Typeface.BOLD);
                // The install button is a twentieth of the screen height tall, e.g. 1920 px gives
                // 96 px.
                viewHolder.txtInstall.getLayoutParams().height = Utils.screenHeight / 20;
                viewHolder.txtAmount = convertView.findViewById(R.id.txtAmount);
                viewHolder.txtAmount.setTypeface(Utils.font, Typeface.BOLD);
                viewHolder.ratingBar = convertView.findViewById(R.id.ratingBar);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }

            viewHolder.txtTitle.setText(dataArrayList.get(position).name);
            viewHolder.txtTitle.setSelected(true);
            viewHolder.txtTitle.setSingleLine(true);
            viewHolder.txtTitle.setEllipsize(TextUtils.TruncateAt.END);
            // A total_point of "50" shows "50" on one line and "Coins" under it.
            viewHolder.txtAmount.setText(dataArrayList.get(position).total_point + "\nCoins");

            try {
                // The logo address is IMAGE_PATH followed by application/logo/<id>/<logo>; Picasso
                // shows ic_loading while it loads and ic_no_image if the load fails.
                Picasso.with(getActivity()).load(APIConstant.IMAGE_PATH + "application/logo/" + dataArrayList.get(position).id + "/" + dataArrayList.get(position).logo)
                        .error(R.drawable.ic_no_image).placeholder(R.drawable.ic_loading).into(viewHolder.imageViewIcon);
            } catch (Exception ex) {
                ex.printStackTrace();
            }

            // The icon is a square a sixth of the screen width, e.g. 1080 px gives 180 px.
            viewHolder.imageViewIcon.getLayoutParams().height = Utils.screenWidth / 6;
            viewHolder.imageViewIcon.getLayoutParams().width = Utils.screenWidth / 6;

            float minRating = 1.0f;
            float maxRating = 5.0f;
            try {
                Random rand = new Random();
                // nextFloat lies in [0,1), so the rating falls in [1,5): a draw of 0.5 gives 3.0;
                // a new value is drawn on each bind, so a row's stars can change when it scrolls
                // back into view.
                float rating = rand.nextFloat() * (maxRating - minRating) + minRating;
                viewHolder.ratingBar.setRating(rating);
            } catch (Exception ex) {
                ex.printStackTrace();
            }

            viewHolder.txtInstall.setText("Earn " + dataArrayList.get(position).total_point + " Points");
            // Text and background are reset on every bind because a recycled row may still be
            // showing the Installed state.
            viewHolder.txtInstall.setBackgroundResource(R.drawable.square_btn_selector_main);

            // Takes everything after the first "=", so a link ending in "?id=a.b.c" gives "a.b.c";
            // with no "=" indexOf returns -1 and the whole link is used, and a null link becomes
            // an empty name.
            String packageName = dataArrayList.get(position).link == null ? "" : dataArrayList.get(position).link.substring(dataArrayList.get(position).link.indexOf("=")+1, dataArrayList.get(position).link.length());
            if (isApplicationInstall(packageName, getActivity())) {
                viewHolder.txtInstall.setText("Installed");
                viewHolder.txtInstall.setBackgroundResource(R.drawable.square_btn_selector_text);
                // The listener is replaced on every bind so a recycled row never keeps another
                // task's click action.
                viewHolder.txtInstall.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Utils.showDialog(getActivity(), "Already Installed", "This Application already installed. Please try some other Application");
                    }
                });
            } else {
                viewHolder.txtInstall.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        try {
                            // Point values are passed on as the parsed strings; the icon extra
                            // rebuilds the same address used for the row's logo.
                            Intent intent = new Intent(getActivity(), NewTaskDescriptionActivity.class);
                            intent.putExtra("name", dataArrayList.get(position).name);
                            intent.putExtra("install_point", dataArrayList.get(position).install_point);
                            intent.putExtra("daily_point", dataArrayList.get(position).daily_point);
                            intent.putExtra("day_1_point", dataArrayList.get(position).day_1_point);
                            intent.putExtra("day_2_point", dataArrayList.get(position).day_2_point);
                            intent.putExtra("day_3_point", dataArrayList.get(position).day_3_point);
                            intent.putExtra("day_4_point", dataArrayList.get(position).day_4_point);
                            intent.putExtra("day_5_point", dataArrayList.get(position).day_5_point);
                            intent.putExtra("day_6_point", dataArrayList.get(position).day_6_point);
                            intent.putExtra("day_7_point", dataArrayList.get(position).day_7_point);
                            intent.putExtra("link", dataArrayList.get(position).link);
                            intent.putExtra("message", dataArrayList.get(position).message);
                            intent.putExtra("id", dataArrayList.get(position).id);
                            intent.putExtra("icon", APIConstant.IMAGE_PATH + "application/logo/" + dataArrayList.get(position).id + "/" + dataArrayList.get(position).logo);
                            startActivity(intent);
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                    }
                });
            }

            return convertView;
        }
    }
}
