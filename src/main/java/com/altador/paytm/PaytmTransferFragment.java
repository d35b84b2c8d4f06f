/*
 * Lets the user turn earned points into a wallet cash transfer. On creation it styles the form and
 * fetches the conversion rate, charge rules, balances and point limits from the server, which fill
 * the fields that calculation and validation read. Each change to the points box recomputes the
 * payable amount and charge into shared fields. The request button checks profile, documents,
 * review, phone number, points and, when the server enables it, the chosen balance and limits
 * before posting the transfer. A terms link fetches numbered conditions for a dialog, and all
 * three server calls are form-encoded Volley POSTs behind a progress dialog whose replies are
 * ignored once the fragment is detached.
 */
package com.altador.paytm;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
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
import com.altador.profile.ProfileActivity;
import com.altador.profile.UploadKYC;
import com.altador.offerwall.BumperOfferActivity;
import com.altador.utils.BouncyEditText;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fragment holding the transfer form. Its conversion settings live in string fields that
 * parseChargesResponse fills and that calculation and the request button read, so they are empty
 * until that first response arrives.
 */
public class PaytmTransferFragment extends Fragment {

    private LinearLayout layoutSelfReferral;
    /**
     * Chooses which balance is spent; the request sends "self" when rbtnMyPoints is checked and
     * "referral" otherwise.
     */
    private RadioButton rbtnMyPoints,rbtnReferralPoints;
    private TextView txtSelf,txtReferral,txtNote,txtChargesNote,txtValueNote,txtFinalAmount,txtFinalCharge;
    private EditText etMobile;
    private BouncyEditText etPoint;
    /**
     * Payable amount and charge from the last calculation run. sendPaytmRequest posts these values
     * rather than recomputing them, so they must match the current points text.
     */
    float finalAmount = 0.0f,chargeAmount = 0.0f;
    /**
     * Balances parsed from self_coin and referral_coin with thousands separators removed. The
     * request button compares the entered points against the one that matches the checked radio
     * button.
     */
    private int selfPoint = 0,referralPoint = 0;
    /**
     * Conversion settings as the server sent them: rate units of currency per point points, with
     * charge either a percentage or a flat amount depending on charge_type. rate and point stay
     * empty until the charges response, so calculation cannot parse them before then.
     */
    private String name = "rupees", rate="", point="", charge="", charge_type="", currency="";
    /**
     * Transfer limits are kept as strings and parsed only when the request button is pressed; a
     * non-numeric value ends up in that handler's catch.
     */
    private String minimumPointSelf = "0", maximumPointSelf = "0", minimumPointReferral = "0", maximumPointReferral = "0";
    /**
     * Set from the server's isSelfReferral flag, which must be the string "1". It both shows the
     * balance chooser and turns on the balance and limit checks.
     */
    private boolean isSelfReferral = false;

    /**
     * Sets up the ad area. The icon is hidden while Utils.isAdsClickable is true and shown
     * otherwise, then Utils.ShowAds fills the adView layout for the hosting activity.
     */
    private void initAds(View rootView) {
        ImageView imageView = (ImageView) rootView.findViewById(R.id.imageView);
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
        LinearLayout adView = (LinearLayout) rootView.findViewById(R.id.adView);
        Utils.ShowAds(adView, getActivity(), 0);
    }

    /**
     * Android re-creates fragments through a public no-argument constructor, so this must stay,
     * and any arguments would have to be passed through a Bundle.
     */
    public PaytmTransferFragment() {

    }

