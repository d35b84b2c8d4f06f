/*
 * Lists the user's current app tasks in a one-column grid, each row showing an icon, an install
 * date, seven daily point values and an eight-step progress bar. When online and no content is
 * held, onCreate fetches tasks through getCurrentTask, and parseCurrentTaskResponse fills
 * currentTaskItem and calls setAdapter. A row's Open button stores app_id, package_name and days
 * in fields, launches the app and calls sendOpenAppDetail. That request's getParams reads those
 * fields, and its reply goes to parseOpenAppResponse to refresh the balance. The day helpers each
 * replace stepsBeanList just before getView passes it to the step view.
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
import android.support.annotation.Nullable;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.GridView;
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
import com.altador.stepview.HorizontalStepView;
import com.altador.stepview.StepBean;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * Activity that holds the fetched task list and the values of the last Open click; replies are
 * handled on the main thread, where Volley delivers them, so they can touch views directly.
 */
public class CurrentTaskActivity extends AppCompatActivity {

    private GridView gridView;
    /**
     * Set by a row's Open click and read later by sendOpenAppDetail's getParams instead of being
     * passed as arguments, so the request sends whatever these hold when Volley builds its body.
     */
    private String app_id, package_name, days;
    /**
     * Kept as a field so parseOpenAppResponse can show a new balance without looking the view up
     * again.
     */
    private TextView txtBalance;
    /**
     * Rebuilt by one of the day helpers for each row bound in getView; each helper assigns a new
     * list, so a list already handed to an earlier row's step view is not changed afterwards.
     */
    private List<StepBean> stepsBeanList = new ArrayList<>();
    /**
     * Shown when a fetch fails, errors or gives no usable content, and hidden again after a
     * successful fetch.
     */
    private LinearLayout layoutNoItemFound;

    /**
     * Replaced by both parse methods; onCreate only checks whether it already has content when
     * deciding whether to fetch.
     */
    private CurrentTaskItem currentTaskItem = new CurrentTaskItem();

    /**
     * Prepares the ad area: the image and the floating button get click listeners with empty
     * bodies, the button is hidden, and Utils.ShowAds is given the adView container, this activity
     * and 0.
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

        FloatingActionButton fab = (FloatingActionButton) findViewById(R.id.fab);
        fab.setVisibility(View.GONE);
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });

        imageView.setVisibility(View.INVISIBLE);

        LinearLayout adView = (LinearLayout) findViewById(R.id.adView);
        Utils.ShowAds(adView, this,0);
    }

    /**
     * Steps for a task at day 0: only Start is marked 1 and D-1 to D-7 are all -1, so no step is
     * at 0. For n from 1 to 6 the helpers below follow one pattern: Start and D-1 to D-n get 1,
     * D-(n+1) gets 0 and the rest get -1.
     */
    private void dayStart() {

        StepBean stepBean0 = new StepBean("Start", 1);
        StepBean stepBean1 = new StepBean("D-1", -1);
        StepBean stepBean2 = new StepBean("D-2", -1);
        StepBean stepBean3 = new StepBean("D-3", -1);
        StepBean stepBean4 = new StepBean("D-4", -1);
        StepBean stepBean5 = new StepBean("D-5", -1);
        StepBean stepBean6 = new StepBean("D-6", -1);
        StepBean stepBean7 = new StepBean("D-7", -1);

        stepsBeanList = new ArrayList<>();
        stepsBeanList.add(stepBean0);
        stepsBeanList.add(stepBean1);
        stepsBeanList.add(stepBean2);
        stepsBeanList.add(stepBean3);
        stepsBeanList.add(stepBean4);
        stepsBeanList.add(stepBean5);
        stepsBeanList.add(stepBean6);
        stepsBeanList.add(stepBean7);
    }

    /**
     * Day 1 under that pattern: Start and D-1 are 1, D-2 is 0, and D-3 to D-7 are -1; dayThree
     * likewise gives 1,1,1,1,0,-1,-1,-1.
     */
    private void dayOne() {

        StepBean stepBean0 = new StepBean("Start", 1);
        StepBean stepBean1 = new StepBean("D-1", 1);
        StepBean stepBean2 = new StepBean("D-2", 0);
        StepBean stepBean3 = new StepBean("D-3", -1);
        StepBean stepBean4 = new StepBean("D-4", -1);
        StepBean stepBean5 = new StepBean("D-5", -1);
        StepBean stepBean6 = new StepBean("D-6", -1);
        StepBean stepBean7 = new StepBean("D-7", -1);

        stepsBeanList = new ArrayList<>();
        stepsBeanList.add(stepBean0);
        stepsBeanList.add(stepBean1);
        stepsBeanList.add(stepBean2);
        stepsBeanList.add(stepBean3);
        stepsBeanList.add(stepBean4);
        stepsBeanList.add(stepBean5);
        stepsBeanList.add(stepBean6);
        stepsBeanList.add(stepBean7);
    }

