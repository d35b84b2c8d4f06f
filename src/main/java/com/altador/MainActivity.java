/*
 * Runs the main screen: a single content area whose fragment is swapped by displayView, driven
 * both by the drawer list callback and by the drawer rows wired up in onCreate. The toolbar title
 * and balance views are held in static fields, so the static setters can refresh them once
 * onCreate has found them. The static flags isTaskCompleted and isDownloadCompleted are read in
 * onActivityResult to send the screen back to the wallet after a child activity returns. Init must
 * run before any row is styled, because every row reads Utils.font and Utils.screenHeight. Back
 * presses close the drawer first, then use selectedItem to decide whether the double-press exit
 * applies.
 */
package com.altador;

import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.altador.advertiser.AdvertiserFragment;
import com.altador.faq.FAQFragment;
import com.altador.notification.NotificationFragment;
import com.altador.offer.DailyOfferActivity;
import com.altador.offerwall.BumperOfferActivity;
import com.altador.offerwall.OfferWallFragment;
import com.altador.profile.ProfileActivity;
import com.altador.redeem.RedeemFragment;
import com.altador.support.SupportActivity;
import com.altador.task.TaskActivity;
import com.altador.terms.PrivacyFragment;
import com.altador.terms.TermsFragment;
import com.altador.wallet.WalletFragment;
import com.altador.week_offer.CompletedTaskActivity;
import com.altador.week_offer.CurrentTaskActivity;
import com.altador.week_offer.NewTaskFragment;

import java.util.List;

/**
 * Receives drawer list selections through onDrawerItemSelected and hands them to displayView
 * unchanged, so the drawer's list indexes must follow the position map documented on displayView.
 */
public class MainActivity extends AppCompatActivity implements FragmentDrawer.FragmentDrawerListener {

    /**
     * Armed by the first back press on the wallet and cleared again 2000 ms later by appExit's
     * delayed runnable.
     */
    private boolean doubleBackToExitPressedOnce = false;
    /**
     * Static so setActionbarTitle can be called without an instance; it stays null until onCreate
     * finds the view, and calling the setter before then throws NullPointerException.
     */
    public static TextView txtTitle = null;
    /**
     * Holds the position of the last section that actually put a fragment on screen; onBackPressed
     * offers the exit only while this is 0.
     */
    public static int selectedItem = -1;
    public static TextView txtTotalUser;

    /**
     * Read and reset in onActivityResult; when either flag is true, the next activity result
     * replaces the content with the wallet.
     */
    public static boolean isTaskCompleted = false;
    public static boolean isDownloadCompleted = false;

    /**
     * Applies the shared Utils.font in normal weight each time, because the title view is styled
     * here rather than once in onCreate.
     */
    public static void setActionbarTitle(String actionbarTitle) {
        txtTitle.setTypeface(Utils.font, Typeface.NORMAL);
        txtTitle.setText(actionbarTitle);
    }

    /**
     * Copies the current Utils.balance into the toolbar, so the balance must be updated in Utils
     * before this is called.
     */
    public static void setActionBarBalance() {
        txtTotalUser.setTypeface(Utils.font, Typeface.NORMAL);
        txtTotalUser.setText(Utils.balance);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any failure here, such as a view not yet found, is caught and printed, so a result never
        // crashes the activity.
        try {
            setActionBarBalance();

            // Return to the wallet once a task or download has been completed
            if (isTaskCompleted || isDownloadCompleted) {
                WalletFragment fragment = new WalletFragment();
                String title = getString(R.string.nav_item_wallet);
                FragmentManager fragmentManager = getSupportFragmentManager();
                FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                // Replaces the content directly instead of going through displayView, so
                // selectedItem is left as it was and no ad is shown.
                fragmentTransaction.replace(R.id.container_body, fragment);
                fragmentTransaction.commit();
                setActionbarTitle(title);
                setActionBarBalance();
                // Both flags are cleared after the wallet is shown, so a later result does not
                // navigate a second time.
                isTaskCompleted = false;
                isDownloadCompleted = false;
            }

        } catch (Exception ex) {
            try {
                ex.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        // Must come before the views are styled below, since it fills Utils.font and
        // Utils.screenHeight, which every row setup reads.
        Init();

        txtTotalUser = (TextView) findViewById(R.id.txtTotalUser);
        txtTotalUser.setTypeface(Utils.font, Typeface.BOLD);
        // Starts empty; the balance text appears when displayView or onActivityResult calls
        // setActionBarBalance.
        txtTotalUser.setText("");
        txtTotalUser.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping the balance opens the wallet section, the same as position 0 from the
                // drawer.
                displayView(0);
            }
        });

