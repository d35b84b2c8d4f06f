/*
 * Shows one task's details from Intent extras: its name, icon, install points and seven daily
 * point values, with a seven-step progress bar fixed at the first day. The Download button takes
 * the package name from the link text after the first "=". If that package is already installed it
 * shows a warning; otherwise it opens the link for a result and records the task in public static
 * fields. onActivityResult runs the install check again to relabel the button. The static
 * txtBalance lets setActionBarBalance update the balance from outside an instance.
 */
package com.altador.week_offer;

import android.content.Intent;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.altador.R;
import com.altador.Utils;
import com.altador.stateprogressbar.StateProgressBar;
import com.squareup.picasso.Picasso;

public class NewTaskDescriptionActivity extends AppCompatActivity {
    /**
     * Seven labels, one for each progress-bar state, matching the maximum of SEVEN set in
     * onCreate.
     */
    String[] descriptionData = {"Day-1", "Day-2", "Day-3", "Day-4", "Day-5", "Day-6", "Day-7"};
    /**
     * Static, so it refers to the balance view of the most recently created instance.
     */
    public static TextView txtBalance;
    /**
     * These five static fields are written only by the Download click, so their values outlive
     * this screen; nothing in this file reads them back.
     */
    public static boolean NewAppInstall = false;
    public static String downloadPackageName = "";
    public static String clickedPackageName = "";
    public static String earnMoreAmount = "";
    public static String earnMoreId = "";
    private String id, name, icon, install_point, link, message, day_1_point, day_2_point, day_3_point, day_4_point, day_5_point, day_6_point, day_7_point;
    private String packageName = "";
    private TextView txtInstall;

    /**
     * Works only after onCreate has run at least once, because txtBalance is null before that; it
     * writes Utils.balance into the latest instance's view.
     */
    public static void setActionBarBalance() {
        txtBalance.setText(Utils.balance);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_new_task_des);

        initAds();

        TextView txtName = (TextView) findViewById(R.id.txtName);
        txtName.setTypeface(Utils.font, Typeface.NORMAL);
        txtName.setText("Days");

