/*
 * Builds the "Redeem" screen: the toolbar shows the balance from Utils.balance, and a ViewPager
 * linked to a TabLayout holds two pages, transfer at index 0 and history at index 1. Tapping
 * anywhere on the toolbar or on its up arrow closes the screen.
 */
package com.altador.paytm;

import android.graphics.Typeface;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.TextView;

import com.altador.R;
import com.altador.Utils;

/**
 * Hosts the transfer form and its history in two tabs. The history tab is shown first when the
 * boolean extra isPointTransfer is true, which the transfer form sends after a successful request.
 */
public class PaytmActivity extends AppCompatActivity {
    /**
     * Static, so it holds the balance view of the most recently created instance.
     * setActionBarBalance writes Utils.balance into it, so onCreate must have run first; until
     * then the field is null.
     */
    public static TextView txtBalance;

    public static void setActionBarBalance() {
        txtBalance.setText(Utils.balance);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_paytm);

        TextView txtName = (TextView) findViewById(R.id.txtName);
        txtName.setTypeface(Utils.font, Typeface.NORMAL);
        txtName.setText("Redeem");

        txtBalance = (TextView) findViewById(R.id.txtBalance);
        txtBalance.setTypeface(Utils.font, Typeface.NORMAL);
        txtBalance.setText(Utils.balance);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle("");
        setSupportActionBar(toolbar);
        // The whole toolbar finishes the activity, as does the up arrow below, so either tap goes
        // back.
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

        ViewPager viewPager = (ViewPager) findViewById(R.id.viewPager);
        viewPager.setAdapter(new TabAdapter(getSupportFragmentManager()));

        TabLayout tabLayout = (TabLayout) findViewById(R.id.tabLayout);
        tabLayout.setupWithViewPager(viewPager);

        // This must come after setAdapter. Index 1 is the history page, since getItem returns the
        // history fragment for any position other than 0.
        if (getIntent().getBooleanExtra("isPointTransfer", false)) {
            viewPager.setCurrentItem(1);
        }
    }

    private class TabAdapter extends FragmentPagerAdapter {

        TabAdapter(FragmentManager fm) {
            super(fm);
        }

        /**
         * FragmentPagerAdapter calls this only when the page's fragment is not already in the
         * FragmentManager, so each call builds a new one.
         */
        @Override
        public Fragment getItem(int position) {
            if (position == 0) {
                return new PaytmTransferFragment();
            }
            return new PaytmHistoryFragment();
        }

        @Override
        public int getCount() {
            return 2;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return position == 0 ? "Transfer" : "History";
        }
    }
}