    private void dayTwo() {

        StepBean stepBean0 = new StepBean("Start", 1);
        StepBean stepBean1 = new StepBean("D-1", 1);
        StepBean stepBean2 = new StepBean("D-2", 1);
        StepBean stepBean3 = new StepBean("D-3", 0);
        StepBean stepBean4 = new StepBean("D-4", -1);
        StepBean stepBean5 = new StepBean("D-5", -1);
        StepBean stepBean6 = new StepBean("D-6", -1);
        StepBean stepBean7 = new StepBean("D-7", -1);

        stepsBeanList = new ArrayList<>();
        stepsBeanList.add(stepBean0);
        stepsBeanList.add(stepBean1);
        stepsBeanList.add(stepBean2);
        stepsBeanList.add(stepBean3);
        stepsBeanList.add(stepBean4);
        stepsBeanList.add(stepBean5);
        stepsBeanList.add(stepBean6);
        stepsBeanList.add(stepBean7);
    }

    private void dayThree() {

        StepBean stepBean0 = new StepBean("Start", 1);
        StepBean stepBean1 = new StepBean("D-1", 1);
        StepBean stepBean2 = new StepBean("D-2", 1);
        StepBean stepBean3 = new StepBean("D-3", 1);
        StepBean stepBean4 = new StepBean("D-4", 0);
        StepBean stepBean5 = new StepBean("D-5", -1);
        StepBean stepBean6 = new StepBean("D-6", -1);
        StepBean stepBean7 = new StepBean("D-7", -1);

        stepsBeanList = new ArrayList<>();
        stepsBeanList.add(stepBean0);
        stepsBeanList.add(stepBean1);
        stepsBeanList.add(stepBean2);
        stepsBeanList.add(stepBean3);
        stepsBeanList.add(stepBean4);
        stepsBeanList.add(stepBean5);
        stepsBeanList.add(stepBean6);
        stepsBeanList.add(stepBean7);
    }

    private void dayFour() {

        StepBean stepBean0 = new StepBean("Start", 1);
        StepBean stepBean1 = new StepBean("D-1", 1);
        StepBean stepBean2 = new StepBean("D-2", 1);
        StepBean stepBean3 = new StepBean("D-3", 1);
        StepBean stepBean4 = new StepBean("D-4", 1);
        StepBean stepBean5 = new StepBean("D-5", 0);
        StepBean stepBean6 = new StepBean("D-6", -1);
        StepBean stepBean7 = new StepBean("D-7", -1);

        stepsBeanList = new ArrayList<>();
        stepsBeanList.add(stepBean0);
        stepsBeanList.add(stepBean1);
        stepsBeanList.add(stepBean2);
        stepsBeanList.add(stepBean3);
        stepsBeanList.add(stepBean4);
        stepsBeanList.add(stepBean5);
        stepsBeanList.add(stepBean6);
        stepsBeanList.add(stepBean7);
    }

    private void dayFive() {

        StepBean stepBean0 = new StepBean("Start", 1);
        StepBean stepBean1 = new StepBean("D-1", 1);
        StepBean stepBean2 = new StepBean("D-2", 1);
        StepBean stepBean3 = new StepBean("D-3", 1);
        StepBean stepBean4 = new StepBean("D-4", 1);
        StepBean stepBean5 = new StepBean("D-5", 1);
        StepBean stepBean6 = new StepBean("D-6", 0);
        StepBean stepBean7 = new StepBean("D-7", -1);

        stepsBeanList = new ArrayList<>();
        stepsBeanList.add(stepBean0);
        stepsBeanList.add(stepBean1);
        stepsBeanList.add(stepBean2);
        stepsBeanList.add(stepBean3);
        stepsBeanList.add(stepBean4);
        stepsBeanList.add(stepBean5);
        stepsBeanList.add(stepBean6);
        stepsBeanList.add(stepBean7);
    }

    private void daySix() {

        StepBean stepBean0 = new StepBean("Start", 1);
        StepBean stepBean1 = new StepBean("D-1", 1);
        StepBean stepBean2 = new StepBean("D-2", 1);
        StepBean stepBean3 = new StepBean("D-3", 1);
        StepBean stepBean4 = new StepBean("D-4", 1);
        StepBean stepBean5 = new StepBean("D-5", 1);
        StepBean stepBean6 = new StepBean("D-6", 1);
        StepBean stepBean7 = new StepBean("D-7", 0);

        stepsBeanList = new ArrayList<>();
        stepsBeanList.add(stepBean0);
        stepsBeanList.add(stepBean1);
        stepsBeanList.add(stepBean2);
        stepsBeanList.add(stepBean3);
        stepsBeanList.add(stepBean4);
        stepsBeanList.add(stepBean5);
        stepsBeanList.add(stepBean6);
        stepsBeanList.add(stepBean7);
    }

