/*
 * Puts the title "Offers Wall" and the current balance in the toolbar, makes a tap on the toolbar
 * or its up arrow close the screen, then fills the body with the offer wall.
 */
package com.altador.task;

import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.TextView;

import com.altador.R;
import com.altador.Utils;
import com.altador.offerwall.OfferWallFragment;

/**
 * The drawer's "Offers Wall" row: OfferWallFragment in container_body under a toolbar.
 */
public class TaskActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_task);

        TextView txtName = (TextView) findViewById(R.id.txtName);
        txtName.setTypeface(Utils.font, Typeface.NORMAL);
        txtName.setText("Offers Wall");

        TextView txtBalance = (TextView) findViewById(R.id.txtBalance);
        txtBalance.setTypeface(Utils.font, Typeface.NORMAL);
        // The balance is read once, when the screen is created.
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

        // Runs on every onCreate, so after the activity is recreated the restored fragment is
        // replaced by a new one.
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.container_body, new OfferWallFragment()).commit();
    }
}
