/*
 * Lets the user pick a support title from a spinner and send a question, with the ticket history
 * shown in a fragment below. onCreate wires the toolbar and the submit button, asks the server for
 * the titles when a network is available, and shows the history. Both server calls go through
 * sendRequest, which shows a progress dialog, posts form fields through the shared Volley queue,
 * and routes the reply by isQuestion to parseTitleResponse or parseRequestResponse. The spinner's
 * selected position is used as an index into supportTitleItem.content, so the two are replaced
 * together. Requests are tagged with the activity so that onDestroy can cancel them.
 */
package com.altador.support;

import android.app.Dialog;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.Window;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.google.gson.Gson;
import com.altador.APIConstant;
import com.altador.R;
import com.altador.Utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * "Contact Admin": a new question under a title picked from the server's list, with the ticket
 * history below. The history is replaced anew after each answered request.
 */
public class SupportActivity extends AppCompatActivity {

    /**
     * Kept as fields because sendRequest and the parse methods read them after onCreate.
     */
    private Spinner spinnerTitle;
    private EditText etQuestion;
    /**
     * Filled by the title request; the spinner shows the names in the same order.
     */
    private SupportTitleItem supportTitleItem = new SupportTitleItem();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_support);

        TextView txtName = (TextView) findViewById(R.id.txtName);
        txtName.setTypeface(Utils.font, Typeface.NORMAL);
        txtName.setText("Contact Admin");

        // Shows Utils.balance as it is when the screen is created; nothing here refreshes it.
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

        spinnerTitle = (Spinner) findViewById(R.id.spinnerTitle);

        etQuestion = (EditText) findViewById(R.id.etQuestion);
        etQuestion.setTypeface(Utils.font);

        TextView txtSubmit = (TextView) findViewById(R.id.txtSubmit);
        txtSubmit.setTypeface(Utils.font, Typeface.BOLD);
        txtSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only a completely empty field is rejected; a question of just spaces is sent.
                if (etQuestion.getText().toString().equals("")) {
                    Toast.makeText(SupportActivity.this, "Please Enter the Question.", Toast.LENGTH_SHORT).show();
                } else if (Utils.isNetworkAvailable(SupportActivity.this)) {
                    sendRequest(APIConstant.API_SUPPORT_REQUEST, true);
                } else {
                    Utils.showDialog(SupportActivity.this, Utils.internetErrorTitle, Utils.internetErrorMessage);
                }
            }
        });

        // The titles are requested once per creation. When offline the spinner stays empty, and a
        // question sent later goes out with an empty title_id.
        if (Utils.isNetworkAvailable(SupportActivity.this)) {
            sendRequest(APIConstant.API_GET_SUPPORT_TITLE, false);
        } else {
            Utils.showDialog(SupportActivity.this, Utils.internetErrorTitle, Utils.internetErrorMessage);
        }

        // The history is shown straight away, whether or not the title request is made.
        showHistory();
    }

    /**
     * A new fragment each time, so the history loads again.
     */
    private void showHistory() {
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.container_history, new SupportHistoryFragment()).commit();
    }

    private void parseTitleResponse(String responseString) {
        try {
            // An empty body gives null, and a body without a content list leaves the earlier list
            // and the spinner as they were. Malformed JSON throws and is handled by the catch.
            SupportTitleItem item = new Gson().fromJson(responseString, SupportTitleItem.class);
            if (item != null && item.content != null) {
                // Replaced in the same step as the spinner's adapter, so that each spinner
                // position matches the same index in content.
                supportTitleItem = item;
                ArrayList<String> names = new ArrayList<>();
                for (int i = 0; i < item.content.size(); i++) {
                    names.add(item.content.get(i).name);
                }
                ArrayAdapter<String> adapter = new ArrayAdapter<>(SupportActivity.this, android.R.layout.simple_spinner_item, names);
                adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                spinnerTitle.setAdapter(adapter);
            }
        } catch (Exception e) {
            e.printStackTrace();
            // Any exception, including a parse error, shows the generic error dialog.
            Utils.showDialog(SupportActivity.this, Utils.exceptionErrorTitle, Utils.exceptionErrorMessage);
        }
    }

    private void parseRequestResponse(String responseString) {
        try {
            JSONObject responseObj = new JSONObject(responseString);
            // A missing status makes getString throw, so the message is skipped and the error
            // dialog shows instead. Only "success" clears the question field, while the message is
            // shown whatever the status is.
            if (responseObj.getString("status").equals("success")) {
                etQuestion.setText("");
            }
            if (responseObj.has("message")) {
                Utils.showDialog(SupportActivity.this, "Response", responseObj.getString("message"));
            }
            // The history is reloaded after every reply that parses, including one with a failure
            // status.
            showHistory();
        } catch (JSONException e) {
            e.printStackTrace();
            Utils.showDialog(SupportActivity.this, Utils.exceptionErrorTitle, Utils.exceptionErrorMessage);
        }
    }

    /**
     * POSTs user_id to apiPath; a new question (isQuestion) also sends title_id and question.
     */
    private void sendRequest(String apiPath, final boolean isQuestion) {
        // A full-screen translucent dialog with a custom layout; Utils.isDialogCancelable decides
        // whether Back can dismiss it.
        final Dialog progressDialog = new Dialog(SupportActivity.this, android.R.style.Theme_Translucent);
        progressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        progressDialog.setContentView(R.layout.custom_progress_dialog);
        progressDialog.setCancelable(Utils.isDialogCancelable);
        if (progressDialog.getWindow() != null) {
            progressDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
        progressDialog.show();

        TextView txtPleaseWait = (TextView) progressDialog.findViewById(R.id.txtPleaseWait);
        txtPleaseWait.setTypeface(Utils.font, Typeface.BOLD);

        // The question and the title are captured when sendRequest runs, so edits made while the
        // request is pending do not change what is sent. The title request captures them too but
        // does not send them.
        final String question = etQuestion.getText().toString();
        // No title is selected (-1) while the list is empty.
        int position = spinnerTitle.getSelectedItemPosition();
        // The position indexes content in the same order as the names in the spinner.
        final String titleId = position < 0 ? "" : supportTitleItem.content.get(position).id;

        StringRequest strReq = new StringRequest(Request.Method.POST, apiPath, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                // The dialog is dismissed on both the success and the error path, before any
                // result dialog appears.
                progressDialog.dismiss();
                if (isQuestion) {
                    parseRequestResponse(response);
                } else {
                    parseTitleResponse(response);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                progressDialog.dismiss();
                Utils.showDialog(SupportActivity.this, Utils.exceptionErrorTitle, Utils.exceptionErrorMessage);
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                // Volley calls this while it builds the request body and form-encodes the returned
                // pairs.
                Map<String, String> params = new HashMap<>();
                params.put("user_id", Utils.userId);
                if (isQuestion) {
                    params.put("title_id", titleId);
                    params.put("question", question);
                }
                return params;
            }

            @Override
            public String getBodyContentType() {
                // Declares the form encoding that matches how getParams is sent.
                return "application/x-www-form-urlencoded; charset=UTF-8";
            }
        };
        RequestQueue queue = Utils.getRequestQueue(SupportActivity.this);
        // The tag is what cancelAll(this) in onDestroy matches.
        strReq.setTag(SupportActivity.this);
        queue.add(strReq);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // A reply that comes after the screen is gone would dismiss and show dialogs on its window.
        Utils.getRequestQueue(this).cancelAll(this);
    }
}
