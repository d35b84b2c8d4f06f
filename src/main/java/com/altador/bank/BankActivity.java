/*
 * Collects the withdrawal details, checks that the required ones are filled, and posts them with
 * the user id to the bank-withdrawal endpoint. sendBankRequest snapshots the inputs and shows a
 * wait dialog. parseBankResponse clears the form and updates the shared Utils.balance on success,
 * shows any server message, and reloads the history fragment. The history goes into
 * container_history when the screen opens and again after each parsed reply. Requests are tagged
 * with the activity so onDestroy can cancel any still pending.
 */
package com.altador.bank;

import android.app.Dialog;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.altador.APIConstant;
import com.altador.R;
import com.altador.Utils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Bank withdrawal form with the withdrawal history below it. The history is replaced anew after
 * each answered request.
 */
public class BankActivity extends AppCompatActivity {

    /**
     * Kept as a field so parseBankResponse can show the new balance after a withdrawal.
     */
    private TextView txtBalance;
    /**
     * Fields so that the submit check, the request snapshot and the clear-on-success all reach the
     * same inputs.
     */
    private EditText etBeneficiaryName, etAccountNumber, etIfscCode, etBankName, etAmount, etRemark;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bank);

        TextView txtName = (TextView) findViewById(R.id.txtName);
        txtName.setTypeface(Utils.font, Typeface.NORMAL);
        txtName.setText("Bank Withdrawal");

        txtBalance = (TextView) findViewById(R.id.txtBalance);
        txtBalance.setTypeface(Utils.font, Typeface.NORMAL);
        // Starts from the shared Utils.balance as it stands when the screen opens. Here it changes
        // only after a successful reply.
        txtBalance.setText(Utils.balance);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle("");
        setSupportActionBar(toolbar);
        // A tap anywhere on the toolbar closes the screen, as does a tap on the navigation icon
        // set below.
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

        // Shows the up arrow that the navigation listener above acts on.
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        etBeneficiaryName = (EditText) findViewById(R.id.beneficiary_name);
        etBeneficiaryName.setTypeface(Utils.font);
        etAccountNumber = (EditText) findViewById(R.id.account_number);
        etAccountNumber.setTypeface(Utils.font);
        etIfscCode = (EditText) findViewById(R.id.ifsc_code);
        etIfscCode.setTypeface(Utils.font);
        etBankName = (EditText) findViewById(R.id.bank_name);
        etBankName.setTypeface(Utils.font);
        etAmount = (EditText) findViewById(R.id.amount);
        etAmount.setTypeface(Utils.font);
        etRemark = (EditText) findViewById(R.id.remark);
        etRemark.setTypeface(Utils.font);

        TextView txtSubmit = (TextView) findViewById(R.id.txtSubmit);
        txtSubmit.setTypeface(Utils.font, Typeface.BOLD);
        txtSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Every field but the remark is required.
                if (etBeneficiaryName.getText().toString().equals("")) {
                    // The checks run in form order and stop at the first empty field, so one tap
                    // shows at most one toast.
                    Toast.makeText(BankActivity.this, "Please Enter the Beneficiary Name.", Toast.LENGTH_SHORT).show();
                } else if (etAccountNumber.getText().toString().equals("")) {
                    Toast.makeText(BankActivity.this, "Please Enter the Account Number.", Toast.LENGTH_SHORT).show();
                } else if (etIfscCode.getText().toString().equals("")) {
                    Toast.makeText(BankActivity.this, "Please Enter the IFSC Code.", Toast.LENGTH_SHORT).show();
                } else if (etBankName.getText().toString().equals("")) {
                    Toast.makeText(BankActivity.this, "Please Enter the Bank Name.", Toast.LENGTH_SHORT).show();
                } else if (etAmount.getText().toString().equals("")) {
                    Toast.makeText(BankActivity.this, "Please Enter the Amount.", Toast.LENGTH_SHORT).show();
                } else if (Utils.isNetworkAvailable(BankActivity.this)) {
                    // Reached only when all five required fields are non-empty and a network is
                    // present. The check is an exact match against "", so a field holding only
                    // spaces counts as filled.
                    sendBankRequest(APIConstant.API_BANK_WITHDRAWAL);
                } else {
                    Utils.showDialog(BankActivity.this, Utils.internetErrorTitle, Utils.internetErrorMessage);
                }
            }
        });

        // The history loads once with the form, separately from any submit.
        showHistory();
    }

    /**
     * A new fragment each time, so the history loads again.
     */
    private void showHistory() {
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.container_history, new BankHistoryFragment()).commit();
    }

    private void parseBankResponse(String responseString) {
        try {
            JSONObject responseObj = new JSONObject(responseString);
            // A missing "status" throws JSONException. That skips the message and the history
            // reload and shows the generic error dialog instead.
            if (responseObj.getString("status").equals("success")) {
                etBeneficiaryName.setText("");
                etAccountNumber.setText("");
                etIfscCode.setText("");
                etBankName.setText("");
                etAmount.setText("");
                etRemark.setText("");
                // The old balance is kept when the reply omits one. For example, a reply with
                // "balance":"250" sets Utils.balance and the label to 250.
                Utils.balance = responseObj.has("balance") ? responseObj.getString("balance") : Utils.balance;
                txtBalance.setText(Utils.balance);
            }
            // The message is shown for success and failure alike.
            if (responseObj.has("message")) {
                Utils.showDialog(BankActivity.this, "Response", responseObj.getString("message"));
            }
            // The history reloads after every reply that parses, whether or not it reports
            // success.
            showHistory();
        } catch (JSONException e) {
            e.printStackTrace();
            Utils.showDialog(BankActivity.this, Utils.exceptionErrorTitle, Utils.exceptionErrorMessage);
        }
    }

    private void sendBankRequest(String apiPath) {
        final Dialog progressDialog = new Dialog(BankActivity.this, android.R.style.Theme_Translucent);
        progressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        progressDialog.setContentView(R.layout.custom_progress_dialog);
        progressDialog.setCancelable(Utils.isDialogCancelable);
        if (progressDialog.getWindow() != null) {
            progressDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
        progressDialog.show();

        TextView txtPleaseWait = (TextView) progressDialog.findViewById(R.id.txtPleaseWait);
        txtPleaseWait.setTypeface(Utils.font, Typeface.BOLD);

        // The inputs are read here, on the main thread, when the request is built. Volley calls
        // getParams later when it encodes the body, so the request carries the values from the tap
        // even if the form changes or is cleared in the meantime.
        final String beneficiaryName = etBeneficiaryName.getText().toString();
        final String accountNumber = etAccountNumber.getText().toString();
        final String ifscCode = etIfscCode.getText().toString();
        final String bankName = etBankName.getText().toString();
        final String amount = etAmount.getText().toString();
        final String remark = etRemark.getText().toString();

        StringRequest strReq = new StringRequest(Request.Method.POST, apiPath, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                // The wait dialog is dismissed first on either outcome.
                progressDialog.dismiss();
                parseBankResponse(response);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                progressDialog.dismiss();
                Utils.showDialog(BankActivity.this, Utils.exceptionErrorTitle, Utils.exceptionErrorMessage);
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("user_id", Utils.userId);
                params.put("beneficiary_name", beneficiaryName);
                params.put("account_number", accountNumber);
                params.put("ifsc_code", ifscCode);
                params.put("bank_name", bankName);
                params.put("amount", amount);
                // The remark is sent even when empty, so each request carries all seven keys.
                params.put("remark", remark);
                return params;
            }

            @Override
            public String getBodyContentType() {
                return "application/x-www-form-urlencoded; charset=UTF-8";
            }
        };
        RequestQueue queue = Utils.getRequestQueue(BankActivity.this);
        // The tag is this activity, which matches the cancelAll(this) call in onDestroy.
        strReq.setTag(BankActivity.this);
        queue.add(strReq);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // A reply that comes after the screen is gone would dismiss and show dialogs on its window.
        Utils.getRequestQueue(this).cancelAll(this);
    }
}