        Toolbar mToolbar = (Toolbar) findViewById(R.id.toolbar);
        txtTitle = (TextView) findViewById(R.id.txtTitle);
        setSupportActionBar(mToolbar);
        if (getSupportActionBar() != null){
            getSupportActionBar().setDisplayShowHomeEnabled(true);
        }

        // The drawer fragment is declared in the layout, so it is looked up by id rather than
        // created here.
        FragmentDrawer drawerFragment = (FragmentDrawer) getSupportFragmentManager().findFragmentById(R.id.fragment_navigation_drawer);
        drawerFragment.setUp((DrawerLayout) findViewById(R.id.drawer_layout), mToolbar);

        // Opened from a notification: show the help page instead of the wallet
        Bundle bundle = getIntent().getExtras();
        // Only the presence of the key is checked and its value is ignored; a launch with that
        // extra opens the help page, position 9, instead of the wallet.
        if (bundle != null && bundle.containsKey("isFromNotification")) {
            displayView(9);
        } else {
            displayView(0);
        }

        // Each call wires one drawer row: its click action, bold font, and a height scaled from
        // the screen height. The rows touch only their own views, so the order of these calls does
        // not matter.
        Help();
        Wallet();
        WeeklyOffer();
        DailyOffer();
        OffersWall();
        BumperOffer();
        Redeem();
        Notification();
        Profile();
        ContactAdmin();
        Rate();
        Advertiser();
        Privacy();
        Terms();
    }

    /**
     * Wallet row shows position 0 through displayView.
     */
    private void Wallet() {
        LinearLayout layoutWallet = (LinearLayout) findViewById(R.id.layoutWallet);
        layoutWallet.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                displayView(0);
            }
        });
        TextView txtWallet = (TextView) findViewById(R.id.txtWallet);
        txtWallet.setTypeface(Utils.font, Typeface.BOLD);
        // Row height is one thirteenth of the screen height in pixels; on a 1920 px tall screen,
        // integer division gives 1920 / 13 = 147 px.
        txtWallet.getLayoutParams().height = Utils.screenHeight / 13;

        ImageView imageViewWallet = (ImageView) findViewById(R.id.imageViewWallet);
        // The icon is made square at the same size as its text row.
        imageViewWallet.getLayoutParams().width = Utils.screenHeight / 13;
        imageViewWallet.getLayoutParams().height = Utils.screenHeight / 13;
    }

    private void Help() {
        LinearLayout layoutHelp = (LinearLayout) findViewById(R.id.layoutHelp);
        layoutHelp.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                displayView(9);
            }
        });
        TextView txtHelp = (TextView) findViewById(R.id.txtHelp);
        txtHelp.setTypeface(Utils.font, Typeface.BOLD);
        txtHelp.getLayoutParams().height = Utils.screenHeight / 13;

        ImageView imageViewHelp = (ImageView) findViewById(R.id.imageViewHelp);
        imageViewHelp.getLayoutParams().width = Utils.screenHeight / 13;
        imageViewHelp.getLayoutParams().height = Utils.screenHeight / 13;
    }

    /**
     * Tracks whether the task sub-menu is shown; it must start false to match the GONE visibility
     * set in WeeklyOffer.
     */
    private boolean isNewTaskClicked = false;

    /**
     * Builds the expandable task group: the header row toggles a sub-menu holding the new, current
     * and completed entries.
     */
    private void WeeklyOffer() {
        final LinearLayout layoutSubTask = (LinearLayout) findViewById(R.id.layoutSubTask);
        layoutSubTask.setVisibility(View.GONE);

        LinearLayout layoutWeeklyOffer = (LinearLayout) findViewById(R.id.layoutWeeklyOffer);
        layoutWeeklyOffer.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Toggle the task sub-menu
                if (isNewTaskClicked) {
                    layoutSubTask.setVisibility(View.GONE);
                    isNewTaskClicked = false;
                } else {
                    layoutSubTask.setVisibility(View.VISIBLE);
                    isNewTaskClicked = true;
                }
            }
        });
        TextView txtWeeklyOffer = (TextView) findViewById(R.id.txtWeeklyOffer);
        txtWeeklyOffer.setTypeface(Utils.font, Typeface.BOLD);
        // Header rows of top-level groups use one eleventh of the screen height, so they are
        // taller than the /13 sub-rows; 1920 / 11 = 174 px against 147 px.
        txtWeeklyOffer.getLayoutParams().height = Utils.screenHeight / 11;

        ImageView imageViewWeeklyOffer = (ImageView) findViewById(R.id.imageViewWeeklyOffer);
        imageViewWeeklyOffer.getLayoutParams().width = Utils.screenHeight / 11;
        imageViewWeeklyOffer.getLayoutParams().height = Utils.screenHeight / 11;

        TextView txtNew = (TextView) findViewById(R.id.txtNew);
        txtNew.setTypeface(Utils.font, Typeface.BOLD);
        txtNew.getLayoutParams().height = Utils.screenHeight / 13;
        // New task stays in this activity as fragment position 8, while the other two entries
        // start separate activities.
        txtNew.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                displayView(8);
                // The sub-menu stays visible after a sub-item is chosen, so the flag is kept true
                // and the next header tap hides it.
                isNewTaskClicked = true;
                DrawerLayout mDrawerLayout = FragmentDrawer.mDrawerLayout;
                mDrawerLayout.closeDrawer(Gravity.START);
            }
        });

        TextView txtCurrent = (TextView) findViewById(R.id.txtCurrent);
        txtCurrent.setTypeface(Utils.font, Typeface.BOLD);
        txtCurrent.getLayoutParams().height = Utils.screenHeight / 13;
        txtCurrent.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Intent intent = new Intent(MainActivity.this, CurrentTaskActivity.class);
                // Started for a result, so returning here refreshes the balance in
                // onActivityResult and can switch to the wallet if a completion flag was set.
                startActivityForResult(intent, 100);
                isNewTaskClicked = true;
                DrawerLayout mDrawerLayout = FragmentDrawer.mDrawerLayout;
                mDrawerLayout.closeDrawer(Gravity.START);
                // The full-screen ad is requested after the new activity is started and the drawer
                // is closed.
                Utils.ShowFullScreenAds(MainActivity.this, 0);
            }
        });

        TextView txtComplete = (TextView) findViewById(R.id.txtComplete);
        txtComplete.setTypeface(Utils.font, Typeface.BOLD);
        txtComplete.getLayoutParams().height = Utils.screenHeight / 13;
        txtComplete.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Intent intent = new Intent(MainActivity.this, CompletedTaskActivity.class);
                startActivityForResult(intent, 100);
                isNewTaskClicked = true;
                DrawerLayout mDrawerLayout = FragmentDrawer.mDrawerLayout;
                mDrawerLayout.closeDrawer(Gravity.START);
                Utils.ShowFullScreenAds(MainActivity.this, 0);
            }
        });
    }

    /**
     * Daily offer opens its own activity for a result, so coming back runs onActivityResult the
     * same way as the task entries do.
     */
    private void DailyOffer() {
        LinearLayout layoutDailyOffer = (LinearLayout) findViewById(R.id.layoutDailyOffer);
        layoutDailyOffer.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Intent intentDailyOffer = new Intent(MainActivity.this, DailyOfferActivity.class);
                startActivityForResult(intentDailyOffer, 100);
                DrawerLayout mDrawerLayout = FragmentDrawer.mDrawerLayout;
                mDrawerLayout.closeDrawer(Gravity.START);
                Utils.ShowFullScreenAds(MainActivity.this, 0);
            }
        });
        TextView txtDailyOffer = (TextView) findViewById(R.id.txtDailyOffer);
        txtDailyOffer.setTypeface(Utils.font, Typeface.BOLD);
        txtDailyOffer.getLayoutParams().height = Utils.screenHeight / 11;

        ImageView imageViewDailyOffer = (ImageView) findViewById(R.id.imageViewDailyOffer);
        imageViewDailyOffer.getLayoutParams().width = Utils.screenHeight / 11;
        imageViewDailyOffer.getLayoutParams().height = Utils.screenHeight / 11;
    }

    /**
     * Launches TaskActivity with plain startActivity, so returning from it does not run
     * onActivityResult or refresh the balance.
     */
    private void OffersWall() {
        LinearLayout layoutOffersWall = (LinearLayout) findViewById(R.id.layoutOffersWall);
        layoutOffersWall.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Intent intentTask = new Intent(MainActivity.this, TaskActivity.class);
                startActivity(intentTask);
                DrawerLayout mDrawerLayout = FragmentDrawer.mDrawerLayout;
                mDrawerLayout.closeDrawer(Gravity.START);
                Utils.ShowFullScreenAds(MainActivity.this, 0);
            }
        });
        TextView txtOffersWall = (TextView) findViewById(R.id.txtOffersWall);
        txtOffersWall.setTypeface(Utils.font, Typeface.BOLD);
        txtOffersWall.getLayoutParams().height = Utils.screenHeight / 11;

        ImageView imageViewOffersWall = (ImageView) findViewById(R.id.imageViewOffersWall);
        imageViewOffersWall.getLayoutParams().width = Utils.screenHeight / 11;
        imageViewOffersWall.getLayoutParams().height = Utils.screenHeight / 11;
    }

    /**
     * Bumper offer is also started without a result, so returning from it leaves the toolbar as it
     * was.
     */
    private void BumperOffer() {
        LinearLayout layoutBumperOffer = (LinearLayout) findViewById(R.id.layoutBumperOffer);
        layoutBumperOffer.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Intent intent = new Intent(MainActivity.this, BumperOfferActivity.class);
                startActivity(intent);
                DrawerLayout mDrawerLayout = FragmentDrawer.mDrawerLayout;
                mDrawerLayout.closeDrawer(Gravity.START);
                Utils.ShowFullScreenAds(MainActivity.this, 0);
            }
        });
        TextView txtBumperOffer = (TextView) findViewById(R.id.txtBumperOffer);
        txtBumperOffer.setTypeface(Utils.font, Typeface.BOLD);
        txtBumperOffer.getLayoutParams().height = Utils.screenHeight / 13;

        ImageView imageViewBumperOffer = (ImageView) findViewById(R.id.imageViewBumperOffer);
        imageViewBumperOffer.getLayoutParams().width = Utils.screenHeight / 13;
        imageViewBumperOffer.getLayoutParams().height = Utils.screenHeight / 13;
    }

    /**
     * Redeem row shows fragment position 7.
     */
    private void Redeem() {
        LinearLayout layoutRedeem = (LinearLayout) findViewById(R.id.layoutRedeem);
        layoutRedeem.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                displayView(7);
            }
        });
        TextView txtRedeem = (TextView) findViewById(R.id.txtRedeem);
        txtRedeem.setTypeface(Utils.font, Typeface.BOLD);
        txtRedeem.getLayoutParams().height = Utils.screenHeight / 13;

        ImageView imageViewRedeem = (ImageView) findViewById(R.id.imageViewRedeem);
        imageViewRedeem.getLayoutParams().width = Utils.screenHeight / 13;
        imageViewRedeem.getLayoutParams().height = Utils.screenHeight / 13;
    }

    /**
     * Notification row shows fragment position 2.
     */
    private void Notification() {
        LinearLayout layoutNotification = (LinearLayout) findViewById(R.id.layoutNotification);
        layoutNotification.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                displayView(2);
            }
        });
        TextView txtNotification = (TextView) findViewById(R.id.txtNotification);
        txtNotification.setTypeface(Utils.font, Typeface.BOLD);
        txtNotification.getLayoutParams().height = Utils.screenHeight / 13;

        ImageView imageViewNotification = (ImageView) findViewById(R.id.imageViewNotification);
        imageViewNotification.getLayoutParams().width = Utils.screenHeight / 13;
        imageViewNotification.getLayoutParams().height = Utils.screenHeight / 13;
    }

    /**
     * Profile opens as a separate activity without a result, and it closes the drawer itself
     * because displayView is not involved.
     */
    private void Profile() {
        LinearLayout layoutProfile = (LinearLayout) findViewById(R.id.layoutProfile);
        layoutProfile.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Intent intentProfile = new Intent(MainActivity.this, ProfileActivity.class);
                startActivity(intentProfile);
                DrawerLayout mDrawerLayout = FragmentDrawer.mDrawerLayout;
                mDrawerLayout.closeDrawer(Gravity.START);
                Utils.ShowFullScreenAds(MainActivity.this, 0);
            }
        });
        TextView txtProfile = (TextView) findViewById(R.id.txtProfile);
        txtProfile.setTypeface(Utils.font, Typeface.BOLD);
        txtProfile.getLayoutParams().height = Utils.screenHeight / 13;

        ImageView imageViewProfile = (ImageView) findViewById(R.id.imageViewProfile);
        imageViewProfile.getLayoutParams().width = Utils.screenHeight / 13;
        imageViewProfile.getLayoutParams().height = Utils.screenHeight / 13;
    }

    /**
     * Contact row opens the support activity and closes the drawer, following the same pattern as
     * Profile.
     */
    private void ContactAdmin() {
        LinearLayout layoutContact = (LinearLayout) findViewById(R.id.layoutContact);
        layoutContact.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Intent intentSupport = new Intent(MainActivity.this, SupportActivity.class);
                startActivity(intentSupport);
                DrawerLayout mDrawerLayout = FragmentDrawer.mDrawerLayout;
                mDrawerLayout.closeDrawer(Gravity.START);
                Utils.ShowFullScreenAds(MainActivity.this, 0);
            }
        });
        TextView txtContact = (TextView) findViewById(R.id.txtContact);
        txtContact.setTypeface(Utils.font, Typeface.BOLD);
        txtContact.getLayoutParams().height = Utils.screenHeight / 13;

        ImageView imageViewContact = (ImageView) findViewById(R.id.imageViewContact);
        imageViewContact.getLayoutParams().width = Utils.screenHeight / 13;
        imageViewContact.getLayoutParams().height = Utils.screenHeight / 13;
    }

    /**
     * Rate row goes to position 3, which opens the store page and shows no fragment or ad.
     */
    private void Rate() {
        LinearLayout layoutRate = (LinearLayout) findViewById(R.id.layoutRate);
        layoutRate.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                displayView(3);
            }
        });
        TextView txtRate = (TextView) findViewById(R.id.txtRate);
        txtRate.setTypeface(Utils.font, Typeface.BOLD);
        txtRate.getLayoutParams().height = Utils.screenHeight / 13;

        ImageView imageViewRate = (ImageView) findViewById(R.id.imageViewRate);
        imageViewRate.getLayoutParams().width = Utils.screenHeight / 13;
        imageViewRate.getLayoutParams().height = Utils.screenHeight / 13;
    }

    /**
     * Advertiser row shows fragment position 6.
     */
    private void Advertiser() {
        LinearLayout layoutAdvertise = (LinearLayout) findViewById(R.id.layoutAdvertise);
        layoutAdvertise.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                displayView(6);
            }
        });
        TextView txtAdvertise = (TextView) findViewById(R.id.txtAdvertise);
        txtAdvertise.setTypeface(Utils.font, Typeface.BOLD);
        txtAdvertise.getLayoutParams().height = Utils.screenHeight / 13;

        ImageView imageViewAdvertise = (ImageView) findViewById(R.id.imageViewAdvertise);
        imageViewAdvertise.getLayoutParams().width = Utils.screenHeight / 13;
        imageViewAdvertise.getLayoutParams().height = Utils.screenHeight / 13;
    }

    /**
     * Terms row shows fragment position 4.
     */
    private void Terms() {
        LinearLayout layoutTerms = (LinearLayout) findViewById(R.id.layoutTerms);
        layoutTerms.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                displayView(4);
            }
        });
        TextView txtTerms = (TextView) findViewById(R.id.txtTerms);
        txtTerms.setTypeface(Utils.font, Typeface.BOLD);
        txtTerms.getLayoutParams().height = Utils.screenHeight / 13;

        ImageView imageViewTerms = (ImageView) findViewById(R.id.imageViewTerms);
        imageViewTerms.getLayoutParams().width = Utils.screenHeight / 13;
        imageViewTerms.getLayoutParams().height = Utils.screenHeight / 13;
    }

    /**
     * Privacy row shows fragment position 5.
     */
    private void Privacy() {
        LinearLayout layoutPrivacy = (LinearLayout) findViewById(R.id.layoutPrivacy);
        layoutPrivacy.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                displayView(5);
            }
        });
        TextView txtPrivacy = (TextView) findViewById(R.id.txtPrivacy);
        txtPrivacy.setTypeface(Utils.font, Typeface.BOLD);
        txtPrivacy.getLayoutParams().height = Utils.screenHeight / 13;

        ImageView imageViewPrivacy = (ImageView) findViewById(R.id.imageViewPrivacy);
        imageViewPrivacy.getLayoutParams().width = Utils.screenHeight / 13;
        imageViewPrivacy.getLayoutParams().height = Utils.screenHeight / 13;
    }

    @Override
    public void onDrawerItemSelected(View view, int position) {
        displayView(position);
    }

    /**
     * Position map: 0 wallet, 1 offer wall, 2 notification, 3 rate, 4 terms, 5 privacy, 6
     * advertiser, 7 redeem, 8 new task, 9 help. Any other value replaces nothing and leaves
     * selectedItem as it was, but still closes the drawer.
     */
    private void displayView(int position) {
        // Stays null for position 3 and for unknown positions, and that null is what later skips
        // the replace and the selectedItem update.
        Fragment fragment = null;
        String title = getString(R.string.app_name);

        // Every position except rate shows a full-screen ad before switching, including positions
        // that match no case.
        if (position != 3) {
            Utils.ShowFullScreenAds(MainActivity.this, 0);
        }

        switch (position) {
            case 0:
                fragment = new WalletFragment();
                title = "Wallet";
                break;

            case 1:
                fragment = new OfferWallFragment();
                title = "Offer Wall";
                break;

            case 2:
                fragment = new NotificationFragment();
                title = "Notification";
                break;

            case 3:
                // Rate: open the app's store page
                try {
                    // The store page address is built from this app's package name at runtime;
                    // failures, such as no app able to handle the view intent, are caught and
                    // printed.
                    Intent intentRate = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + this.getPackageName()));
                    startActivity(intentRate);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
                break;

            case 4:
                fragment = new TermsFragment();
                title = "Terms";
                break;

            case 5:
                fragment = new PrivacyFragment();
                title = "Privacy Policy";
                break;

            case 6:
                fragment = new AdvertiserFragment();
                title = "Advertiser";
                break;

            case 7:
                fragment = new RedeemFragment();
                title = "Redeem";
                break;

            case 8:
                fragment = new NewTaskFragment();
                title = "New Task";
                break;

            case 9:
                fragment = new FAQFragment();
                title = "Help";
                break;

            default:
                break;
        }

        // Rate and unknown positions show no section, so back keeps following the one on screen.
        if (fragment != null) {
            selectedItem = position;
        }

        // popBackStack only queues the pop, so the entry count does not drop inside the loop; with
        // three entries the loop runs three times and queues three pops. This empties the back
        // stack before the new section replaces the content.
        if (getSupportFragmentManager().getBackStackEntryCount() > 0) {
            for (int i = 0; i < getSupportFragmentManager().getBackStackEntryCount(); i++) {
                getSupportFragmentManager().popBackStack();
            }
        }

        if (fragment != null) {
            FragmentManager fragmentManager = getSupportFragmentManager();
            FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
            fragmentTransaction.replace(R.id.container_body, fragment);
            // commit is asynchronous, so the title and balance below are updated before the new
            // fragment is actually attached.
            fragmentTransaction.commit();
            setActionbarTitle(title);
            setActionBarBalance();
        }

        // The drawer is closed for every position, including rate and unknown values.
        DrawerLayout mDrawerLayout = FragmentDrawer.mDrawerLayout;
        mDrawerLayout.closeDrawer(Gravity.START);

    }

    // Schedules a relaunch shortly after, then kills the process
    private void restartApp() {
        // The relaunch targets this activity, so the app returns to its main screen after the
        // process ends.
        Intent mStartActivity = new Intent(MainActivity.this, MainActivity.class);
        int mPendingIntentId = 123456;
        // FLAG_CANCEL_CURRENT cancels any earlier pending intent with the same request id, so only
        // the newest relaunch is kept.
        PendingIntent mPendingIntent = PendingIntent.getActivity(MainActivity.this, mPendingIntentId, mStartActivity, PendingIntent.FLAG_CANCEL_CURRENT);
        AlarmManager mgr = (AlarmManager) MainActivity.this.getSystemService(Context.ALARM_SERVICE);
        // The RTC alarm fires 100 ms after now and does not wake the device; System.exit then ends
        // the process so the alarm can start a fresh one.
        mgr.set(AlarmManager.RTC, System.currentTimeMillis() + 100, mPendingIntent);
        System.exit(0);
    }

    @Override
    public void onBackPressed() {
        DrawerLayout mDrawerLayout = FragmentDrawer.mDrawerLayout;
        if (mDrawerLayout.isDrawerOpen(Gravity.START)) {
            mDrawerLayout.closeDrawer(Gravity.START);
            return;
        } else if (selectedItem == 0) {
            appExit();
        }
    }

    /**
     * Finishes the activity only if a second press comes within 2000 ms of the first; otherwise it
     * arms the flag and shows a hint.
     */
    protected void appExit() {
        if (doubleBackToExitPressedOnce) {
            finish();
        } else {
            this.doubleBackToExitPressedOnce = true;
            Toast toast = Toast.makeText(this, "Press once again to exit!", Toast.LENGTH_SHORT);
            toast.show();
            // The Handler is created on the main thread, so the reset runs there 2000 ms later and
            // disarms the exit.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    doubleBackToExitPressedOnce = false;
                }
            }, 2000);
        }
    }

    /**
     * Fills the shared Utils values that the rest of this activity reads: user details, the font
     * loaded from assets, and screen metrics.
     */
    private void Init() {
        Utils.getUserDetail(this);

        Utils.font = Typeface.createFromAsset(getAssets(), Utils.fontName);


        WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        DisplayMetrics metrics = new DisplayMetrics();
        display.getMetrics(metrics);

        Utils.screenWidth = metrics.widthPixels;
        Utils.screenHeight = metrics.heightPixels;
        // The text box size is one fourteenth of the screen height; a 1920 px screen gives 1920 /
        // 14 = 137 px.
        Utils.textBoxSize = metrics.heightPixels / 14;


        // getDeviceId can throw a SecurityException when phone-state permission is missing; it is
        // caught, and Utils.imeiNo keeps whatever value it had before.
        try {
            TelephonyManager telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
            Utils.imeiNo = telephonyManager.getDeviceId();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void getCurrentOpenAPP() {
        ActivityManager am = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);

        List<ActivityManager.RunningAppProcessInfo> runningAppProcessInfo = am.getRunningAppProcesses();

        for (int i = 0; i < runningAppProcessInfo.size(); i++) {
            if (runningAppProcessInfo.get(i).processName.equals("com.the.app.you.are.looking.for")) {

            }
        }
    }

    /**
     * Compares the package of the top activity in the first task returned by getRunningTasks(1)
     * with myPackage; if that list is empty, get(0) throws.
     */
    private boolean isForeground(Context ctx, String myPackage) {
        ActivityManager manager = (ActivityManager) ctx.getSystemService(ACTIVITY_SERVICE);
        List<ActivityManager.RunningTaskInfo> runningTaskInfo = manager.getRunningTasks(1);

        ComponentName componentInfo = runningTaskInfo.get(0).topActivity;
        return componentInfo.getPackageName().equals(myPackage);
    }
}