    /**
     * Builds and styles the form, wires its listeners, and starts the charges request last. Until
     * that response is parsed, the limits, balances and rates are empty or zero, so calculation
     * shows zeros and the request button skips the balance checks.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View rootView = inflater.inflate(R.layout.fragment_paytm_transfer, container, false);

        initAds(rootView);

        layoutSelfReferral = (LinearLayout)rootView.findViewById(R.id.layoutSelfReferral);
        txtSelf = (TextView) rootView.findViewById(R.id.txtSelf);
        txtSelf.setTypeface(Utils.font, Typeface.NORMAL);

        txtReferral = (TextView) rootView.findViewById(R.id.txtReferral);
        txtReferral.setTypeface(Utils.font, Typeface.BOLD);

        rbtnMyPoints = (RadioButton)rootView.findViewById(R.id.rbtnMyPoints);
        rbtnMyPoints.setTypeface(Utils.font, Typeface.NORMAL);
        // Bolds the label and the button together while this option is checked, and resets both to
        // normal when it is not.
        rbtnMyPoints.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked){
                    txtSelf.setTypeface(Utils.font, Typeface.BOLD);
                    rbtnMyPoints.setTypeface(Utils.font, Typeface.BOLD);
                } else {
                    txtSelf.setTypeface(Utils.font, Typeface.NORMAL);
                    rbtnMyPoints.setTypeface(Utils.font, Typeface.NORMAL);
                }
            }
        });

        rbtnReferralPoints = (RadioButton)rootView.findViewById(R.id.rbtnReferralPoints);
        // Referral starts checked, but its listener is only attached below, so the bold styling
        // for the initial state is applied by hand here and on txtReferral above rather than by
        // the listener.
        rbtnReferralPoints.setTypeface(Utils.font, Typeface.BOLD);
        rbtnReferralPoints.setChecked(true);
        rbtnReferralPoints.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked){
                    txtReferral.setTypeface(Utils.font, Typeface.BOLD);
                    rbtnReferralPoints.setTypeface(Utils.font, Typeface.BOLD);
                } else {
                    txtReferral.setTypeface(Utils.font, Typeface.NORMAL);
                    rbtnReferralPoints.setTypeface(Utils.font, Typeface.NORMAL);
                }
            }
        });

        txtNote = (TextView) rootView.findViewById(R.id.txtNote);
        txtNote.setTypeface(Utils.font, Typeface.BOLD);

        txtChargesNote = (TextView) rootView.findViewById(R.id.txtChargesNote);
        txtChargesNote.setTypeface(Utils.font, Typeface.BOLD);

        txtValueNote = (TextView) rootView.findViewById(R.id.txtValueNote);
        txtValueNote.setTypeface(Utils.font, Typeface.BOLD);

        txtFinalAmount = (TextView) rootView.findViewById(R.id.txtFinalAmount);
        txtFinalAmount.setTypeface(Utils.font, Typeface.NORMAL);

        txtFinalCharge = (TextView) rootView.findViewById(R.id.txtFinalCharge);
        txtFinalCharge.setTypeface(Utils.font, Typeface.NORMAL);

        TextView txtAppName = (TextView) rootView.findViewById(R.id.txtAppName);
        txtAppName.setTypeface(Utils.font);
        txtAppName.setSingleLine(true);
        txtAppName.setSelected(true);
        // Marquee scrolling only runs while the view is selected and single-line, which is why
        // both are set before the ellipsize mode.
        txtAppName.setEllipsize(TextUtils.TruncateAt.MARQUEE);

        TextView txtInstall = (TextView) rootView.findViewById(R.id.txtInstall);
        txtInstall.setTypeface(Utils.font);
        txtInstall.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opening the store page throws when no activity handles the view intent. The
                // exception is only logged, so the tap then does nothing.
                try {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=com.paykwik")));
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        });

        ImageView imageViewIcon = (ImageView) rootView.findViewById(R.id.imageViewIcon);
        // Sizes the icon to a square a quarter of the screen width, overriding the layout's own
        // size.
        imageViewIcon.getLayoutParams().height = Utils.screenWidth/4;
        imageViewIcon.getLayoutParams().width = Utils.screenWidth/4;

        TextView chkTerms = (TextView) rootView.findViewById(R.id.chkTerms);
        chkTerms.setTypeface(Utils.font);
        // ORing in the underline flag keeps the paint flags already set on the view, so the text
        // looks like a link.
        chkTerms.setPaintFlags(chkTerms.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
        chkTerms.setText("the Terms and Conditions");
        chkTerms.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getTermsAndCondition(APIConstant.API_PAYTM_NOTIFICATION);
            }
        });

        CheckBox chkTermsAndCondition = (CheckBox) rootView.findViewById(R.id.chkTermsAndCondition);
        chkTermsAndCondition.setTypeface(Utils.font);
        chkTermsAndCondition.setText("I Accept ");

        etMobile = (EditText) rootView.findViewById(R.id.etMobile);
        etMobile.setTypeface(Utils.font);
        etMobile.getLayoutParams().height = Utils.textBoxSize;
        etMobile.setImeOptions(EditorInfo.IME_ACTION_DONE);
        // The number comes from Utils.mobileNo and cannot be edited here, so the ten-digit check
        // below tests the stored number rather than user input.
        etMobile.setEnabled(false);
        etMobile.setText(Utils.mobileNo);

        etPoint = (BouncyEditText) rootView.findViewById(R.id.etPoint);
        etPoint.setTypeface(Utils.font);
        // Every keystroke in the points box reruns calculation, which keeps finalAmount and
        // chargeAmount in step with the text the request will send.
        etPoint.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
                calculation();
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });
        etPoint.getLayoutParams().height = Utils.textBoxSize;

        TextView txtRequest = (TextView) rootView.findViewById(R.id.txtRequest);
        txtRequest.setTypeface(Utils.font);
        txtRequest.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The gates run in the order profile, documents, review. The first unmet one opens
                // its screen with a toast and stops there, so a user without a profile is never
                // sent to UploadKYC.
                if(!Utils.profileStatus) {
                    Intent intent = new Intent(getActivity(), ProfileActivity.class);
                    startActivity(intent);
                    Toast.makeText(getActivity(),"Please update the profile first.",Toast.LENGTH_SHORT).show();
                } else if(!Utils.kycStatus) {
                    Intent intent = new Intent(getActivity(), UploadKYC.class);
                    startActivity(intent);
                    Toast.makeText(getActivity(),"Please upload the kyc documents first.",Toast.LENGTH_SHORT).show();
                } else if(!Utils.reviewStatus) {
                    Intent intent = new Intent(getActivity(), BumperOfferActivity.class);
                    startActivity(intent);
                    Toast.makeText(getActivity(),"Please upload the review screenshot first.",Toast.LENGTH_SHORT).show();
                } else {
                    // Field checks stop at the first problem: an empty number, a length other than
                    // ten, or an empty points box.
                    if (etMobile.getText().toString().equals("")) {
                        Toast.makeText(getActivity(), "Please Enter the Mobile Number.", Toast.LENGTH_SHORT).show();
                    } else if (etMobile.getText().toString().length() != 10) {
                        Toast.makeText(getActivity(), "Please Enter the Valid Mobile Number.", Toast.LENGTH_SHORT).show();
                    } else if (etPoint.getText().toString().equals("")){
                        Toast.makeText(getActivity(), "Please Enter the Points.", Toast.LENGTH_SHORT).show();
                    } else {
                        // Balance and min/max limits are only checked when the server enables self/referral points
                        if (isSelfReferral) {
                            // Example with selfPoint 1250, minimum 100 and maximum 1000: entering
                            // 1100 passes the balance and minimum checks but fails the maximum. It
                            // shows "Maximum Transfer Points is: 1000" and returns before any
                            // request is made.
                            try {
                                if (rbtnMyPoints.isChecked()) {
                                    int reqPoint = Integer.valueOf(etPoint.getText().toString());
                                    int min = Integer.valueOf(minimumPointSelf);
                                    int max = Integer.valueOf(maximumPointSelf);
                                    if (reqPoint > selfPoint) {
                                        Toast.makeText(getActivity(), "you have insufficient My Points", Toast.LENGTH_SHORT).show();
                                        return;
                                    } else if (reqPoint < min) {
                                        Toast.makeText(getActivity(), "Minimum Transfer Points is: " + min, Toast.LENGTH_SHORT).show();
                                        return;
                                    } else if (reqPoint > max) {
                                        Toast.makeText(getActivity(), "Maximum Transfer Points is: " + max, Toast.LENGTH_SHORT).show();
                                        return;
                                    }
                                } else if (rbtnReferralPoints.isChecked()) {
                                    int reqPoint = Integer.valueOf(etPoint.getText().toString());
                                    int min = Integer.valueOf(minimumPointReferral);
                                    int max = Integer.valueOf(maximumPointReferral);
                                    if (reqPoint > referralPoint) {
                                        Toast.makeText(getActivity(), "you have insufficient Referral Points", Toast.LENGTH_SHORT).show();
                                        return;
                                    } else if (reqPoint < min) {
                                        Toast.makeText(getActivity(), "Minimum Transfer Points is: " + min, Toast.LENGTH_SHORT).show();
                                        return;
                                    } else if (reqPoint > max) {
                                        Toast.makeText(getActivity(), "Maximum Transfer Points is: " + max, Toast.LENGTH_SHORT).show();
                                        return;
                                    }
                                }
                            } catch (Exception ex) {
                                // Integer.valueOf throws on a non-numeric or decimal entry such as
                                // "12.5", and also on non-numeric limit strings, so all of these
                                // end with the same invalid-points toast.
                                ex.printStackTrace();
                                Toast.makeText(getActivity(), "Please Enter Valid Points.", Toast.LENGTH_SHORT).show();
                                return;
                            }
                        }
                        // The network state is checked only after every other check passes; when
                        // offline, the shared error dialog is shown instead of sending.
                        if (Utils.isNetworkAvailable(getActivity())) {
                            sendPaytmRequest(APIConstant.API_PAYTM_REQUEST);
                        } else {
                            Utils.showDialog(getActivity(), Utils.internetErrorTitle, Utils.internetErrorMessage);
                        }
                    }
                }
            }
        });

        // Keeps the keyboard closed when the screen opens, even though the layout holds editable
        // fields.
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        getPaytmCharges(APIConstant.API_PAYTM_CHARGES);
        return rootView;
    }

    /**
     * Converts the entered points to money as points times rate divided by point, then subtracts
     * the charge. Example with rate "10", point "100" and 500 entered: value is 500*10/100 = 50. A
     * percentage charge of "2" gives 2*50/100 = 1 and a final 49, while a flat charge of "5" gives
     * 5 and a final 45.
     */
    private void calculation(){
        try {
            // Any parse failure jumps to the catch: an empty points box, text that is not a
            // number, or the empty rate and point strings before the charges response has arrived.
            float value = (Float.parseFloat(etPoint.getText().toString()) * Float.parseFloat(rate))/Float.parseFloat(point);
            float chargeAmt = Float.parseFloat(charge);
            // This local float hides the point field for the rest of the try block. The note
            // therefore shows the entered amount, such as "500.0 Point(s)", while the catch uses
            // the field and shows the server's ratio.
            float point = Float.parseFloat(etPoint.getText().toString());
            // The type check is a substring match, so any charge_type containing "percentage"
            // counts as a percentage and everything else as a flat amount.
            if (charge_type.contains("percentage")){
                chargeAmount = (chargeAmt * value)/ 100;
            } else {
                chargeAmount = chargeAmt;
            }
            finalAmount = value - chargeAmount;

            txtNote.setText(point+" Point(s) = "+value +" "+currency);
            // Values are placed inside HTML and shown through Utils.fromHtml, with the amount in
            // green and the charge in red.
            String strFinalAmount = "<b>Final amount are</b> <font color='#0b6b2b'><b>"+finalAmount+"</b></font> <b>"+ currency +"</b>";
            txtFinalAmount.setText(Utils.fromHtml(strFinalAmount));

            String strFinalCharges = "<b>Final charges are</b> <font color='#ce090c'><b>"+ chargeAmount +"</b></font> <b>"+currency+"</b>";
            txtFinalCharge.setText(Utils.fromHtml(strFinalCharges));
            if (charge_type.contains("percentage")){
                txtChargesNote.setText("Transaction Charges are "+charge+"%");
            } else {
                txtChargesNote.setText("Transaction Charges are "+charge+" "+name);
            }
        }catch (Exception e){
            // The screen shows 0 below, so no earlier amount is kept for the transfer either.
            this.finalAmount = 0;
            chargeAmount = 0;
            // Falls back to the configured ratio, the point field with rate, rather than the
            // entered amount.
            txtNote.setText(point+" Point(s) = "+rate +" "+currency);
            String finalAmount = "<b>Final amount are</b> <font color='#0b6b2b'><b>0</b></font> <b>"+currency+"</b>";
            txtFinalAmount.setText(Utils.fromHtml(finalAmount));
            String finalCharges = "<b>Final charges are</b> <font color='#ce090c'><b>0</b></font> <b>"+ currency +"</b>";
            txtFinalCharge.setText(Utils.fromHtml(finalCharges));

            if (charge_type.contains("percentage")){
                txtChargesNote.setText("Transaction Charges are "+charge+"%");
            } else {
                txtChargesNote.setText("Transaction Charges are "+charge+" "+name);
            }
        }
    }
    /**
     * Handles the transfer reply. On "success" it clears both boxes, which also reruns calculation
     * and zeroes the amounts, and updates the shared balance and both action bars. It then opens
     * PaytmActivity with isPointTransfer set and closes the current activity. Any other status
     * shows the server message in a dialog when one is present.
     */
    private void parsePaytmResponse(String responseString) {
        try {
            JSONObject responseObj = new JSONObject(responseString);
            // getString throws JSONException when status is missing, which lands in the catch and
            // shows the generic error dialog.
            if (responseObj.getString("status").equals("success")) {
                etMobile.setText("");
                etPoint.setText("");
                // The balance is replaced only when the reply carries one; otherwise the old
                // Utils.balance stays.
                Utils.balance = responseObj.has("balance")?responseObj.getString("balance"):Utils.balance;
                MainActivity.setActionBarBalance();
                PaytmActivity.setActionBarBalance();

                Intent intent = new Intent(getActivity(), PaytmActivity.class);
                intent.putExtra("isPointTransfer", true);
                startActivity(intent);
                // finish only schedules the close, so getActivity still returns the activity for
                // the toast that follows.
                getActivity().finish();

                // A toast, as this screen is closing: a dialog on it would go with it unseen.
                if(responseObj.has("message")) {
                    Toast.makeText(getActivity(), responseObj.getString("message"), Toast.LENGTH_LONG).show();
                }
            } else {
                if(responseObj.has("message")) {
                    Utils.showDialog(getActivity(), "Response", responseObj.getString("message"));
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
            Utils.showDialog(getActivity(), Utils.exceptionErrorTitle,Utils.exceptionErrorMessage);
        }
    }

    /**
     * Parses the same reply twice: as a JSONObject to pick up a refreshed balance, and through
     * Gson into PaytmTCItem for the list of conditions.
     */
    private void parseTermsAndConditionResponse(String responseString) {
        try {
            JSONObject responseObj = new JSONObject(responseString);
            if (responseObj.has("status") && responseObj.getString("status").equals("success")) {
                Utils.balance = responseObj.has("balance") ? responseObj.getString("balance") : Utils.balance;
                MainActivity.setActionBarBalance();
                PaytmActivity.setActionBarBalance();
            }
            Gson gson = new Gson();
            PaytmTCItem paykwikTCItem = gson.fromJson(responseString, PaytmTCItem.class);
            // Needs a non-null item, a content list and status "success"; otherwise the server
            // error dialog is shown. A null status throws here and is caught below as the generic
            // error.
            if(paykwikTCItem != null && paykwikTCItem.content != null && paykwikTCItem.status.equals("success")) {
                String TermsAndCondition = "";
                // Numbers each condition starting from one, with the number bold in the primary
                // colour. Two conditions A and B become "1. A" and "2. B", each followed by two
                // line breaks.
                for (int i = 0; i < paykwikTCItem.content.size(); i++) {
                    int index = i + 1;
                    TermsAndCondition = TermsAndCondition + "<font color='" + getResources().getColor(R.color.colorPrimary) + "'><b>" + index + ".</font></b> " + paykwikTCItem.content.get(i).condition + "<br><br>";
                }
                // Passing true left-aligns the message in the dialog.
                showTermsAndConditionDialog("Terms And Condition", TermsAndCondition, true);
            } else {
                Utils.showDialog(getActivity(), "Error in Server", "Error to get Response from Server. Please try again");
            }
        } catch (Exception e) {
            e.printStackTrace();
            Utils.showDialog(getActivity(), Utils.exceptionErrorTitle,Utils.exceptionErrorMessage);
        }
    }

    /**
     * Loads the conversion and limit settings that calculation and the request button use. Each
     * missing key falls back to a default: rupees for name, "0" for rate, point, charge and all
     * limits, percentage for charge_type, an empty currency and zero balances. A status other than
     * "success" only shows the server message as a toast.
     */
    private void parseChargesResponse(String jsonResp) {
        try {
            JSONObject dataObject = new JSONObject(jsonResp);
            if (dataObject.getString("status").equals("success")) {
                Utils.balance = dataObject.has("balance")?dataObject.getString("balance"):Utils.balance;
                MainActivity.setActionBarBalance();
                PaytmActivity.setActionBarBalance();
                // Only the exact string "1" turns the feature on; a missing key counts as "0".
                isSelfReferral = (dataObject.has("isSelfReferral") ? dataObject.getString("isSelfReferral") : "0").equals("1");
                if(isSelfReferral){
                    layoutSelfReferral.setVisibility(View.VISIBLE);
                } else {
                    layoutSelfReferral.setVisibility(View.GONE);
                }
                name = dataObject.has("name") ? dataObject.getString("name") : "rupees";
                rate = dataObject.has("rate") ? dataObject.getString("rate") : "0";
                point = dataObject.has("point") ? dataObject.getString("point") : "0";
                charge = dataObject.has("charge") ? dataObject.getString("charge") : "0";
                charge_type = dataObject.has("charge_type") ? dataObject.getString("charge_type") : "percentage";
                minimumPointSelf = dataObject.has("minimum_point_self")?dataObject.getString("minimum_point_self"):"0";
                maximumPointSelf = dataObject.has("maximum_point_self")?dataObject.getString("maximum_point_self"):"0";
                minimumPointReferral = dataObject.has("minimum_point_referral")?dataObject.getString("minimum_point_referral"):"0";
                maximumPointReferral = dataObject.has("maximum_point_referral")?dataObject.getString("maximum_point_referral"):"0";
                currency = dataObject.has("currency") ? dataObject.getString("currency") : "";

                // Shows the ratio: rate "10" and point "100" give "100 Point(s) = 10 rupees" with
                // the default name, plus the reverse note in the currency.
                txtNote.setText(point+" Point(s) = "+rate +" "+name);
                txtValueNote.setText(rate +" "+currency+" = "+point+" Point(s)");

                // Starts the amount and charge lines at zero until the user types points.
                String finalAmount = "<b>Final amount are</b> <font color='#0b6b2b'><b>0</b></font> <b>"+currency+"</b>";
                txtFinalAmount.setText(Utils.fromHtml(finalAmount));
                String finalCharges = "<b>Final charges are</b> <font color='#ce090c'><b>0</b></font> <b>"+ currency +"</b>";
                txtFinalCharge.setText(Utils.fromHtml(finalCharges));

                if (charge_type.contains("percentage")){
                    txtChargesNote.setText("Transaction Charges are "+charge+"%");
                } else {
                    txtChargesNote.setText("Transaction Charges are "+charge+" "+currency);
                }

                // Commas are stripped before parsing, so "1,250" becomes 1250. Decimal or other
                // non-integer text throws, the catch shows the generic error dialog, and the
                // settings already assigned above are kept.
                selfPoint =  (dataObject.has("self_coin") ? Integer.valueOf(dataObject.getString("self_coin").replace(",","")) : 0);
                rbtnMyPoints.setText("My Points ("+selfPoint+")");
                txtSelf.setText("You will get full amount of your my point.");
                referralPoint =  (dataObject.has("referral_coin") ? Integer.valueOf(dataObject.getString("referral_coin").replace(",","")) : 0);
                rbtnReferralPoints.setText("Referral Points ("+referralPoint+")");
                txtReferral.setText("You will get amount according to your active ratio.");

            } else {
                // getString throws when message is missing, which reaches the catch and shows the
                // generic error dialog instead.
                Toast.makeText(getActivity(), dataObject.getString("message"), Toast.LENGTH_SHORT).show();
            }
        } catch (Exception e) {
            e.printStackTrace();
            Utils.showDialog(getActivity(), Utils.exceptionErrorTitle,Utils.exceptionErrorMessage);
        }
    }

    /**
     * Shows HTML text in the app's message dialog. Back presses and outside taps cannot cancel it,
     * so only the Okay button dismisses it.
     */
    private void showTermsAndConditionDialog(String title, String termsAndCondition, boolean setGravity) {
        final Dialog dialog = new Dialog(getActivity(), R.style.DialogSlideAnim);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_main);
        dialog.setCancelable(false);

        TextView txtMessage = (TextView) dialog.findViewById(R.id.txtMessage);
        txtMessage.setTypeface(Utils.font, Typeface.BOLD);
        txtMessage.setText(Utils.fromHtml(termsAndCondition));
        if(setGravity) {
            txtMessage.setGravity(Gravity.LEFT);
        }

        TextView txtTitle = (TextView) dialog.findViewById(R.id.txtTitle);
        txtTitle.setTypeface(Utils.font, Typeface.BOLD);
        txtTitle.setText(title);

        TextView txtOkay = (TextView) dialog.findViewById(R.id.txtOkay);
        txtOkay.setTypeface(Utils.font, Typeface.BOLD);
        txtOkay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    /**
     * Shows a translucent progress dialog, then posts user_id to the charges endpoint and hands
     * the reply to parseChargesResponse.
     */
    private void getPaytmCharges(String apiPath) {
        final Dialog progressDialog = new Dialog(getActivity(), android.R.style.Theme_Translucent);
        progressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        progressDialog.setContentView(R.layout.custom_progress_dialog);
        progressDialog.setCancelable(Utils.isDialogCancelable);
        if(progressDialog.getWindow() != null) {
            progressDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
        progressDialog.show();

        TextView txtPleaseWait = (TextView) progressDialog.findViewById(R.id.txtPleaseWait);
        txtPleaseWait.setTypeface(Utils.font, Typeface.BOLD);

        StringRequest strReq = new StringRequest(Request.Method.POST, apiPath, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                // Once the fragment is detached, getActivity returns null, so the callback returns
                // before touching the dialog or views.
                if (!isAdded()) return;
                progressDialog.dismiss();
                parseChargesResponse(response);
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
                // Volley sends this map form-encoded, matching the content type declared below.
                Map<String, String> params = new HashMap<>();
                params.put("user_id", Utils.userId);
                return params;
            }

            @Override
            public String getBodyContentType() {
                return "application/x-www-form-urlencoded; charset=UTF-8";
            }
        };
        // Uses the shared queue from Utils. The request runs asynchronously and this method
        // returns at once.
        RequestQueue queue = Utils.getRequestQueue(getActivity());
        queue.add(strReq);
    }

    /**
     * Same request pattern as getPaytmCharges but for the terms endpoint, passing the reply to
     * parseTermsAndConditionResponse.
     */
    private void getTermsAndCondition(String apiPath) {
        final Dialog progressDialog = new Dialog(getActivity(), android.R.style.Theme_Translucent);
        progressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        progressDialog.setContentView(R.layout.custom_progress_dialog);
        progressDialog.setCancelable(Utils.isDialogCancelable);
        if(progressDialog.getWindow() != null) {
            progressDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
        progressDialog.show();

        TextView txtPleaseWait = (TextView) progressDialog.findViewById(R.id.txtPleaseWait);
        txtPleaseWait.setTypeface(Utils.font, Typeface.BOLD);

        StringRequest strReq = new StringRequest(Request.Method.POST, apiPath, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                if (!isAdded()) return;
                progressDialog.dismiss();
                parseTermsAndConditionResponse(response);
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
                Map<String, String> params = new HashMap<>();
                params.put("user_id", Utils.userId);
                return params;
            }

            @Override
            public String getBodyContentType() {
                return "application/x-www-form-urlencoded; charset=UTF-8";
            }
        };
        RequestQueue queue = Utils.getRequestQueue(getActivity());
        queue.add(strReq);
    }

    /**
     * Posts the transfer. The points text, account number and balance type are read once when this
     * method runs, while finalAmount and chargeAmount are read from the fields when Volley builds
     * the body.
     */
    private void sendPaytmRequest(String apiPath) {
        final Dialog progressDialog = new Dialog(getActivity(), android.R.style.Theme_Translucent);
        progressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        progressDialog.setContentView(R.layout.custom_progress_dialog);
        progressDialog.setCancelable(Utils.isDialogCancelable);
        if(progressDialog.getWindow() != null) {
            progressDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
        progressDialog.show();

        TextView txtPleaseWait = (TextView) progressDialog.findViewById(R.id.txtPleaseWait);
        txtPleaseWait.setTypeface(Utils.font, Typeface.BOLD);

        // This local String hides the point field, so the "point" parameter carries the entered
        // points, not the server's ratio.
        final String point = etPoint.getText().toString();
        final String account_id = etMobile.getText().toString();
        final String type = rbtnMyPoints.isChecked()?"self":"referral";

        StringRequest strReq = new StringRequest(Request.Method.POST, apiPath, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                if (!isAdded()) return;
                progressDialog.dismiss();
                parsePaytmResponse(response);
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
                Map<String, String> params = new HashMap<>();
                params.put("user_id", Utils.userId);
                // Concatenating the floats sends their Java text form, such as 49.0 and 1.0.
                params.put("amount", ""+finalAmount);
                params.put("charge_amount", ""+chargeAmount);
                params.put("charge", charge);
                params.put("charge_type", charge_type);
                params.put("point", point);
                params.put("name", name);
                params.put("type", type);
                params.put("account_id", account_id);
                // The currency parameter is a fixed value, independent of the currency field set
                // from the server.
                params.put("currency", "INR");

                return params;
            }

            @Override
            public String getBodyContentType() {
                return "application/x-www-form-urlencoded; charset=UTF-8";
            }
        };
        RequestQueue queue = Utils.getRequestQueue(getActivity());
        queue.add(strReq);
    }

}
