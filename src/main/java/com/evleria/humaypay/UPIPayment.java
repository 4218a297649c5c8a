/*
 * Takes a UPI payment to one saved beneficiary. It shows the beneficiary passed in the launching
 * intent and the user's wallet balance, then collects an amount and asks for a TPIN in a bottom
 * sheet with an on-screen digit pad. Control runs from the button through verifyTPINDialog,
 * fetchMainBalance, performTransaction and handleTransactionResponse, and each later step starts
 * only from the previous step's success callback. The user id and token come from SessionManager,
 * and wallet balances returned by the server are written back to it. One shared progressDialog is
 * reused for every stage, with its message set before each show.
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
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.material.bottomsheet.BottomSheetDialog;

import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class UPIPayment extends AppCompatActivity {
    private EditText amountEditText;
    /**
     * Supplies the auth token, the logged-in user and the login mobile number, and receives the
     * latest wallet balance after each wallet or TPIN response.
     */
    private SessionManager sessionManager;
    private TextView accountNameText, mobileNumberText, upiIdText,walletBalanceTextView,retailAccountTextView;
    private Context mContext;
    private ImageButton back_button;
    private Button performTransactionButton;
    /**
     * Read once in onCreate; its id is sent with the wallet fetch and the transfer, while the TPIN
     * check reads the id again from the session.
     */
    private LoginResponse.UserData userData;
    /**
     * Comes from the BENE_ID extra and is sent unchanged as its own form part of the transfer; it
     * stays null if the launching intent has no such extra.
     */
    private String beneId;
    /**
     * One dialog shared by all stages, so the text it shows is whatever the most recent stage set
     * before calling show.
     */
    private ProgressDialog progressDialog;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_upipayment);
        mContext = this;
        progressDialog = new ProgressDialog(mContext);
        sessionManager = new SessionManager(this);
        userData = sessionManager.getUserData();

        accountNameText = findViewById(R.id.account_name_text);
        upiIdText = findViewById(R.id.bank_upi_text);
        mobileNumberText = findViewById(R.id.account_number_text);
        back_button = findViewById(R.id.back_button);
        walletBalanceTextView = findViewById(R.id.wallet_balance_text_view);
        retailAccountTextView = findViewById(R.id.account_details_text);
        amountEditText = findViewById(R.id.amount_edit_text);
        performTransactionButton = findViewById(R.id.perform_transaction_button);


        // Get beneficiary details from intent
        Intent intent = getIntent();
        // These keys match the extras UPIPayout puts on a row click; a missing extra reads as
        // null, and the concatenations below then show the text "null".
        String name = intent.getStringExtra("NAME");
        String vpa = intent.getStringExtra("VPA");
        String mobile = intent.getStringExtra("MOBILE");
        beneId = intent.getStringExtra("BENE_ID");

        // Set beneficiary details to TextViews
        accountNameText.setText(name);
        // The label becomes part of the view's text, and handleTransactionResponse reads these
        // views back, so for VPA "a@b" the receipt gets "Upi Id: a@b" rather than "a@b".
        upiIdText.setText("Upi Id: " + vpa);
        mobileNumberText.setText("Mobile: " + mobile);

        back_button.setOnClickListener(v -> onBackPressed());

        // Only emptiness is checked after trimming: "  " is rejected, but any other text such as
        // "12.5" is passed on exactly as typed and becomes the amount form part.
        performTransactionButton.setOnClickListener(v -> {
            String amount = amountEditText.getText().toString().trim();
            if (!amount.isEmpty()) {
                verifyTPINDialog(amount);
            } else {
                Toast.makeText(mContext, "Please enter an amount", Toast.LENGTH_SHORT).show();
            }
        });

        // Initial UI update
        updateWalletBalanceUI();
    }

    @Override
    public void onBackPressed() {
        // The base handler normally closes the activity; finish() is then called as well.
        super.onBackPressed();
        finish();
    }

    /**
     * Shows the progress dialog and asks the server for the user's wallet. On success it stores
     * the balance in the session and shows it, and on an error reply or a network failure it only
     * shows a toast. The dialog is dismissed in both callbacks.
     */
    private void updateWalletBalanceUI() {
        runOnUiThread(() -> {
            progressDialog.setMessage("Fetching wallet balance...");
            progressDialog.show();
        });

        String authHeader = sessionManager.getAppToken();
        AuthService authService = ApiClient.getRetrofitInstance().create(AuthService.class);

        // The numeric user id is sent as a string.
        Call<UserWalletResponse> call = authService.fetchUserWallet(authHeader, String.valueOf(userData.getId()));
        call.enqueue(new Callback<UserWalletResponse>() {
            @Override
            public void onResponse(Call<UserWalletResponse> call, Response<UserWalletResponse> response) {
                runOnUiThread(() -> progressDialog.dismiss());

                if (response.isSuccessful() && response.body() != null) {
                    UserWalletResponse walletResponse = response.body();
                    // The session gets the new balance before the views are updated, so it holds
                    // the latest value even if the screen is leaving.
                    sessionManager.setUserWalletBalance(walletResponse.getBalance());

                    walletBalanceTextView.setText("Balance: " + walletResponse.getBalance());
                    // This line shows the logged-in user's own mobile number from the session, not
                    // the beneficiary's.
                    retailAccountTextView.setText("Retail Account - " + sessionManager.getUserLoginMobileNo());
                } else {
                    AnupamUtils.showToastMessage(mContext, "Failed to fetch wallet balance");
                }
            }

            @Override
            public void onFailure(Call<UserWalletResponse> call, Throwable t) {
                runOnUiThread(() -> progressDialog.dismiss());
                AnupamUtils.showToastMessage(mContext, "Error: " + t.getMessage());
            }
        });
    }

    /**
     * Sends the transfer as a multipart form with the user id, the fixed type "upi", the
     * beneficiary id and the amount string. A parsed reply is handed to handleTransactionResponse,
     * and a failed HTTP reply or a network error only produces a toast.
     */
    private void performTransaction(String amount) {
        runOnUiThread(() -> {
            progressDialog.setMessage("Processing transaction...");
            progressDialog.show();
        });

        String authHeader =sessionManager.getAppToken();
        AuthService authService = ApiClient.getRetrofitInstance().create(AuthService.class);

        // Each value becomes a separate part with the multipart form media type; the parts are in
        // the order performTransaction on AuthService declares them.
        RequestBody userIdBody = RequestBody.create(MultipartBody.FORM,String.valueOf(userData.getId()));
        RequestBody typeBody = RequestBody.create(MultipartBody.FORM, "upi");
        RequestBody beneIdBody = RequestBody.create(MultipartBody.FORM,beneId);
        RequestBody amountBody = RequestBody.create(MultipartBody.FORM,amount);

        Call<TransactionUpiResponse> call = authService.performTransaction(authHeader,userIdBody,typeBody,beneIdBody,amountBody);
        call.enqueue(new Callback<TransactionUpiResponse>() {
            @Override
            public void onResponse(Call<TransactionUpiResponse> call, Response<TransactionUpiResponse> response) {
                runOnUiThread(() -> progressDialog.dismiss());

                // An HTTP success with a body does not by itself mean the transfer went through;
                // the status code inside the body decides that in handleTransactionResponse.
                if (response.isSuccessful() && response.body() != null) {
                    TransactionUpiResponse transactionUpiResponse = response.body();

                    runOnUiThread(() -> {
                        progressDialog.setMessage("Please wait...");
                        progressDialog.show();
                    });

                    // Handle the successfully parsed data
                    handleTransactionResponse(transactionUpiResponse);

                } else {
                    // Handle the error response
                    Toast.makeText(mContext, "Transaction failed: " + response.message(), Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(Call<TransactionUpiResponse> call, Throwable t) {
                runOnUiThread(() -> progressDialog.dismiss());
                Toast.makeText(mContext, "Error: " + t.getMessage(), Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Picks the next screen from the status code in the reply. On "TXN" it opens the receipt
     * screen with the payment details; on any other code, including null, it returns to the
     * beneficiary list. In both branches it finishes this activity.
     */
    private void handleTransactionResponse(TransactionUpiResponse transactionUpiResponse) {
        runOnUiThread(() -> {
            progressDialog.setMessage("Please wait...");
            progressDialog.show();
        });

        // Calling equals on the literal keeps a null status code from throwing, so null takes the
        // failure branch.
        if ("TXN".equals(transactionUpiResponse.getStatuscode())) {
            // Transaction successful, show success message
            Toast.makeText(mContext, "Transaction Successful! Txn ID: " + transactionUpiResponse.getTxnid(), Toast.LENGTH_LONG).show();

            runOnUiThread(() -> {
                progressDialog.setMessage("Please wait...");
                progressDialog.show();
            });

            // The receipt data is rebuilt from the on-screen views, so NAME, UPI_ID and MOBILE
            // carry whatever those views display.
            Intent intent = new Intent(this, UPIPayoutRrc.class);

            String name = accountNameText.getText().toString().trim();
            String upiId = upiIdText.getText().toString().trim();
            String mobile = mobileNumberText.getText().toString().trim();
            // The amount is read again from the field rather than taken from the value passed
            // through the call chain; the two match unless the field was edited while the calls
            // were running.
            String amount = amountEditText.getText().toString().trim();

            intent.putExtra("NAME", name);
            intent.putExtra("UPI_ID",upiId);
            intent.putExtra("MOBILE", mobile);
            intent.putExtra("AMOUNT",amount);
            intent.putExtra("TXN_ID", transactionUpiResponse.getTxnid());

            startActivity(intent);
            // Finishing here means pressing back on the receipt does not return to this payment
            // form.
            finish();

        } else {
            // Transaction failed
            Toast.makeText(mContext, "Transaction Failed: " + transactionUpiResponse.getMessage(), Toast.LENGTH_LONG).show();

            runOnUiThread(() -> {
                progressDialog.setMessage("Please wait...");
                progressDialog.show();
            });

            // A fresh list screen is started, and its onCreate fetches the beneficiaries again;
            // finish removes this form from the back stack.
            Intent intent = new Intent(this, UPIPayout.class);
            startActivity(intent);
            finish();
        }
    }




    /**
     * Builds a bottom sheet with a TPIN field, the digit pad and a verify button. An empty TPIN
     * keeps the sheet open with a toast. Otherwise the sheet closes and, if a network is
     * available, fetchMainBalance checks the TPIN and carries the amount forward.
     */
    private void verifyTPINDialog(String amount) {
        BottomSheetDialog dialog = new BottomSheetDialog(this);
        View bottomSheet = LayoutInflater.from(this).inflate(R.layout.dialog_tpin,null);
        EditText etTpin = bottomSheet.findViewById(R.id.etTpin);
        Button btnVerify = bottomSheet.findViewById(R.id.btnVerify);

        // The pad is inflated with no parent; setupCustomKeyboard attaches it next to the TPIN
        // field.
        View customKeyboard = LayoutInflater.from(this).inflate(R.layout.custom_keyboard, null);
        setupCustomKeyboard(customKeyboard, etTpin);

        // The showSoftInput call is posted so that it runs after the field has been attached, when
        // the system keyboard can be shown for it.
        etTpin.requestFocus();
        etTpin.post(() -> {
            InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
            if (imm != null) {
                imm.showSoftInput(etTpin, InputMethodManager.SHOW_IMPLICIT);
            }
        });

        btnVerify.setOnClickListener(v -> {
            String strTPIN;

            strTPIN = etTpin.getText().toString();
            if (strTPIN.isEmpty()) {
                AnupamUtils.showToastMessage(mContext, "Enter OTP");
                return;
            } else {
                // The sheet is closed before the network check, so when there is no connection the
                // user has to start again from the transaction button.
                dialog.dismiss();
                if (AnupamUtils.isNetworkConnected(mContext)) {
                    fetchMainBalance(etTpin.getText().toString(), amount);
                } else {
                    AnupamUtils.networkErrorMessage(mContext);
                }
            }
        });

        dialog.setContentView(bottomSheet);
        dialog.show();
    }

    /**
     * Wires the ten digit keys to appendText and the delete key to trim the field, then adds the
     * pad to the field's parent. That parent must be a LinearLayout, or the cast throws
     * ClassCastException.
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
        // Delete always removes the last character, whatever the caret position: "1234" becomes
        // "123", and the caret moves to the end.
        keyDel.setOnClickListener(v -> {
            String currentText = editText.getText().toString();
            if (!currentText.isEmpty()) {
                editText.setText(currentText.substring(0, currentText.length() - 1));
                editText.setSelection(editText.getText().length());
            }
        });

        ((LinearLayout) editText.getParent()).addView(keyboardView);
    }

    /**
     * Inserts a digit at the caret, or replaces the selected range with it, then puts the caret
     * just after the inserted text.
     */
    private void appendText(EditText editText, String text) {
        int start = editText.getSelectionStart();
        int end = editText.getSelectionEnd();

        // Ensure valid range
        if (start < 0) start = 0;
        // A negative position, which is returned when the field has no selection, is clamped to 0,
        // so the digit then goes to the start; positions past the end are clamped to the text
        // length.
        if (end < 0) end = 0;
        if (start > editText.getText().length()) start = editText.getText().length();
        if (end > editText.getText().length()) end = editText.getText().length();

        // Using min and max handles a selection dragged backwards. For "12" with the caret at 1,
        // key "3" gives "132" with the caret at 2. A selection from 2 to 0 replaces the whole
        // "12".
        editText.getText().replace(Math.min(start, end), Math.max(start, end), text, 0, text.length());
        int newSelectionStart = Math.min(start, end) + text.length();
        editText.setSelection(newSelectionStart);
    }


    // Function to fetch main balance and validate TPIN
    private void fetchMainBalance(String strTPIN, String amount) {
        // Shows the dialog, then sends the TPIN as typed, with the token and the session user's
        // id, to be checked. Only a verified TPIN leads on to performTransaction.
        runOnUiThread(() -> {
            progressDialog.setMessage("Verifying TPIN Please wait...");
            progressDialog.show();
        });

        String authHeader = sessionManager.getAppToken();
        AuthService authService = ApiClient.getRetrofitInstance().create(AuthService.class);

        Call<UserWalletResponse> call = authService.verifyTpin(authHeader, String.valueOf(sessionManager.getUserData().getId()), strTPIN);
        call.enqueue(new Callback<UserWalletResponse>() {
            @Override
            public void onResponse(Call<UserWalletResponse> call, Response<UserWalletResponse> response) {
                runOnUiThread(() -> progressDialog.dismiss());

                if (response.isSuccessful() && response.body() != null) {
                    // The returned balance is stored even when the TPIN turns out to be wrong.
                    sessionManager.setUserWalletBalance(response.body().getBalance());

                    // The network is checked again before the transfer, because time has passed
                    // since the first check in the TPIN sheet.
                    if (response.body().isTpinVerified()) {
                        AnupamUtils.showToastMessage(mContext, "TPIN Successfully Verified");

                        // Call transaction method after TPIN verification
                        if (AnupamUtils.isNetworkConnected(mContext)) {
                            performTransaction(amount);
                        } else {
                            AnupamUtils.networkErrorMessage(mContext);
                        }
                    } else {
                        AnupamUtils.showToastMessage(mContext, "Invalid TPIN");
                    }
                } else {
                    AnupamUtils.showToastMessage(mContext, "Failed to verify TPIN");
                }
            }

            @Override
            public void onFailure(Call<UserWalletResponse> call, Throwable t) {
                // A network failure dismisses the dialog and shows the exception message; the
                // payment form stays open.
                runOnUiThread(() -> progressDialog.dismiss());
                AnupamUtils.showToastMessage(mContext, "Error: " + t.getMessage());
            }
        });
    }

}
