/*
 * Shows one beneficiary's bank details taken from the launching intent, takes a transfer amount,
 * and confirms it with a TPIN before sending an IMPS payout. A Pay Now click hides the button and
 * opens verifyTPINDialog, which passes the entered TPIN to fetchMainBalance for a server check;
 * only a verified TPIN leads on to performTransaction. The transfer result then opens either
 * TransactionSuccessActivity or PayOut and finishes this screen. The button and the single
 * progressDialog are shared across these asynchronous callbacks, and the cancel and error branches
 * make the button visible again so the user can retry.
 */
package com.evleria.humaypay;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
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

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class Payment extends AppCompatActivity {

    private EditText amountEditText;
    private AuthService authService;
    /**
     * Filled from intent extras in onCreate and reused later as extras for the success screen; a
     * missing extra leaves the field null. mobile comes from the session instead.
     */
    private String account, ifsc, accountName, mobile, bank;
    SessionManager sessionManager;
    Context mContext;
    /**
     * A single dialog instance that is shown and dismissed by both the TPIN check callbacks and
     * the transfer callbacks.
     */
    ProgressDialog progressDialog;
    LoginResponse.UserData userData;

    ImageButton back_button;

    TextView walletBalanceTextView, retailAccountTextView;
    TextView accountNumberTextView, ifscCodeTextView, bankNameTextView, accountNameTextView;
    Button btnPayNow;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_payment);

        mContext = this;
        progressDialog = new ProgressDialog(mContext);

        sessionManager = new SessionManager(this);

        // Read once here; its id is sent with the transfer request.
        userData = sessionManager.getUserData();
        mobile = sessionManager.getUserLoginMobileNo();

        // Initialize views
        accountNumberTextView = findViewById(R.id.account_number_text);
        ifscCodeTextView = findViewById(R.id.ifsc_code_text);
        accountNameTextView = findViewById(R.id.account_name_text);

        back_button = findViewById(R.id.back_button);
        amountEditText = findViewById(R.id.amount_edit_text);
        walletBalanceTextView = findViewById(R.id.wallet_balance_text_view);
        retailAccountTextView = findViewById(R.id.account_details_text);
        bankNameTextView = findViewById(R.id.bank_name_text);

        btnPayNow = findViewById(R.id.perform_transaction_button);


        // Retrieve account details passed through Intent
        Intent intent = getIntent();
        // getStringExtra returns null for an absent key, and string concatenation below then
        // renders it as the text "null".
        if (intent != null) {
            account = intent.getStringExtra("account_number");
            ifsc = intent.getStringExtra("ifsc_code");
            accountName = intent.getStringExtra("account_name");
            bank = intent.getStringExtra("bank_name");
        }

        // Set details on the UI
        accountNumberTextView.setText("A/C: " + account);
        ifscCodeTextView.setText("IFSC : " + ifsc);
        accountNameTextView.setText(" " + accountName);
        bankNameTextView.setText("Bank: " + bank);

        back_button.setOnClickListener(v -> onBackPressed());

        // Initialize Retrofit AuthService
        authService = ApiClient.getRetrofitInstance().create(AuthService.class);

        // Set up payment button functionality
        btnPayNow.setOnClickListener(v -> {
            // An empty amount makes the click do nothing. Otherwise the trimmed text is parsed as
            // an int, so "99" only shows the minimum toast and "100" proceeds.
            if (!amountEditText.getText().toString().trim().isEmpty()){
                if (Integer.parseInt(amountEditText.getText().toString().trim()) < 100){
                    Toast.makeText(this, "Minimum transaction amount is 100", Toast.LENGTH_SHORT).show();
                } else {
                    // Hiding the button stops a second submission while the TPIN and transfer
                    // calls are in flight.
                    btnPayNow.setVisibility(View.GONE);
                    verifyTPINDialog();
                }
            }
        });

        // Update wallet balance on UI
        updateWalletBalanceUI();
    }

    @Override
    public void onBackPressed() {
        // finish() runs after the default back handling; the toolbar back button also routes
        // through here.
        super.onBackPressed();
        finish();

    }

    // Method to update wallet balance
    private void updateWalletBalanceUI() {
        // The balance is read from the session. fetchMainBalance stores a new value there, but
        // this method runs only from onCreate, so the label keeps the value from when the screen
        // opened.
        walletBalanceTextView.setText("Balance: " + sessionManager.getUserWalletBalance());
        retailAccountTextView.setText("Retail Account - " + sessionManager.getUserLoginMobileNo());
    }

    /**
     * Reached only from fetchMainBalance after the server reports the TPIN as verified. The amount
     * is re-read from the field, so an edit made after Pay Now is the value that gets sent.
     */
    private void performTransaction() {
        String amountStr = amountEditText.getText().toString().trim();

        if (amountStr.isEmpty()) {
            Toast.makeText(this, "Please enter an amount", Toast.LENGTH_SHORT).show();
            return;
        }



        // Get Bearer token from Session Manager
        String authHeader = sessionManager.getAppToken();

        // Fixed values: every transfer from this screen goes to a bank beneficiary in IMPS mode.
        String beneficiaryType = "bank";
        String transactionType = "IMPS";

        // Make API Call
        Call<TransactionResponse> call = authService.processTransaction(
                authHeader,
                String.valueOf(userData.getId()),
                beneficiaryType,
                amountStr,
                account,
                transactionType
        );

        // enqueue returns at once, and the response arrives later in one of the two callbacks
        // below.
        call.enqueue(new Callback<TransactionResponse>() {
            @Override
            public void onResponse(Call<TransactionResponse> call, Response<TransactionResponse> response) {
                if (response.isSuccessful() && response.body() != null) {
                    TransactionResponse transactionResponse = response.body();

                    // Status "TXN" counts as success. The amount, beneficiary details and the
                    // sender's mobile number go to TransactionSuccessActivity, and finish()
                    // removes this screen from the back stack.
                    if ("TXN".equals(transactionResponse.getStatuscode())) {

                        runOnUiThread(() -> {
                            progressDialog.setMessage("Please wait...");
                            progressDialog.show();
                        });


                        // Successful transaction
                        Toast.makeText(Payment.this, "Transaction successful", Toast.LENGTH_SHORT).show();

                        runOnUiThread(() -> {
                            progressDialog.setMessage("Please wait...");
                            progressDialog.show();
                        });

                        // Start new activity for success and pass transaction details
                        Intent intent = new Intent(Payment.this, TransactionSuccessActivity.class);
                        intent.putExtra("transaction_amount", amountStr); // Pass the transaction amount
                        intent.putExtra("account_number", account); // Beneficiary's account number
                        intent.putExtra("bank_name", bank); // Bank name
                        intent.putExtra("beneficiary_name", accountName); // Beneficiary's account name
                        intent.putExtra("mobile_number", mobile); // Sender's mobile number
                        startActivity(intent);
                        finish(); // Finish current activity to prevent back navigation
                    } else if ("TXF".equals(transactionResponse.getStatuscode())) {
                        // Failed transaction
                        Toast.makeText(Payment.this, "Transaction failed", Toast.LENGTH_SHORT).show();

                        // Start new activity for failure after 5 seconds delay
                        new Handler().postDelayed(() -> {

                            // With status "TXF", this block runs 5000 ms later. It dismisses the
                            // dialog, shows it again, opens PayOut and finishes this screen.
                            runOnUiThread(() -> {
                                progressDialog.dismiss();
                            });
                            progressDialog.setMessage("Please wait...");
                            progressDialog.show();
                            Intent intent = new Intent(Payment.this, PayOut.class);
                            startActivity(intent);
                            finish(); // Finish current activity to prevent back navigation

                        }, 5000); // 5000ms = 5 seconds delay

                    } else {
                        // Unknown status code
                        Toast.makeText(Payment.this, "Transaction status unknown: " + transactionResponse.getStatuscode(), Toast.LENGTH_SHORT).show();
                        // Any other status code is displayed to the user, and the button returns
                        // so another attempt can be made.
                        progressDialog.dismiss();
                        btnPayNow.setVisibility(View.VISIBLE);
                    }
                } else {
                    // Covers non-2xx responses and 2xx responses with an empty body.
                    progressDialog.dismiss();
                    Toast.makeText(Payment.this, "Transaction failed", Toast.LENGTH_SHORT).show();
                    btnPayNow.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onFailure(Call<TransactionResponse> call, Throwable t) {

                // Network or conversion failure. The throwable's message is shown, and the button
                // comes back.
                runOnUiThread(() -> {
                    progressDialog.dismiss();
                });
                Toast.makeText(Payment.this, "Error: " + t.getMessage(), Toast.LENGTH_SHORT).show();
                btnPayNow.setVisibility(View.VISIBLE);
            }
        });
    }

    /**
     * Builds a bottom sheet with a TPIN field and an in-app digit keypad, and keeps the system
     * keyboard hidden. The sheet itself makes no network call; Verify hands off to
     * fetchMainBalance.
     */
    private void verifyTPINDialog() {
        BottomSheetDialog dialog = new BottomSheetDialog(this);
        View bottomSheetView = LayoutInflater.from(this).inflate(R.layout.dialog_tpin, null);

        EditText etTpin = bottomSheetView.findViewById(R.id.etTpin);
        Button btnVerify = bottomSheetView.findViewById(R.id.btnVerify);

        View customKeyboardView = LayoutInflater.from(this).inflate(R.layout.custom_keyboard, null);
        // The keypad is added into the TPIN field's parent, which setupCustomKeyboard casts to
        // LinearLayout. If the dialog_tpin layout ever wraps etTpin in a different ViewGroup, that
        // cast throws.
        setupCustomKeyboard(customKeyboardView, etTpin);

        // Once the dialog is shown, keep the system keyboard hidden
        dialog.setOnShowListener(dialogInterface -> {
            // Focus the EditText
            etTpin.requestFocus();

            // Post to the UI thread to manage keyboard focus
            etTpin.post(() -> {
                // Hide the system keyboard; input comes from the custom keyboard
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                if (imm != null) {
                    imm.hideSoftInputFromWindow(etTpin.getWindowToken(), 0);
                }
            });
        });

        // An empty TPIN keeps the sheet open with a prompt. Otherwise the sheet closes and, if a
        // network is available, the TPIN goes to the server; with no network, the button is
        // restored.
        btnVerify.setOnClickListener(v -> {
            if (etTpin.getText().toString().isEmpty()) {
                AnupamUtils.showToastMessage(mContext, "Enter TPIN");

            } else {

                // dismiss() does not fire the cancel listener set below, so the button stays
                // hidden while the verification request runs.
                dialog.dismiss();

                if (AnupamUtils.isNetworkConnected(mContext)) {

                    fetchMainBalance(etTpin.getText().toString());

                } else {
                    AnupamUtils.networkErrorMessage(mContext);
                    btnPayNow.setVisibility(View.VISIBLE);
                }
            }

        });
        // A sheet closed without Verify gives the button back
        dialog.setOnCancelListener(dialogInterface -> btnPayNow.setVisibility(View.VISIBLE));

        // The listeners are set before show(), so the show listener is already in place when the
        // sheet appears.
        dialog.setContentView(bottomSheetView);
        dialog.show();
    }

    /**
     * Wires ten digit keys and a delete key to etTpin, then inserts the keypad view into the
     * field's parent layout.
     */
    private void setupCustomKeyboard(View customKeyboardView, EditText etTpin) {
        Button key1 = customKeyboardView.findViewById(R.id.key_1);
        Button key2 = customKeyboardView.findViewById(R.id.key_2);
        Button key3 = customKeyboardView.findViewById(R.id.key_3);
        Button key4 = customKeyboardView.findViewById(R.id.key_4);
        Button key5 = customKeyboardView.findViewById(R.id.key_5);
        Button key6 = customKeyboardView.findViewById(R.id.key_6);
        Button key7 = customKeyboardView.findViewById(R.id.key_7);
        Button key8 = customKeyboardView.findViewById(R.id.key_8);
        Button key9 = customKeyboardView.findViewById(R.id.key_9);
        Button key0 = customKeyboardView.findViewById(R.id.key_0);
        Button keyDel = customKeyboardView.findViewById(R.id.key_del);

        // Append text based on current selection in etTpin
        key1.setOnClickListener(view -> appendText(etTpin, "1"));
        key2.setOnClickListener(view -> appendText(etTpin, "2"));
        key3.setOnClickListener(view -> appendText(etTpin, "3"));
        key4.setOnClickListener(view -> appendText(etTpin, "4"));
        key5.setOnClickListener(view -> appendText(etTpin, "5"));
        key6.setOnClickListener(view -> appendText(etTpin, "6"));
        key7.setOnClickListener(view -> appendText(etTpin, "7"));
        key8.setOnClickListener(view -> appendText(etTpin, "8"));
        key9.setOnClickListener(view -> appendText(etTpin, "9"));
        key0.setOnClickListener(view -> appendText(etTpin, "0"));

        // Delete always removes the last character, wherever the cursor is, and then moves the
        // cursor to the end: "1234" becomes "123". An empty field is left unchanged.
        keyDel.setOnClickListener(view -> {
            String currentText = etTpin.getText().toString();
            if (!currentText.isEmpty()) {
                etTpin.setText(currentText.substring(0, currentText.length() - 1));
                etTpin.setSelection(etTpin.getText().length()); // Keep cursor at the end
            }
        });

        // Add the custom keyboard view to the parent layout
        LinearLayout parent = (LinearLayout) etTpin.getParent();
        parent.addView(customKeyboardView);
    }


    /**
     * Replaces the current selection with text and places the cursor after it. The selection
     * bounds are clamped to 0 and to the text length, and min and max handle a reversed selection.
     * With "12" and the cursor at 2, inserting "3" gives "123" with the cursor at 3. With "12"
     * fully selected, inserting "5" gives "5" with the cursor at 1.
     */
    private void appendText(EditText editText, String text) {
        int start = editText.getSelectionStart();
        int end = editText.getSelectionEnd();

        // Ensure start and end are valid before replacing text
        if (start < 0) start = 0;
        if (end < 0) end = 0;

        // Ensure start and end do not exceed the text length
        if (start > editText.getText().length()) {
            start = editText.getText().length();
        }
        if (end > editText.getText().length()) {
            end = editText.getText().length();
        }

        // Replace the selected text with the new text (can be multiple characters)
        editText.getText().replace(Math.min(start, end), Math.max(start, end), text, 0, text.length());

        // Move cursor after the inserted text
        int newCursorPosition = Math.min(start, end) + text.length();
        editText.setSelection(newCursorPosition);
    }


    /**
     * Despite its name, this sends the user id and the entered TPIN to verifyTpin. The wallet
     * balance returned is stored in the session, and performTransaction starts only when the
     * response marks the TPIN as verified.
     */
    private void fetchMainBalance(String strTPIN) {

        // Get Bearer token from Session Manager
        String authHeader = sessionManager.getAppToken();

        // Initialize your Retrofit AuthService
        AuthService authService = ApiClient.getRetrofitInstance().create(AuthService.class);

        // Make API Call
        Call<UserWalletResponse> call = authService.verifyTpin(
                authHeader,
                String.valueOf(sessionManager.getUserData().getId()),
                strTPIN
        );

        call.enqueue(new Callback<UserWalletResponse>() {
            @Override
            public void onResponse(Call<UserWalletResponse> call, Response<UserWalletResponse> response) {

                // The dialog is dismissed before the response is inspected, so each branch below
                // starts with it hidden.
                runOnUiThread(() -> {
                    progressDialog.dismiss();
                });


                if (response.isSuccessful() && response.body() != null) {
                    UserWalletResponse walletInfo = response.body();

                    // Store the wallet balance in the session manager
                    sessionManager.setUserWalletBalance(walletInfo.getBalance());

                    // The server checked the entered TPIN
                    if (response.body().isTpinVerified()){


                        AnupamUtils.showToastMessage(mContext, "TPIN Successfully Verified");

                        // performTransaction only enqueues the call and returns, so the dialog
                        // shown next stays up while the transfer is pending. The transfer
                        // callbacks are what dismiss it.
                        if (AnupamUtils.isNetworkConnected(mContext)) {
                            performTransaction();

                            runOnUiThread(() -> {
                                progressDialog.setMessage("Please wait...");
                                progressDialog.show();
                            });


                        } else {
                            AnupamUtils.networkErrorMessage(mContext);
                            btnPayNow.setVisibility(View.VISIBLE);

                        }

                    } else {

                        // A wrong TPIN shows an alert and returns the button so the user can start
                        // over from Pay Now.
                        AnupamUtils.showAlertMessageInDialog(mContext, "Invalid TPIN");
                        btnPayNow.setVisibility(View.VISIBLE);

                    }

                } else {
                    // Handle error response
                    AnupamUtils.showToastMessage(mContext, "Balance fetch error");
                    // A non-2xx or empty response leaves the stored balance unchanged.
                    btnPayNow.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onFailure(Call<UserWalletResponse> call, Throwable t) {
                // Handle failure (network error, etc.)
                runOnUiThread(() -> {
                    progressDialog.dismiss();
                });

                AnupamUtils.showToastMessage(mContext,"Try Again");
                // A network failure of the TPIN check also brings the button back, the same as the
                // other error paths.
                btnPayNow.setVisibility(View.VISIBLE);

            }
        });
    }

}