    /**
     * Day 7 marks all eight steps 1 and leaves none at 0, since there is no D-8 to hold the next
     * step.
     */
    private void daySeven() {

        StepBean stepBean0 = new StepBean("Start", 1);
        StepBean stepBean1 = new StepBean("D-1", 1);
        StepBean stepBean2 = new StepBean("D-2", 1);
        StepBean stepBean3 = new StepBean("D-3", 1);
        StepBean stepBean4 = new StepBean("D-4", 1);
        StepBean stepBean5 = new StepBean("D-5", 1);
        StepBean stepBean6 = new StepBean("D-6", 1);
        StepBean stepBean7 = new StepBean("D-7", 1);

        stepsBeanList = new ArrayList<>();
        stepsBeanList.add(stepBean0);
        stepsBeanList.add(stepBean1);
        stepsBeanList.add(stepBean2);
        stepsBeanList.add(stepBean3);
        stepsBeanList.add(stepBean4);
        stepsBeanList.add(stepBean5);
        stepsBeanList.add(stepBean6);
        stepsBeanList.add(stepBean7);
    }

    /**
     * Builds the screen and starts the first load; every findViewById here depends on
     * setContentView having run first, or the lookups return null.
     */
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_current_task);

        TextView txtNoItemFound = (TextView)findViewById(R.id.txtNoItemFound);
        txtNoItemFound.setTypeface(Utils.font,Typeface.NORMAL);

        ImageView imageViewNoItemFound = (ImageView)findViewById(R.id.imageViewNoItemFound);
        // Square image a third of the screen width, e.g. 1080 / 3 = 360 pixels on a screen 1080
        // pixels wide.
        imageViewNoItemFound.getLayoutParams().width = Utils.screenWidth/3;
        imageViewNoItemFound.getLayoutParams().height = Utils.screenWidth/3;

        layoutNoItemFound = (LinearLayout) findViewById(R.id.layoutNoItemFound);
        // Hidden until a fetch result decides whether there is anything to show.
        layoutNoItemFound.setVisibility(View.GONE);

        TextView txtName = (TextView) findViewById(R.id.txtName);
        txtName.setTypeface(Utils.font,Typeface.NORMAL);
        txtName.setText(R.string.current_task);

        txtBalance = (TextView) findViewById(R.id.txtBalance);
        txtBalance.setTypeface(Utils.font,Typeface.NORMAL);
        // Starts from the balance cached in Utils; parseOpenAppResponse replaces it after a
        // successful report.
        txtBalance.setText(Utils.balance);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        // An empty title keeps the action bar from showing a title of its own next to txtName.
        toolbar.setTitle("");
        setSupportActionBar(toolbar);
        // Tapping anywhere on the toolbar closes the screen, the same as the navigation icon set
        // up below.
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
        // Enables the up arrow, whose taps go to the navigation listener above; the null check
        // guards against getSupportActionBar returning null.
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
        initAds();

        final SwipeRefreshLayout swipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipe_refresh_layout);
        // The pull spinner is switched off at once, here and on each refresh, because
        // getCurrentTask shows its own progress dialog instead.
        swipeRefreshLayout.setRefreshing(false);
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                swipeRefreshLayout.setRefreshing(false);
                // A pull fetches again even when content is already held, unlike the first load at
                // the end of onCreate.
                if (Utils.isNetworkAvailable(CurrentTaskActivity.this)) {
                    getCurrentTask(APIConstant.API_CURRENT_APPLICATION);
                } else {
                    // An offline refresh only shows the internet error dialog; the rows already
                    // shown stay as they are.
                    Utils.showDialog(CurrentTaskActivity.this, Utils.internetErrorTitle, Utils.internetErrorMessage);
                }
            }
        });

        TextView txtMessage = (TextView) findViewById(R.id.txtMessage);
        // The banner view is hidden here, yet the text and scrolling setup below still run
        // whenever Utils.mainMessage is non-empty.
        txtMessage.setVisibility(View.GONE);
        txtMessage.setTypeface(Utils.font);
        if (!TextUtils.isEmpty(Utils.mainMessage)) {
            // Square brackets are removed from the message, e.g. "[Hello]" becomes "Hello".
            txtMessage.setText(Utils.mainMessage.replace("[", "").replace("]", ""));
            // A marquee only scrolls while the TextView is selected and single-line, so these
            // three calls work together.
            txtMessage.setSelected(true);
            txtMessage.setSingleLine(true);
            txtMessage.setEllipsize(TextUtils.TruncateAt.MARQUEE);
        }

        gridView = (GridView) findViewById(R.id.gridView);
        // One column makes the grid lay rows out as a vertical list.
        gridView.setNumColumns(1);

        // Offline, nothing is loaded and only the error dialog shows; the user can pull to refresh
        // later.
        if (Utils.isNetworkAvailable(this)) {
            // When a content list is already held and not empty, the adapter is set without a
            // request; otherwise the tasks are fetched.
            if (currentTaskItem.content != null && currentTaskItem.content.size() != 0) {
                setAdapter();
            } else {
                getCurrentTask(APIConstant.API_CURRENT_APPLICATION);
            }
        } else {
            Utils.showDialog(this, Utils.internetErrorTitle, Utils.internetErrorMessage);
        }
    }

    /**
     * Wraps the current content list in a new adapter; the adapter keeps that list reference, so
     * later replacing currentTaskItem does not change the rows until this runs again.
     */
    private void setAdapter() {

        CurrentTaskAdapter earnMoreAdapter = new CurrentTaskAdapter(currentTaskItem.content);
        gridView.setAdapter(earnMoreAdapter);
    }

    /**
     * Binds each task Content to a row view; positions index straight into the list, so the item
     * id is just the position.
     */
    private class CurrentTaskAdapter extends BaseAdapter {

        private ArrayList<CurrentTaskItem.Content> dataArrayList = new ArrayList<>();

        CurrentTaskAdapter(ArrayList<CurrentTaskItem.Content> dataArrayList) {

            // Stores the given reference in place of the empty default list, so the adapter shows
            // that exact list object.
            this.dataArrayList = dataArrayList;
        }

        @Override
        public int getCount() {
            return dataArrayList.size();
        }

        @Override
        public Object getItem(int i) {
            return dataArrayList.get(i);
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(final int position, View view, ViewGroup viewGroup) {

            final ViewHolder viewHolder;
            // With no view to recycle, a row is inflated and its children looked up once, kept in
            // a ViewHolder stored as the view's tag for later reuse.
            if (view == null) {

                view = getLayoutInflater().inflate(R.layout.list_item_current_task, viewGroup, false);

                viewHolder = new ViewHolder();

                viewHolder.stepView = (HorizontalStepView) view.findViewById(R.id.stepView);

                viewHolder.imageViewIcon = (ImageView) view.findViewById(R.id.imageViewIcon);

                viewHolder.txtMessage = (TextView) view.findViewById(R.id.txtMessage);
                viewHolder.txtMessage.setTypeface(Utils.font, Typeface.NORMAL);

                viewHolder.txtTitle = (TextView) view.findViewById(R.id.txtTitle);
                viewHolder.txtTitle.setTypeface(Utils.font, Typeface.BOLD);

                viewHolder.txtOpenApp = (TextView) view.findViewById(R.id.txtOpenApp);
                viewHolder.txtOpenApp.setTypeface(Utils.font, Typeface.BOLD);
                // The Open button is a third of the screen width and a thirteenth of its height,
                // e.g. 1080 / 3 = 360 and 1920 / 13 = 147 pixels after integer division.
                viewHolder.txtOpenApp.getLayoutParams().width = Utils.screenWidth/3;
                viewHolder.txtOpenApp.getLayoutParams().height = Utils.screenHeight/13;
                viewHolder.txtOpenApp.setText(R.string.open);

                view.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) view.getTag();
            }

            viewHolder.txtTitle.setText(dataArrayList.get(position).name);
            viewHolder.txtTitle.setSelected(true);
            viewHolder.txtTitle.setSingleLine(true);
            viewHolder.txtTitle.setEllipsize(TextUtils.TruncateAt.END);

            String strPoint ;

            // Builds HTML with the install date on the first line, then after a blank line the
            // seven day point values joined by " -- ", each number bold in one fixed color; a null
            // field is concatenated as the text "null".
            strPoint = "Install on <font color='#1b9f91'><b>"+dataArrayList.get(position).date+"</b></font>" +
                    "<br><br>" +
                    "<font color='#1b9f91'><b>"+dataArrayList.get(position).day_1_point+"</b></font> Points (Day-1)" +
                    " -- " +
                    "<font color='#1b9f91'><b>"+dataArrayList.get(position).day_2_point+"</b></font> Points (Day-2)" +
                    " -- " +
                    "<font color='#1b9f91'><b>"+dataArrayList.get(position).day_3_point+"</b></font> Points (Day-3)" +
                    " -- " +
                    "<font color='#1b9f91'><b>"+dataArrayList.get(position).day_4_point+"</b></font> Points (Day-4)" +
                    " -- " +
                    "<font color='#1b9f91'><b>"+dataArrayList.get(position).day_5_point+"</b></font> Points (Day-5)" +
                    " -- " +
                    "<font color='#1b9f91'><b>"+dataArrayList.get(position).day_6_point+"</b></font> Points (Day-6)" +
                    " -- " +
                    "<font color='#1b9f91'><b>"+dataArrayList.get(position).day_7_point+"</b></font> Points (Day-7)";



            viewHolder.txtMessage.setText(Utils.fromHtml(strPoint));

            // Loads the logo from IMAGE_PATH plus application/logo/, the task id, a slash and the
            // logo name, showing ic_loading meanwhile and ic_no_image if the load fails;
            // exceptions thrown while setting up the load are only printed.
            try {
                Picasso.with(CurrentTaskActivity.this).
                        load(APIConstant.IMAGE_PATH + "application/logo/" + dataArrayList.get(position).id + "/" + dataArrayList.get(position).logo)
                        .error(R.drawable.ic_no_image)
                        .placeholder(R.drawable.ic_loading).into(viewHolder.imageViewIcon);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            // The icon is a square a sixth of the screen width, e.g. 1080 / 6 = 180 pixels.
            viewHolder.imageViewIcon.getLayoutParams().height = Utils.screenWidth / 6;
            viewHolder.imageViewIcon.getLayoutParams().width = Utils.screenWidth / 6;

            // The days string picks the step pattern; all eight cases apply the same styling and
            // differ only in the helper they call. A value outside "0" to "7" matches no case, so
            // a recycled view keeps the steps of the row it showed before.
            switch (dataArrayList.get(position).days) {

                case "0":
                    dayStart();
                    // The list must be built just before this call because every row shares the
                    // stepsBeanList field; text size is a sixty-fifth of the width, e.g. 1080 / 65
                    // = 16 after integer division, and the default and attention icons use the
                    // same drawable.
                    viewHolder.stepView.setStepViewTexts(stepsBeanList)
                            .setTextSize(Utils.screenWidth / 65)
                            .setStepsViewIndicatorCompletedLineColor(ContextCompat.getColor(CurrentTaskActivity.this, R.color.colorPrimary))
                            .setStepsViewIndicatorUnCompletedLineColor(ContextCompat.getColor(CurrentTaskActivity.this, R.color.uncompleted_text_color))
                            .setStepViewComplectedTextColor(ContextCompat.getColor(CurrentTaskActivity.this, R.color.colorPrimary))
                            .setStepViewUnComplectedTextColor(ContextCompat.getColor(CurrentTaskActivity.this, R.color.uncompleted_text_color))
                            .setStepsViewIndicatorCompleteIcon(ContextCompat.getDrawable(CurrentTaskActivity.this, R.drawable.complted))
                            .setStepsViewIndicatorDefaultIcon(ContextCompat.getDrawable(CurrentTaskActivity.this, R.drawable.default_icon))
                            .setStepsViewIndicatorAttentionIcon(ContextCompat.getDrawable(CurrentTaskActivity.this, R.drawable.default_icon));
                    break;

                case "1":
                    dayOne();
                    viewHolder.stepView.setStepViewTexts(stepsBeanList)
                            .setTextSize(Utils.screenWidth / 65)
                            .setStepsViewIndicatorCompletedLineColor(ContextCompat.getColor(CurrentTaskActivity.this, R.color.colorPrimary))
                            .setStepsViewIndicatorUnCompletedLineColor(ContextCompat.getColor(CurrentTaskActivity.this, R.color.uncompleted_text_color))
                            .setStepViewComplectedTextColor(ContextCompat.getColor(CurrentTaskActivity.this, R.color.colorPrimary))
                            .setStepViewUnComplectedTextColor(ContextCompat.getColor(CurrentTaskActivity.this, R.color.uncompleted_text_color))
                            .setStepsViewIndicatorCompleteIcon(ContextCompat.getDrawable(CurrentTaskActivity.this, R.drawable.complted))
                            .setStepsViewIndicatorDefaultIcon(ContextCompat.getDrawable(CurrentTaskActivity.this, R.drawable.default_icon))
                            .setStepsViewIndicatorAttentionIcon(ContextCompat.getDrawable(CurrentTaskActivity.this, R.drawable.default_icon));

                    break;

                case "2":
                    dayTwo();
                    viewHolder.stepView.setStepViewTexts(stepsBeanList)
                            .setTextSize(Utils.screenWidth / 65)
                            .setStepsViewIndicatorCompletedLineColor(ContextCompat.getColor(CurrentTaskActivity.this, R.color.colorPrimary))
                            .setStepsViewIndicatorUnCompletedLineColor(ContextCompat.getColor(CurrentTaskActivity.this, R.color.uncompleted_text_color))
                            .setStepViewComplectedTextColor(ContextCompat.getColor(CurrentTaskActivity.this, R.color.colorPrimary))
                            .setStepViewUnComplectedTextColor(ContextCompat.getColor(CurrentTaskActivity.this, R.color.uncompleted_text_color))
                            .setStepsViewIndicatorCompleteIcon(ContextCompat.getDrawable(CurrentTaskActivity.this, R.drawable.complted))
                            .setStepsViewIndicatorDefaultIcon(ContextCompat.getDrawable(CurrentTaskActivity.this, R.drawable.default_icon))
                            .setStepsViewIndicatorAttentionIcon(ContextCompat.getDrawable(CurrentTaskActivity.this, R.drawable.default_icon));
                    break;

                case "3":
                    dayThree();
                    viewHolder.stepView.setStepViewTexts(stepsBeanList)
                            .setTextSize(Utils.screenWidth / 65)
                            .setStepsViewIndicatorCompletedLineColor(ContextCompat.getColor(CurrentTaskActivity.this, R.color.colorPrimary))
                            .setStepsViewIndicatorUnCompletedLineColor(ContextCompat.getColor(CurrentTaskActivity.this, R.color.uncompleted_text_color))
                            .setStepViewComplectedTextColor(ContextCompat.getColor(CurrentTaskActivity.this, R.color.colorPrimary))
                            .setStepViewUnComplectedTextColor(ContextCompat.getColor(CurrentTaskActivity.this, R.color.uncompleted_text_color))
                            .setStepsViewIndicatorCompleteIcon(ContextCompat.getDrawable(CurrentTaskActivity.this, R.drawable.complted))
                            .setStepsViewIndicatorDefaultIcon(ContextCompat.getDrawable(CurrentTaskActivity.this, R.drawable.default_icon))
                            .setStepsViewIndicatorAttentionIcon(ContextCompat.getDrawable(CurrentTaskActivity.this, R.drawable.default_icon));
                    break;

                case "4":
                    dayFour();
                    viewHolder.stepView.setStepViewTexts(stepsBeanList)
                            .setTextSize(Utils.screenWidth / 65)
                            .setStepsViewIndicatorCompletedLineColor(ContextCompat.getColor(CurrentTaskActivity.this, R.color.colorPrimary))
                            .setStepsViewIndicatorUnCompletedLineColor(ContextCompat.getColor(CurrentTaskActivity.this, R.color.uncompleted_text_color))
                            .setStepViewComplectedTextColor(ContextCompat.getColor(CurrentTaskActivity.this, R.color.colorPrimary))
                            .setStepViewUnComplectedTextColor(ContextCompat.getColor(CurrentTaskActivity.this, R.color.uncompleted_text_color))
                            .setStepsViewIndicatorCompleteIcon(ContextCompat.getDrawable(CurrentTaskActivity.this, R.drawable.complted))
                            .setStepsViewIndicatorDefaultIcon(ContextCompat.getDrawable(CurrentTaskActivity.this, R.drawable.default_icon))
                            .setStepsViewIndicatorAttentionIcon(ContextCompat.getDrawable(CurrentTaskActivity.this, R.drawable.default_icon));
                    break;

                case "5":
                    dayFive();
                    viewHolder.stepView.setStepViewTexts(stepsBeanList)
                            .setTextSize(Utils.screenWidth / 65)
                            .setStepsViewIndicatorCompletedLineColor(ContextCompat.getColor(CurrentTaskActivity.this, R.color.colorPrimary))
                            .setStepsViewIndicatorUnCompletedLineColor(ContextCompat.getColor(CurrentTaskActivity.this, R.color.uncompleted_text_color))
                            .setStepViewComplectedTextColor(ContextCompat.getColor(CurrentTaskActivity.this, R.color.colorPrimary))
                            .setStepViewUnComplectedTextColor(ContextCompat.getColor(CurrentTaskActivity.this, R.color.uncompleted_text_color))
                            .setStepsViewIndicatorCompleteIcon(ContextCompat.getDrawable(CurrentTaskActivity.this, R.drawable.complted))
                            .setStepsViewIndicatorDefaultIcon(ContextCompat.getDrawable(CurrentTaskActivity.this, R.drawable.default_icon))
                            .setStepsViewIndicatorAttentionIcon(ContextCompat.getDrawable(CurrentTaskActivity.this, R.drawable.default_icon));
                    break;

                case "6":
                    daySix();
                    viewHolder.stepView.setStepViewTexts(stepsBeanList)
                            .setTextSize(Utils.screenWidth / 65)
                            .setStepsViewIndicatorCompletedLineColor(ContextCompat.getColor(CurrentTaskActivity.this, R.color.colorPrimary))
                            .setStepsViewIndicatorUnCompletedLineColor(ContextCompat.getColor(CurrentTaskActivity.this, R.color.uncompleted_text_color))
                            .setStepViewComplectedTextColor(ContextCompat.getColor(CurrentTaskActivity.this, R.color.colorPrimary))
                            .setStepViewUnComplectedTextColor(ContextCompat.getColor(CurrentTaskActivity.this, R.color.uncompleted_text_color))
                            .setStepsViewIndicatorCompleteIcon(ContextCompat.getDrawable(CurrentTaskActivity.this, R.drawable.complted))
                            .setStepsViewIndicatorDefaultIcon(ContextCompat.getDrawable(CurrentTaskActivity.this, R.drawable.default_icon))
                            .setStepsViewIndicatorAttentionIcon(ContextCompat.getDrawable(CurrentTaskActivity.this, R.drawable.default_icon));
                    break;

                case "7":
                    daySeven();
                    viewHolder.stepView.setStepViewTexts(stepsBeanList)
                            .setTextSize(Utils.screenWidth / 65)
                            .setStepsViewIndicatorCompletedLineColor(ContextCompat.getColor(CurrentTaskActivity.this, R.color.colorPrimary))
                            .setStepsViewIndicatorUnCompletedLineColor(ContextCompat.getColor(CurrentTaskActivity.this, R.color.uncompleted_text_color))
                            .setStepViewComplectedTextColor(ContextCompat.getColor(CurrentTaskActivity.this, R.color.colorPrimary))
                            .setStepViewUnComplectedTextColor(ContextCompat.getColor(CurrentTaskActivity.this, R.color.uncompleted_text_color))
                            .setStepsViewIndicatorCompleteIcon(ContextCompat.getDrawable(CurrentTaskActivity.this, R.drawable.complted))
                            .setStepsViewIndicatorDefaultIcon(ContextCompat.getDrawable(CurrentTaskActivity.this, R.drawable.default_icon))
                            .setStepsViewIndicatorAttentionIcon(ContextCompat.getDrawable(CurrentTaskActivity.this, R.drawable.default_icon));
                    break;
            }

            // A new listener is set on each bind and captures this position, so a recycled button
            // acts on the row it currently shows.
            viewHolder.txtOpenApp.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    try {
                        // The package name is everything after the first '=' in the link, e.g. a
                        // link ending in "?id=x.y.z" gives "x.y.z"; a link with no '=' gives the
                        // whole link, since indexOf returns -1 and the substring starts at 0.
                        String packageName = dataArrayList.get(position).link.substring(dataArrayList.get(position).link.indexOf("=") + 1, dataArrayList.get(position).link.length());

                        // A report is sent only when the package is installed; otherwise a dialog
                        // says the app was not found.
                        if (isApplicationInstall(packageName, CurrentTaskActivity.this)) {

                            // These fields are set before the request is queued because
                            // sendOpenAppDetail's getParams reads them rather than taking
                            // arguments.
                            app_id = dataArrayList.get(position).id;
                            package_name = packageName;

                            // Reports the following day, e.g. days "3" gives nextDay 4 and days
                            // "4"; a non-numeric days throws NumberFormatException, which lands in
                            // the catch below.
                            int nextDay = Integer.parseInt(dataArrayList.get(position).days) + 1;
                            days = nextDay + "";

                            // getLaunchIntentForPackage returns null for a package with no
                            // launcher activity; then nothing opens, but the report below is still
                            // sent.
                            Intent launchIntent = getPackageManager().getLaunchIntentForPackage(packageName);
                            if (launchIntent != null) {
                                startActivityForResult(launchIntent, 100);
                            }

                            sendOpenAppDetail(APIConstant.API_SET_APPLICATION_DAYS);

                        } else {
                            Utils.showDialog(CurrentTaskActivity.this, "No App Found", "Application is not found in your phone\nMay be it was removed");
                        }
                    } catch (Exception e) {
                        // Any exception in the handler, such as a null link or the number parse
                        // above, ends here with the No Data dialog and no report.
                        Utils.showDialog(CurrentTaskActivity.this, "No Data", "Application is not found in your phone\nMay be it was removed");
                    }
                }
            });

            return view;
        }

        /**
         * Caches a row's child views so findViewById runs only when the row is inflated.
         */
        private class ViewHolder {
            private HorizontalStepView stepView;
            private ImageView imageViewIcon;
            private TextView txtTitle, txtMessage, txtOpenApp;
        }
    }

    /**
     * Parses the reply into currentTaskItem with Gson. Success needs a non-null item, non-null
     * content and status "success"; then rows are shown, the server message is toasted and the
     * empty layout hidden. Any other status shows the server message in a dialog together with the
     * empty layout.
     */
    private void parseCurrentTaskResponse(String response) {

        try {
            Gson gson = new Gson();
            currentTaskItem = gson.fromJson(response, CurrentTaskItem.class);

            // Content only has to be non-null, so an empty list still takes this branch and hides
            // the empty layout, leaving an empty grid.
            if (currentTaskItem != null && currentTaskItem.content != null && currentTaskItem.status.equals("success")) {

                setAdapter();

                Toast.makeText(this, currentTaskItem.message, Toast.LENGTH_SHORT).show();

                    //Successfully Get TasK
                layoutNoItemFound.setVisibility(View.GONE);

            } else {

                assert currentTaskItem != null;
                // If parsing gave null or the status is missing, this status check throws a
                // NullPointerException, and the catch block below shows the generic error dialog
                // and the empty layout.
                if (currentTaskItem.status.equals("fail")) {
                    Utils.showDialog(this, "Response From Server", currentTaskItem.message);
                } else {
                    Utils.showDialog(this, "Response From Server", currentTaskItem.message);
                }

                    //No Data Found
                layoutNoItemFound.setVisibility(View.VISIBLE);
            }
        } catch (Exception e) {
            e.printStackTrace();
            layoutNoItemFound.setVisibility(View.VISIBLE);
            Utils.showDialog(this, Utils.exceptionErrorTitle, Utils.exceptionErrorMessage);
        }
    }

    //    For After CLICK ON APP OPEN BUTTON ......
    private void parseOpenAppResponse(String response) {

        // Reads the reply twice: Gson gives the status and message, and a JSONObject gives the
        // balance key.
        try {
            Gson gson = new Gson();
            // This replaces currentTaskItem, but the adapter holds its own list reference, so the
            // rows on screen stay as they were.
            currentTaskItem = gson.fromJson(response, CurrentTaskItem.class);
            JSONObject jsonObject = new JSONObject(response);

            // The balance is refreshed only on status "success"; a success reply without a balance
            // key keeps the old value.
            if (jsonObject.has("status") && jsonObject.getString("status").equals("success")) {

                Utils.balance = jsonObject.has("balance") ? jsonObject.getString("balance") : Utils.balance;
                // Utils.balance is set before MainActivity.setActionBarBalance is called, and
                // txtBalance then shows the new value on this screen.
                MainActivity.setActionBarBalance();
                txtBalance.setText(Utils.balance);
            }

            // The server message is toasted in all three branches; a null item or status throws,
            // and the catch toasts the generic text instead.
            if (currentTaskItem != null && currentTaskItem.content != null && currentTaskItem.status.equals("success")) {
                Toast.makeText(this, currentTaskItem.message, Toast.LENGTH_SHORT).show();
            } else {

                assert currentTaskItem != null;
                if (currentTaskItem.status.equals("fail")) {
                    Toast.makeText(this, currentTaskItem.message, Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(this, currentTaskItem.message, Toast.LENGTH_SHORT).show();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(this, "Internal Server Error.", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Returns true when the package manager knows the package; getPackageInfo throws
     * NameNotFoundException for an unknown name, which maps to false, and other exceptions go to
     * the caller's catch.
     */
    private boolean isApplicationInstall(String packageName, Context context) {
        PackageManager pm = context.getPackageManager();
        boolean app_installed;
        try {
            pm.getPackageInfo(packageName, PackageManager.GET_ACTIVITIES);
            app_installed = true;
        } catch (PackageManager.NameNotFoundException e) {
            app_installed = false;
        }
        return app_installed;
    }

    /**
     * Shows a progress dialog, then POSTs user_id as a form body to apiPath; the reply and error
     * listeners both dismiss the dialog first, then either parse the reply or show the generic
     * error dialog.
     */
    private void getCurrentTask(String apiPath) {

        // A translucent theme, no title and a transparent window background leave only the custom
        // progress layout visible over the screen.
        final Dialog progressDialog = new Dialog(this, android.R.style.Theme_Translucent);
        progressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        progressDialog.setContentView(R.layout.custom_progress_dialog);
        // Whether back can dismiss it depends on Utils.isDialogCancelable; dismissing it does not
        // cancel the request.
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

                // Dismissed before parsing, so the parser's dialogs and toasts appear after the
                // progress dialog is closed.
                progressDialog.dismiss();
                parseCurrentTaskResponse(response);
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {

                progressDialog.dismiss();
                Utils.showDialog(CurrentTaskActivity.this, Utils.exceptionErrorTitle, Utils.exceptionErrorMessage);
            }
        }) {

            @Override
            protected Map<String, String> getParams() {

                // Volley encodes this map into the POST body, using the content type declared
                // below.
                Map<String, String> parameters = new HashMap<>();
                parameters.put("user_id", Utils.userId);
                return parameters;
            }

            @Override
            public String getBodyContentType() {
                return "application/x-www-form-urlencoded; charset=UTF-8";
            }
        };

        // Tagged with the activity so that cancelAll(this) in onDestroy can drop it.
        RequestQueue queue = Utils.getRequestQueue(this);
        strReq.setTag(this);
        queue.add(strReq);
    }

    //    AFTER OPEN BUTTON ---------------------
    private void sendOpenAppDetail(String apiPath) {

        // No progress dialog is shown for this request; a reply goes to parseOpenAppResponse, and
        // a network error shows a short toast.
        StringRequest strReq = new StringRequest(Request.Method.POST, apiPath, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {

                parseOpenAppResponse(response);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

                Toast.makeText(CurrentTaskActivity.this, "Internal Server Error.", Toast.LENGTH_SHORT).show();
            }
        }) {
            @Override
            protected Map<String, String> getParams() {

                // The fields are read when Volley builds the body, so they carry the values of the
                // latest Open click at that moment; imei_no comes from Utils.
                Map<String, String> parameters = new HashMap<>();
                parameters.put("user_id", Utils.userId);
                parameters.put("imei_no", Utils.imeiNo);
                parameters.put("package_name", package_name);
                parameters.put("app_id", app_id);
                parameters.put("days", days);
                return parameters;
            }

            @Override
            public String getBodyContentType() {
                return "application/x-www-form-urlencoded; charset=UTF-8";
            }
        };

        RequestQueue queue = Utils.getRequestQueue(this);
        strReq.setTag(this);
        queue.add(strReq);
    }

    /**
     * Both request methods tag their request with this activity, which is the tag that cancelAll
     * matches here.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // A reply that comes after the screen is gone would dismiss and show dialogs on its window.
        Utils.getRequestQueue(this).cancelAll(this);
    }
}
