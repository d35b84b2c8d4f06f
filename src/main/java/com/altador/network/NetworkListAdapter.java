/*
 * Binds network members to list rows. When a row is tapped, it fetches that member's own network
 * and stacks it as a new AdvanceNetworkFragment. It serves two screens: NetworkFragment uses the
 * three-argument constructor, and AdvanceNetworkFragment uses the four-argument one, which sets
 * isAdvanceNetwork. A tap posts the member's id to API_NETWORK. On success, the new fragment is
 * added to the back stack under that id, and whichever fragment owns this adapter is hidden. The
 * field item is shared state that both onBindViewHolder and a row click overwrite.
 */
package com.altador.network;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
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
import com.altador.utils.TextDrawable;

import java.util.HashMap;
import java.util.Map;

class NetworkListAdapter extends RecyclerView.Adapter<NetworkListAdapter.RecyclerViewHolder> {
    private MainActivity mainActivity;
    private NetworkItem networkList;
    /**
     * Overwritten on every bind and every row tap. Between those calls it holds whichever member
     * was bound or tapped last.
     */
    private NetworkItem.Content item;
    /**
     * Only one of networkFragment and advanceNetworkFragment is set, depending on which
     * constructor was used. networkRequest hides the non-null one.
     */
    private NetworkFragment networkFragment;
    private AdvanceNetworkFragment advanceNetworkFragment;
    /**
     * False unless the four-argument constructor sets it. When true, rows hide the mobile number.
     */
    private boolean isAdvanceNetwork;

    NetworkListAdapter(MainActivity mainActivity, NetworkItem networkList, NetworkFragment networkFragment) {
        this.mainActivity = mainActivity;
        this.networkList = networkList;
        this.networkFragment = networkFragment;
    }

    NetworkListAdapter(MainActivity mainActivity, NetworkItem networkList, boolean isAdvanceNetwork, AdvanceNetworkFragment advanceNetworkFragment) {
        this.mainActivity = mainActivity;
        this.networkList = networkList;
        this.isAdvanceNetwork = isAdvanceNetwork;
        this.advanceNetworkFragment = advanceNetworkFragment;
    }

    class RecyclerViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private LinearLayout rowNetworkList, shareLayout;
        private ImageView imgTotal;
        private TextView txtName, txtStatus, txtMobile;

        RecyclerViewHolder(View v) {
            super(v);
            rowNetworkList = (LinearLayout) v.findViewById(R.id.rowNetworkList);
            shareLayout = (LinearLayout) v.findViewById(R.id.shareLayout);
            txtStatus = (TextView) v.findViewById(R.id.txtStatus);
            txtStatus.setTypeface(Utils.font, Typeface.BOLD);
            txtName = (TextView) v.findViewById(R.id.txtName);
            txtName.setTypeface(Utils.font, Typeface.BOLD);
            imgTotal = (ImageView) v.findViewById(R.id.imgTotal);
            txtMobile = (TextView) v.findViewById(R.id.txtMobile);
            txtMobile.setTypeface(Utils.font, Typeface.NORMAL);

            // The row and its share area both route to the single onClick below, which tells them
            // apart by view id.
            rowNetworkList.setOnClickListener(this);
            shareLayout.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            if (view.getId() == R.id.rowNetworkList) {
                // getLayoutPosition gives the row's current index, which indexes content directly
                // because there is one row per entry.
                item = networkList.content.get(getLayoutPosition());
                if (item != null) {
                    try {
                        // Only a count of exactly "0" skips the request, so the tap does nothing.
                        // Any other string, including "" or "00", goes on to the connection check.
                        if (!item.total_user_count.equals("0")) {
                            if (Utils.isNetworkAvailable(mainActivity)) {
                                networkRequest(APIConstant.API_NETWORK, item.id);
                            } else {
                                Utils.showDialog(mainActivity, Utils.internetErrorTitle, Utils.internetErrorMessage);
                            }
                        }
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
            } else if (view.getId() == R.id.shareLayout) {
                Intent sharingIntent = new Intent(Intent.ACTION_SEND);
                sharingIntent.setType("text/plain");
                sharingIntent.putExtra(Intent.EXTRA_SUBJECT, "Subject Here");
                sharingIntent.putExtra(Intent.EXTRA_TEXT, "Please Share more and more to Earn mote Coins with the Referral code: " + item.mobile_no);
                mainActivity.startActivity(Intent.createChooser(sharingIntent, "Share via"));
            }
        }
    }

    @Override
    public RecyclerViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.list_row_network, parent, false);

