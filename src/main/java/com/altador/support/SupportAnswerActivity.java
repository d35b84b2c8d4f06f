/*
 * Sets up the ad area and the toolbar, then fills each label from the launching intent's extras;
 * an extra that is missing shows as empty text. The status is reduced to one of two words, and the
 * question and answer are rendered as HTML. Nothing is fetched from the server.
 */
package com.altador.support;

import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.altador.R;
import com.altador.Utils;

/**
 * One ticket's question and answer, all taken from the String extras SupportHistoryFragment
 * sends. Question and answer are HTML, as in the history list.
 */
public class SupportAnswerActivity extends AppCompatActivity {

    /**
     * The image is made INVISIBLE, which keeps its space, when Utils.isAdsClickable is true, and
     * VISIBLE otherwise. Its empty click listener makes it clickable but does nothing on a tap.
     * The ad itself goes into adView.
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
            public void onClick(View view) {
            }
        });
        LinearLayout adView = (LinearLayout) findViewById(R.id.adView);
        Utils.ShowAds(adView, SupportAnswerActivity.this, 0);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_support_answer);

        initAds();

        TextView txtName = (TextView) findViewById(R.id.txtName);
        txtName.setTypeface(Utils.font, Typeface.NORMAL);
        txtName.setText("Support");

        TextView txtBalance = (TextView) findViewById(R.id.txtBalance);
        txtBalance.setTypeface(Utils.font, Typeface.NORMAL);
        txtBalance.setText(Utils.balance);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle("");
        setSupportActionBar(toolbar);
        // A tap anywhere on the toolbar, not only on the up arrow, closes the screen.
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

        // getString(key, "") also turns an extra that is null into "".
        Bundle bundle = getIntent().getExtras() != null ? getIntent().getExtras() : new Bundle();

        TextView txtTicketNo = (TextView) findViewById(R.id.txtTicketNo);
        txtTicketNo.setTypeface(Utils.font, Typeface.BOLD);
        // When no ticket number was sent, the label reads "Ticket No: " with nothing after it.
        txtTicketNo.setText("Ticket No: " + bundle.getString("ticket_no", ""));

        TextView txtStatus = (TextView) findViewById(R.id.txtStatus);
        txtStatus.setTypeface(Utils.font, Typeface.BOLD);
        // As in the history list: "pending" in any case is Pending, anything else Solved.
        txtStatus.setText(bundle.getString("status", "").equalsIgnoreCase("pending") ? "Status: Pending" : "Status: Solved");

        TextView txtQuestionDate = (TextView) findViewById(R.id.txtQuestionDate);
        txtQuestionDate.setTypeface(Utils.font, Typeface.NORMAL);
        // The dates are shown as the strings they arrive as, without any parsing or formatting.
        txtQuestionDate.setText("Question Date: " + bundle.getString("question_date", ""));

        TextView txtQuestion = (TextView) findViewById(R.id.txtQuestion);
        txtQuestion.setTypeface(Utils.font, Typeface.NORMAL);
        // Utils.fromHtml renders the markup, so tags such as line breaks take effect instead of
        // showing as text.
        txtQuestion.setText(Utils.fromHtml(bundle.getString("question", "")));

        TextView txtAnswerDate = (TextView) findViewById(R.id.txtAnswerDate);
        txtAnswerDate.setTypeface(Utils.font, Typeface.NORMAL);
        txtAnswerDate.setText("Answer Date: " + bundle.getString("answer_date", ""));

        TextView txtAnswer = (TextView) findViewById(R.id.txtAnswer);
        txtAnswer.setTypeface(Utils.font, Typeface.NORMAL);
        txtAnswer.setText(Utils.fromHtml(bundle.getString("answer", "")));
    }
}
