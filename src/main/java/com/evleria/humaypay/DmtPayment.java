/*
 * Lets the signed-in user send a bank transfer to a beneficiary that arrives as JSON in the
 * intent, using two server steps. onCreate loads the user from SessionManager and the beneficiary
 * into string fields. Both transfer calls read those fields as shared state. A valid amount starts
 * processDMTTransaction. A status of "OTP" opens the OTP sheet, then the TPIN sheet with its own
 * keypad, then verifyTpin. Only a verified TPIN leads to processDMTTTransaction, where a "TXN"
 * status opens DmtRecipt and closes this screen; any other outcome shows a toast and leaves the
 * user here.
 */
package com.evleria.humaypay;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.gson.Gson;

import java.util.ArrayList;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class DmtPayment extends AppCompatActivity {

    /**
     * strPaymentMode and strType are fixed values sent with both transfer calls; the user fields
     * are filled from the session in onCreate.
     */
    String strPaymentMode = "IMPS",strUserMobile="",strUserId="",strUserName="",strType = "transfer";

    private ProgressBar progressBar;
    private AuthService apiService;
    ProgressDialog progressDialog;
    SessionManager sessionManager;
    Button fetchDetailsButton;
    TextView account_name_text, account_number_text, ifsc_code_text, bank_name_text, tvDebitFrom, wallet_balance_text_view;
    EditText amount_edit_text;
    /**
     * The beneficiary fields come from the intent JSON, or are empty strings when none was passed;
     * strAmount is set only after the amount passes validation on click.
     */
    String strAcHolderName, strAcNo, strIFSC, strBankName, strBenId,strAmount="",strMobile="",strUserWalletAmount="";
    LoginResponse.UserData userData;
    Gson gson;
    /**
     * Cleared at the start of each first-step transfer request.
     */
    ArrayList<TransferResponse.TransactionDetail> transferDetails;
    ImageButton back_button;
    Context mContext;

    /**
     * Gson and the list are created at construction, so they exist before onCreate parses the
     * beneficiary JSON.
     */
    public DmtPayment() {
        transferDetails=new ArrayList<>();
        gson = new Gson();
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dmt_payment);
        mContext=this;
        sessionManager=new SessionManager(this);
        progressDialog=new ProgressDialog(mContext);
        userData=sessionManager.getUserData();
        strUserMobile=sessionManager.getUserLoginMobileNo();
        strUserName=userData.getName();
        strUserId=String.valueOf(userData.getId());
        strUserWalletAmount=String.valueOf(userData.getMainwallet());
        back_button = findViewById(R.id.back_button);
        fetchDetailsButton = findViewById(R.id.dmt_button);
        amount_edit_text = findViewById(R.id.amount_edit_text);
        tvDebitFrom = findViewById(R.id.account_details_text);
        account_name_text = findViewById(R.id.account_name_text);
        account_number_text = findViewById(R.id.account_number_text);
        ifsc_code_text = findViewById(R.id.ifsc_code_text);
        bank_name_text = findViewById(R.id.bank_name_text);
        wallet_balance_text_view = findViewById(R.id.wallet_balance_text_view);
        progressBar = findViewById(R.id.progress_bar);
        // Retrofit service used for both transfer steps; fetchMainBalance builds its own instance
        // for the TPIN check.
        apiService = ApiClient.getRetrofitInstance().create(AuthService.class);

        // Get data from Intent
        Intent intent = getIntent();
        String beneficiaryDataJson = intent.getStringExtra("beneficiaryData");
        // strMobile is sent as the mobile field in both transfer calls, shown as the debit source,
        // and passed on to the receipt.
        strMobile = intent.getStringExtra("strMobile"); // Mobile number of the user

        // Parse the JSON string back into BeneficiaryData object
        if (beneficiaryDataJson != null && !beneficiaryDataJson.isEmpty()) {
            VerifyResponse.BeneficiaryData beneficiaryData = gson.fromJson(beneficiaryDataJson, VerifyResponse.BeneficiaryData.class);
            strAcHolderName = beneficiaryData.getName();
            strAcNo = beneficiaryData.getAccNo();
            strIFSC = beneficiaryData.getIfsc();
            strBankName = beneficiaryData.getBankName();
            // The beneficiary id read here is sent as the last argument of both transfer calls.
            strBenId = beneficiaryData.getBeneId();
        } else {
            // Handle the case where no data is available
            strAcHolderName = "";
            strAcNo = "";
            strIFSC = "";
            strBankName = "";
            strBenId = "";

            // Show a message to the user
            Toast.makeText(this, "No beneficiary data available", Toast.LENGTH_SHORT).show();
        }


        // Set text to UI components
        account_name_text.setText(strAcHolderName);
        account_number_text.setText("A/c : "+strAcNo);
        ifsc_code_text.setText("Ifsc : "+strIFSC);
        bank_name_text.setText("Bank Name : " + strBankName);
        tvDebitFrom.setText("Debit From : "+strMobile);
        // This label is replaced by updateWalletBalanceUI at the end of onCreate, which shows the
        // session's stored wallet balance instead of the user's mainwallet value.
        wallet_balance_text_view.setText("Available Balance : "+strUserWalletAmount);

        // Button click listener
        fetchDetailsButton.setOnClickListener(v -> {
            // Checks run in order: empty input first, then the numeric minimum. For example, "50"
            // shows the minimum message, while " 250 " is trimmed and proceeds with strAmount
            // "250".
            if(amount_edit_text.getText().toString().trim().isEmpty()) {
                Toast.makeText(this, "Enter Amount", Toast.LENGTH_SHORT).show();
            } else if (Integer.parseInt(amount_edit_text.getText().toString().trim())<100) {
                Toast.makeText(this,"Minimum Amount is 100",Toast.LENGTH_SHORT).show();
            } else{
                strAmount = amount_edit_text.getText().toString().trim();
                fetchTransferDetails();
            }
        });

        back_button.setOnClickListener(v -> finish());
        updateWalletBalanceUI();
    }

    /**
     * Reads the balance kept by SessionManager, which fetchMainBalance overwrites after each TPIN
     * check; it is called once, in onCreate.
     */
    private void updateWalletBalanceUI() {
        wallet_balance_text_view.setText("Balance: " + sessionManager.getUserWalletBalance());
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }

    /**
     * First transfer step, which sends the amount, beneficiary and payment mode. Only status "OTP"
     * continues the flow. A successful HTTP reply with any other status is reported as a failed
     * transfer, and an HTTP error or empty body asks the user to retry.
     */
    private void fetchTransferDetails() {
        String authHeader = sessionManager.getAppToken();

        progressBar.setVisibility(View.VISIBLE);
        transferDetails.clear();

        Call<TransactionDMTResponse> call = apiService.processDMTTransaction(authHeader, strUserId, strMobile, strType, strAmount, strUserName, strBankName,strIFSC, strAcNo,strAcHolderName, strPaymentMode,strBenId);

        call.enqueue(new Callback<TransactionDMTResponse>() {
            @Override
            public void onResponse(Call<TransactionDMTResponse> call, Response<TransactionDMTResponse> response) {
                progressBar.setVisibility(View.GONE);
                if (response.isSuccessful() && response.body() != null) {
                    TransactionDMTResponse DMTRes = response.body();
                    if ("OTP".equals(DMTRes.getStatusCode())) {
                        Toast.makeText(DmtPayment.this, "OTP has been sent", Toast.LENGTH_SHORT).show();
                        // The same stateResp is stored in the session and carried through the OTP
                        // and TPIN dialogs, because the second call must send it back.
                        sessionManager.setOTP(DMTRes.getStateResp());
                        showOtpDialog(DMTRes.getStateResp());
                    } else {
                        Toast.makeText(DmtPayment.this, "Payment Transfer Failed", Toast.LENGTH_SHORT).show(); // Handling message for failed transfer
                    }
                } else {
                    Toast.makeText(DmtPayment.this, "Try again later", Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(Call<TransactionDMTResponse> call, Throwable t) {
                progressBar.setVisibility(View.GONE);
                Toast.makeText(DmtPayment.this, "Try Again", Toast.LENGTH_SHORT).show(); // Handling failure message
            }
        });
    }

    /**
     * Accepts any trimmed OTP of four or more characters, such as "1234" or "123456". "123" keeps
     * the sheet open with an error toast. The OTP is not sent until the TPIN has been verified.
     */
    private void showOtpDialog(String stateResp) {
        BottomSheetDialog otpDialog = new BottomSheetDialog(this);
        View dialogView = LayoutInflater.from(this).inflate(R.layout.dialog_dmt_otp, null);
        otpDialog.setContentView(dialogView);

        EditText etOTP = dialogView.findViewById(R.id.etOTP);
        Button btnProceed = dialogView.findViewById(R.id.btnProceed);

        btnProceed.setOnClickListener(v -> {
            String otp = etOTP.getText().toString().trim();
            if (!otp.isEmpty() && otp.length() >= 4) {
                otpDialog.dismiss();
                verifyTPINDialog(stateResp, otp); // Ask for TPIN before verifying the OTP
            } else {
                Toast.makeText(this, "Enter valid OTP", Toast.LENGTH_SHORT).show();
            }
        });

        otpDialog.show();
    }

    /**
     * Second transfer step, which repeats every first-step field and adds the OTP and stateResp.
     * Only status "TXN" counts as success: it clears the stored OTP, passes name, account, bank,
     * amount and mobile to DmtRecipt, and finishes so that back does not return to this form.
     */
    private void verifyOtpTransaction(String stateResp, String otp) {
        // Get the auth token and make the network call
        String authHeader = sessionManager.getAppToken();

        progressDialog.setMessage("Verifying OTP...");
        progressDialog.show();

        Call<TransactionDMTTwoResponse> call = apiService.processDMTTTransaction(
                authHeader, strUserId, strMobile, strType, strAmount, strUserName,
                strBankName, strIFSC, strAcNo, strAcHolderName, otp, strPaymentMode, stateResp,strBenId
        );

        call.enqueue(new Callback<TransactionDMTTwoResponse>() {
            @Override
            public void onResponse(Call<TransactionDMTTwoResponse> call, Response<TransactionDMTTwoResponse> response) {
                progressDialog.dismiss();

                if (response.isSuccessful() && response.body() != null) {
                    TransactionDMTTwoResponse DMTRes = response.body();
                    if ("TXN".equals(DMTRes.getStatusCode())) {
                        Toast.makeText(DmtPayment.this, "Payment Transfer Successful", Toast.LENGTH_SHORT).show();
                        sessionManager.clearOTP();

                        Intent intent = new Intent(DmtPayment.this, DmtRecipt.class);
                        intent.putExtra("beneficiaryName", strAcHolderName);
                        intent.putExtra("accountNumber", strAcNo);
                        intent.putExtra("bankName", strBankName);
                        intent.putExtra("amount", strAmount);
                        intent.putExtra("mobileNumber", strMobile);

                        startActivity(intent);
                        finish();
                    } else {
                        // Any other status shows the message of the first entry in the response
                        // data, so this branch expects the list to hold at least one entry.
                        Toast.makeText(DmtPayment.this, DMTRes.getData().get(0).getMessage(), Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Toast.makeText(DmtPayment.this, "OTP Verification Failed", Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(Call<TransactionDMTTwoResponse> call, Throwable t) {
                progressDialog.dismiss();
                Toast.makeText(DmtPayment.this, "Try Again", Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Collects the TPIN on a bottom sheet with the app's own keypad. An empty TPIN keeps the sheet
     * open. Otherwise the sheet closes and, when a network is available, fetchMainBalance checks
     * the TPIN before the transfer is confirmed.
     */
    private void verifyTPINDialog(String stateResp, String otp) {
        BottomSheetDialog dialog = new BottomSheetDialog(this);
        View bottomSheetView = LayoutInflater.from(this).inflate(R.layout.dialog_tpin, null);

        EditText etTpin = bottomSheetView.findViewById(R.id.etTpin);
        Button btnVerify = bottomSheetView.findViewById(R.id.btnVerify);

        // Custom keyboard view
        View keyboardView = LayoutInflater.from(this).inflate(R.layout.custom_keyboard, null);
        setupCustomKeyboard(keyboardView, etTpin);

        // Prevent system keyboard from showing
        dialog.setOnShowListener(dialogInterface -> {
            etTpin.requestFocus();
            etTpin.post(() -> {
                InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                if (imm != null) {
                    imm.hideSoftInputFromWindow(etTpin.getWindowToken(), 0);
                }
            });
        });

        btnVerify.setOnClickListener(v -> {
            String strTPIN = etTpin.getText().toString().trim();
            if (strTPIN.isEmpty()) {
                AnupamUtils.showToastMessage(mContext, "Enter TPIN");
            } else {
                dialog.dismiss();
                if (AnupamUtils.isNetworkConnected(mContext)) {
                    fetchMainBalance(stateResp, otp, strTPIN);
                } else {
                    AnupamUtils.networkErrorMessage(mContext);
                }
            }
        });

        dialog.setContentView(bottomSheetView);
        dialog.show();
    }

    /**
     * Keys 0 to 9 insert their digit at the cursor through appendText. Delete always removes the
     * last character and moves the cursor to the end, wherever the cursor was.
     */
    private void setupCustomKeyboard(View keyboardView, EditText editText) {
        Button key1 = keyboardView.findViewById(R.id.key_1);
        Button key2 = keyboardView.findViewById(R.id.key_2);
        Button key3 = keyboardView.findViewById(R.id.key_3);
        Button key4 = keyboardView.findViewById(R.id.key_4);
        Button key5 = keyboardView.findViewById(R.id.key_5);
        Button key6 = keyboardView.findViewById(R.id.key_6);
        Button key7 = keyboardView.findViewById(R.id.key_7);
        Button key8 = keyboardView.findViewById(R.id.key_8);
        Button key9 = keyboardView.findViewById(R.id.key_9);
        Button key0 = keyboardView.findViewById(R.id.key_0);
        Button keyDel = keyboardView.findViewById(R.id.key_del);

        key1.setOnClickListener(v -> appendText(editText, "1"));
        key2.setOnClickListener(v -> appendText(editText, "2"));
        key3.setOnClickListener(v -> appendText(editText, "3"));
        key4.setOnClickListener(v -> appendText(editText, "4"));
        key5.setOnClickListener(v -> appendText(editText, "5"));
        key6.setOnClickListener(v -> appendText(editText, "6"));
        key7.setOnClickListener(v -> appendText(editText, "7"));
        key8.setOnClickListener(v -> appendText(editText, "8"));
        key9.setOnClickListener(v -> appendText(editText, "9"));
        key0.setOnClickListener(v -> appendText(editText, "0"));
        keyDel.setOnClickListener(v -> {
            String currentText = editText.getText().toString();
            if (!currentText.isEmpty()) {
                editText.setText(currentText.substring(0, currentText.length() - 1));
                editText.setSelection(editText.getText().length());
            }
        });

        // Add the keyboard to the bottom sheet
        LinearLayout parentLayout = (LinearLayout) editText.getParent();
        parentLayout.addView(keyboardView);
    }

    /**
     * Replaces the current selection with the text, or inserts it at the cursor when nothing is
     * selected. Negative indexes become 0 and indexes past the end become the length, and min and
     * max handle a selection made backwards. Example: in "1234" with start 3 and end 1, typing "9"
     * replaces positions 1 to 3, giving "194" with the cursor at 2.
     */
    private void appendText(EditText editText, String text) {
        int startSelection = editText.getSelectionStart();
        int endSelection = editText.getSelectionEnd();

        startSelection = startSelection < 0 ? 0 : startSelection;
        endSelection = endSelection < 0 ? 0 : endSelection;

        if (startSelection > editText.getText().length()) {
            startSelection = editText.getText().length();
        }

        if (endSelection > editText.getText().length()) {
            endSelection = editText.getText().length();
        }

        editText.getText().replace(Math.min(startSelection, endSelection), Math.max(startSelection, endSelection), text, 0, text.length());

        // Update the cursor position after appending the text
        int newCursorPosition = Math.min(startSelection, endSelection) + text.length();
        editText.setSelection(newCursorPosition);
    }

    /**
     * Checks the TPIN with verifyTpin and stores the returned balance in the session, whatever the
     * verdict. A verified TPIN with a network present triggers verifyOtpTransaction. A rejected
     * TPIN shows an alert and ends the flow, with no dialog left open, so the amount button has to
     * start it again.
     */
    private void fetchMainBalance(String stateResp, String otp, String strTPIN) {
        String authToken = sessionManager.getAppToken();
        AuthService apiService = ApiClient.getRetrofitInstance().create(AuthService.class);

        Call<UserWalletResponse> call = apiService.verifyTpin(authToken, String.valueOf(sessionManager.getUserData().getId()), strTPIN);
        call.enqueue(new Callback<UserWalletResponse>() {
            @Override
            public void onResponse(Call<UserWalletResponse> call, Response<UserWalletResponse> response) {
                runOnUiThread(() -> progressDialog.dismiss());
                if (response.isSuccessful() && response.body() != null) {
                    sessionManager.setUserWalletBalance(response.body().getBalance());

                    if (response.body().isTpinVerified()) {
                        AnupamUtils.showToastMessage(mContext, "TPIN Successfully Verified");
                        if (AnupamUtils.isNetworkConnected(mContext)) {
                            verifyOtpTransaction(stateResp, otp);
                            // This runs after verifyOtpTransaction has shown its dialog, so it
                            // replaces the "Verifying OTP..." message; the second call's callbacks
                            // dismiss the dialog.
                            runOnUiThread(() -> {
                                progressDialog.setMessage("Please wait...");
                                progressDialog.show();
                            });
                        } else {
                            AnupamUtils.networkErrorMessage(mContext);
                        }
                    } else {
                        AnupamUtils.showAlertMessageInDialog(mContext, "Invalid TPIN");
                    }
                } else {
                    AnupamUtils.showToastMessage(mContext, "Balance fetch error");
                }
            }

            @Override
            public void onFailure(Call<UserWalletResponse> call, Throwable t) {
                runOnUiThread(() -> progressDialog.dismiss());
                AnupamUtils.showToastMessage(mContext, "Try Again");
            }
        });
    }

}