        return new RecyclerViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(RecyclerViewHolder holder, int position) {
        item = networkList.content.get(position);
        // The badge is a square one sixth of the screen width, for example 180 px on a 1080 px
        // wide screen.
        holder.imgTotal.getLayoutParams().height = Utils.screenWidth / 6;
        holder.imgTotal.getLayoutParams().width = Utils.screenWidth / 6;

        if (item != null) {
            TextDrawable drawable;
            try {
                // A non-numeric count such as "" makes Integer.valueOf throw
                // NumberFormatException. The catch below then draws the badge in the lighter
                // colour.
                int count = Integer.valueOf(item.total_user_count);
                // Zero is drawn in colorPrimary66 and any other number in colorPrimary. The share
                // area is set to GONE in the zero, non-zero and failure paths.
                if (count == 0) {
                    drawable = TextDrawable.builder()
                            .buildRound(item.total_user_count, ContextCompat.getColor(mainActivity, R.color.colorPrimary66));
                    holder.shareLayout.setVisibility(View.GONE);
                } else {
                    drawable = TextDrawable.builder()
                            .buildRound(item.total_user_count, ContextCompat.getColor(mainActivity, R.color.colorPrimary));
                    holder.shareLayout.setVisibility(View.GONE);
                }
                holder.imgTotal.setImageDrawable(drawable);
            } catch (Exception ex) {
                ex.printStackTrace();
                drawable = TextDrawable.builder()
                        .buildRound(item.total_user_count, ContextCompat.getColor(mainActivity, R.color.colorPrimary66));
                holder.imgTotal.setImageDrawable(drawable);
                holder.shareLayout.setVisibility(View.GONE);
            }
            // A status containing "active", "block" or "pending", in any letter case, becomes
            // coloured HTML; anything else is shown as received. The tests run in that order, so
            // "blocked" gives the Block text.
            String status = item.block_status;
            if (status.toLowerCase().contains("active")) {
                // ContextCompat.getColor returns a packed int, which is concatenated into the font
                // tag as a decimal number.
                status = "This User is <font color='" + ContextCompat.getColor(mainActivity, R.color.colorGreen) + "'> Active</font>";
            } else if (status.toLowerCase().contains("block")) {
                status = "This User is <font color='" + ContextCompat.getColor(mainActivity, R.color.colorRed) + "'> Block</font>";
            } else if (status.toLowerCase().contains("pending")) {
                status = "This User is <font color='" + ContextCompat.getColor(mainActivity, R.color.colorYellow) + "'> Pending</font>";
            }
            // Both branches set the same fields. They differ only in the final visibility of the
            // mobile number: GONE for an advance list, VISIBLE for the top-level one.
            if (isAdvanceNetwork) {
                try {
                    holder.txtName.setText(item.username);
                    holder.txtStatus.setText(Utils.fromHtml(status));
                    holder.txtMobile.setText(item.mobile_no);
                    holder.imgTotal.setImageDrawable(drawable);
                } catch (Exception ex) {
                    ex.printStackTrace();
                    holder.txtName.setText("");
                    holder.txtStatus.setText("");
                    holder.txtMobile.setText("");
                    holder.imgTotal.setImageDrawable(drawable);
                }
                holder.txtMobile.setVisibility(View.GONE);
            } else {
                try {
                    holder.txtName.setText(item.username);
                    holder.txtStatus.setText(Utils.fromHtml(status));
                    holder.txtMobile.setText(item.mobile_no);
                    holder.imgTotal.setImageDrawable(drawable);
                } catch (Exception ex) {
                    ex.printStackTrace();
                    holder.txtName.setText("");
                    holder.txtStatus.setText("");
                    holder.txtMobile.setText("");
                    holder.imgTotal.setImageDrawable(drawable);
                }
                holder.txtMobile.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public int getItemCount() {
        // One row per content entry. networkList and its content must be non-null; NetworkFragment
        // checks both before building this adapter.
        return networkList.content.size();
    }

    /**
     * Shows a progress dialog until either listener runs. It posts the given id and, on a success
     * reply, opens the result in a new AdvanceNetworkFragment.
     */
    private void networkRequest(final String apiPath, final String userId) {
        final Dialog progressDialog = new Dialog(mainActivity, android.R.style.Theme_Translucent);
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
                progressDialog.dismiss();
                try {
                    //Convert the JSON string to object
                    Gson gson = new Gson();
                    // The response is the tapped member's network, handed to the new fragment; this
                    // adapter keeps its own list.
                    NetworkItem networkList = gson.fromJson(response, NetworkItem.class);

                    // Uses the same acceptance test as NetworkFragment: a null reply, null content
                    // or a status other than "success" shows the server message, and nothing is
                    // opened.
                    if ((networkList == null) || (networkList.content == null) || (!networkList.status.equals("success"))) {
                        assert networkList != null;
                        Utils.showDialog(mainActivity, "Error in Request", networkList.message);
                        return;
                    }
                    AdvanceNetworkFragment advanceNetworkFragment = new AdvanceNetworkFragment();
                    advanceNetworkFragment.setNetworkList(networkList);
                    // Adding instead of replacing keeps the current screen alive but hidden.
                    // Putting the transaction on the back stack under the member id lets the back
                    // key in AdvanceNetworkFragment pop it, which also undoes the hide.
                    mainActivity.getSupportFragmentManager().beginTransaction()
                            .add(R.id.container_body, advanceNetworkFragment)
                            .addToBackStack(userId)
                            .hide(networkFragment == null ? NetworkListAdapter.this.advanceNetworkFragment : networkFragment)
                            .commit();
                    Toast.makeText(mainActivity, networkList.message, Toast.LENGTH_SHORT).show();
                } catch (Exception ex) {
                    ex.printStackTrace();
                    Utils.showDialog(mainActivity, Utils.exceptionErrorTitle, Utils.exceptionErrorMessage);
                }
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                // Unlike NetworkFragment's listeners, these have no attachment check; they use
                // only the activity reference.
                progressDialog.dismiss();
                Utils.showDialog(mainActivity, Utils.exceptionErrorTitle, Utils.exceptionErrorMessage);
            }
        }) {
            /**
             * Form parameters sent with the POST request
             * */
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                // Sends the tapped member's id instead of the signed-in user's id, so the same
                // endpoint that NetworkFragment calls returns that member's network.
                params.put("user_id", userId);
                return params;
            }

            @Override
            public String getBodyContentType() {
                return "application/x-www-form-urlencoded; charset=UTF-8";
            }

        };

        // Adding request to request queue
        RequestQueue queue = Utils.getRequestQueue(mainActivity);
        queue.add(strReq);
    }
}