        txtBalance = (TextView) findViewById(R.id.txtBalance);
        txtBalance.setTypeface(Utils.font, Typeface.NORMAL);
        txtBalance.setText(Utils.balance);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle("");
        setSupportActionBar(toolbar);
        toolbar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            // The extras are read only when "name" is present; otherwise every field stays null
            // and each point line below shows the word "null".
            if (bundle.containsKey("name")) {
                id = bundle.getString("id");
                name = bundle.getString("name");
                icon = bundle.getString("icon");
                install_point = bundle.getString("install_point");
                link = bundle.getString("link");
                message = bundle.getString("message");
                day_1_point = bundle.getString("day_1_point");
                day_2_point = bundle.getString("day_2_point");
                day_3_point = bundle.getString("day_3_point");
                day_4_point = bundle.getString("day_4_point");
                day_5_point = bundle.getString("day_5_point");
                day_6_point = bundle.getString("day_6_point");
                day_7_point = bundle.getString("day_7_point");

                txtName.setText(name);

            }
        }

        TextView txtNote = (TextView) findViewById(R.id.txtNote);
        txtNote.setTypeface(Utils.font, Typeface.BOLD);
        txtNote.setText("Download→ Install→ Open");

        TextView txtTitle = (TextView) findViewById(R.id.txtTitle);
        txtTitle.setTypeface(Utils.font, Typeface.BOLD);
        txtTitle.setText(name);

        ImageView imageViewIcon = (ImageView) findViewById(R.id.imageViewIcon);
        imageViewIcon.getLayoutParams().height = Utils.screenWidth / 6;
        imageViewIcon.getLayoutParams().width = Utils.screenWidth / 6;

        try {
            // Here the icon extra is used as the complete image URL, unlike the completed-task
            // list, which builds the URL from IMAGE_PATH.
            Picasso.with(this).load(icon).error(R.drawable.ic_no_image).placeholder(R.drawable.ic_loading).into(imageViewIcon);
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        txtInstall = (TextView) findViewById(R.id.txtInstall);
        txtInstall.setTypeface(Utils.font, Typeface.BOLD);
        // The button is one thirteenth of the screen height; for example, 1920 px gives 147 px.
        txtInstall.getLayoutParams().height = Utils.screenHeight / 13;
        txtInstall.setText("Download");
        txtInstall.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Everything after the first "=" is taken, so text ending in "id=com.example.app"
                // yields "com.example.app"; with no "=", indexOf returns -1 and the whole link is
                // used.
                packageName = link.substring(link.indexOf("=") + 1, link.length());

                if (Utils.isApplicationInstall(packageName, NewTaskDescriptionActivity.this)) {
                    Utils.showDialog(NewTaskDescriptionActivity.this, "Warning", "This Application Already install in your Phone.");
                } else {
                    // Request code 100; onActivityResult checks the install state no matter which
                    // code or result comes back.
                    startActivityForResult(new Intent(Intent.ACTION_VIEW, Uri.parse(link)), 100);
                    // The static fields are recorded only when the link is opened, so tapping for
                    // an app that is already installed leaves their earlier values unchanged.
                    NewAppInstall = true;
                    earnMoreAmount = install_point;
                    earnMoreId = id;
                    clickedPackageName = link.substring(link.indexOf("=") + 1, link.length());
                    downloadPackageName = "";
                }
            }
        });

        TextView txtText = (TextView) findViewById(R.id.txtText);
        txtText.setTypeface(Utils.font, Typeface.BOLD);
        txtText.setText(message);

        TextView txtPoint = (TextView) findViewById(R.id.txtPoint);
        txtPoint.setTypeface(Utils.font, Typeface.BOLD);
        // Eight lines separated by br tags, each with its value wrapped in a font color tag,
        // passed to Utils.fromHtml; a null extra is joined in as "null".
        String strPoint = "Point : <font color='#1b9f91'>" + install_point + "</font> (On first time installation)" + "<br>" +
                "Point : <font color='#1b9f91'>" + day_1_point + "</font> (Day-1)<br>" +
                "Point : <font color='#1b9f91'>" + day_2_point + "</font> (Day-2)" + "<br>" +
                "Point : <font color='#1b9f91'>" + day_3_point + "</font> (Day-3)" + "<br>" +
                "Point : <font color='#1b9f91'>" + day_4_point + "</font> (Day-4)" + "<br>" +
                "Point : <font color='#1b9f91'>" + day_5_point + "</font> (Day-5)" + "<br>" +
                "Point : <font color='#1b9f91'>" + day_6_point + "</font> (Day-6)" + "<br>" +
                "Point : <font color='#1b9f91'>" + day_7_point + "</font> (Day-7)";
        txtPoint.setText(Utils.fromHtml(strPoint));


        StateProgressBar stateProgressBar = (StateProgressBar) findViewById(R.id.stateProgressBar);
        stateProgressBar.setStateDescriptionData(descriptionData);
        // This screen always marks day one of seven.
        stateProgressBar.setCurrentStateNumber(StateProgressBar.StateNumber.ONE);
        stateProgressBar.setMaxStateNumber(StateProgressBar.StateNumber.SEVEN);

    }

    /**
     * Sets up the ad image and passes the adView container to Utils.ShowAds.
     */
    private void initAds() {
        ImageView imageView = (ImageView) findViewById(R.id.imageView);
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

        imageView.setVisibility(View.INVISIBLE);
        LinearLayout adView = (LinearLayout) findViewById(R.id.adView);
        Utils.ShowAds(adView, this, 0);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        try {
            // The check is repeated after returning from the opened link; if link is null, the
            // exception is caught and the button label stays as it was.
            packageName = link.substring(link.indexOf("=") + 1, link.length());
            if (Utils.isApplicationInstall(packageName, this)) {
                txtInstall.setText("Downloaded");
            } else {
                txtInstall.setText("Download");
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        // Back simply closes this screen.
        finish();
    }
}
