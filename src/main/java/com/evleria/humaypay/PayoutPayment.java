/*
 * Runs a payout to one bank beneficiary. It shows the beneficiary details passed in the launching
 * Intent and collects an amount. It then asks for a TPIN on a bottom sheet with an on-screen digit
 * keypad, and sends the payout request only after the server confirms the TPIN. The payout button
 * is hidden once a non-blank amount is confirmed, and shown again when the TPIN sheet is
 * cancelled, the network is missing, or the TPIN check answers. The TPIN check also refreshes the
 * wallet balance kept by SessionManager, and a payout reply with status code TXN opens
 * ReceiptActivity and closes this screen.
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

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class PayoutPayment extends AppCompatActivity {

    private TextView bankNameTextView, nameTextView, ifscTextView, accountNumberTextView;
    private TextView retailAccountTextView, walletBalanceTextView;
    private EditText amountEditText;
    private Button payoutButton;
    /**
     * Read from the BENEFICIARY_ID extra. It is -1 when the extra is absent, and makePayout
     * rejects that value before sending any request.
     */
    private int beneficiaryId;
    ImageButton back_button;
    SessionManager sessionManager;
    LoginResponse.UserData userData;

    Context mContext;
    /**
     * Shared dialog, dismissed by both network callbacks. After a verified TPIN it is shown with
     * "Please wait...", so the payout callbacks dismiss it as well as their own local dialog.
     */
    ProgressDialog progressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_payout_payment);

        bankNameTextView = findViewById(R.id.bank_name_text);
        nameTextView = findViewById(R.id.account_name_text);
        ifscTextView = findViewById(R.id.ifsc_code_text);

        back_button = findViewById(R.id.back_button);

        accountNumberTextView = findViewById(R.id.account_number_text);
        amountEditText = findViewById(R.id.amount_edit_text);
        payoutButton = findViewById(R.id.perform_transaction_button);

        retailAccountTextView = findViewById(R.id.account_details_text);
        walletBalanceTextView = findViewById(R.id.wallet_balance_text_view);

        mContext = PayoutPayment.this;

        progressDialog = new ProgressDialog(mContext);

        sessionManager = new SessionManager(this);
        userData = sessionManager.getUserData();


        // The bank name is read from the ACCOUNT_NAME extra. A missing string extra arrives as
        // null, and TextView shows null text as empty.
        String bankName = getIntent().getStringExtra("ACCOUNT_NAME");
        String name = getIntent().getStringExtra("NAME");
        String ifsc = getIntent().getStringExtra("IFSC");
        String accountNumber = getIntent().getStringExtra("ACCOUNT_NO");
        beneficiaryId = getIntent().getIntExtra("BENEFICIARY_ID", -1);

        bankNameTextView.setText(bankName);
        nameTextView.setText(name);
        ifscTextView.setText(ifsc);
        accountNumberTextView.setText(accountNumber);

        back_button.setOnClickListener(v -> onBackPressed());

        // Only a blank check happens here, and whitespace-only input counts as empty. Hiding the
        // button stops further taps until a path in verifyTPINDialog or fetchMainBalance shows it
        // again.
        payoutButton.setOnClickListener(v -> {
            if(!amountEditText.getText().toString().trim().isEmpty()){
                payoutButton.setVisibility(View.GONE);
                verifyTPINDialog();
            }
            else{
                Toast.makeText(this, "Please enter amount", Toast.LENGTH_SHORT).show();
            }
        });

        // Fills the balance and account labels from values cached in SessionManager. No request is
        // made here, so the balance shown is whatever was last stored.
        updateWalletBalanceUI();
    }

    public void onBackPressed(){
        super.onBackPressed();
        finish();
    }

    private void updateWalletBalanceUI() {
        walletBalanceTextView.setText("Balance: " + sessionManager.getUserWalletBalance());
        retailAccountTextView.setText("Retail Account - " + sessionManager.getUserLoginMobileNo());
    }

    private void makePayout() {

        // The user id comes from the stored login data and is sent as text, so id 42 becomes "42".
        String userId = String.valueOf(sessionManager.getUserData().getId());

        String amount = amountEditText.getText().toString().trim();


        // The amount is not parsed here, so any non-blank text is sent exactly as typed.
        if (amount.isEmpty()) {
            Toast.makeText(this, "Enter amount", Toast.LENGTH_SHORT).show();
            return;
        }

        if (beneficiaryId == -1) {
            Toast.makeText(this, "Invalid beneficiary", Toast.LENGTH_SHORT).show();
            return;
        }

        // Show loading
        ProgressDialog progressDialog = new ProgressDialog(this);
        progressDialog.setMessage("Processing payout...");
        progressDialog.setCancelable(false);
        progressDialog.show();

        AuthService apiService = ApiClient.getRetrofitInstance().create(AuthService.class);
        // The arguments, in order, are the stored app token, the fixed value BRANCHX, the
        // beneficiary id as text, the user id and the trimmed amount.
        Call<PayoutPaymentResponse> call = apiService.makePayout(sessionManager.getAppToken(), "BRANCHX", String.valueOf(beneficiaryId), userId, amount);

        call.enqueue(new Callback<PayoutPaymentResponse>() {
            @Override
            public void onResponse(Call<PayoutPaymentResponse> call, Response<PayoutPaymentResponse> response) {
                // Both dialogs are dismissed: the local one created above and the activity's
                // shared one, which fetchMainBalance shows right after calling this method.
                progressDialog.dismiss();
                PayoutPayment.this.progressDialog.dismiss();

                // The server message is shown for any successful HTTP reply with a body, whatever
                // its status code. Only TXN moves on to the receipt; other codes leave the user on
                // this screen.
                if (response.isSuccessful() && response.body() != null) {
                    PayoutPaymentResponse payoutResponse = response.body();

                    String message = payoutResponse.getMessage();
                    Toast.makeText(PayoutPayment.this, message, Toast.LENGTH_SHORT).show();


                    if ("TXN".equals(payoutResponse.getStatuscode())) {
                        // Transaction successful — open ReceiptActivity
                        Intent intent = new Intent(PayoutPayment.this, ReceiptActivity.class);

                        // Pass required details to receipt screen
                        intent.putExtra("AMOUNT", amountEditText.getText().toString().trim());
                        intent.putExtra("BENEFICIARY_NAME", nameTextView.getText().toString());
                        intent.putExtra("ACCOUNT_NUMBER", accountNumberTextView.getText().toString());
                        intent.putExtra("BANK_NAME", bankNameTextView.getText().toString());

                        // finish removes this screen from the back stack, so pressing back from
                        // the receipt does not return to the completed payout form.
                        startActivity(intent);
                        finish(); // close current activity
                    }
                } else {
                    Toast.makeText(PayoutPayment.this, "Payout failed", Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(Call<PayoutPaymentResponse> call, Throwable t) {
                // Both dialogs are closed here too, and the Throwable's message is appended to the
                // toast as it stands.
                progressDialog.dismiss();
                PayoutPayment.this.progressDialog.dismiss();
                Toast.makeText(PayoutPayment.this, "Network error: " + t.getMessage(), Toast.LENGTH_SHORT).show();
            }
        });
    }


    /**
     * Builds a new TPIN sheet on each payout tap. Verify with an empty TPIN only shows a toast and
     * keeps the sheet open. Every exit other than a connected Verify returns the payout button at
     * once.
     */
    private void verifyTPINDialog() {
        final BottomSheetDialog dialog = new BottomSheetDialog(this);

        // Create the bottom sheet view
        View bottomSheet = LayoutInflater.from(this).inflate(R.layout.dialog_tpin, null);

        final EditText etTpin = bottomSheet.findViewById(R.id.etTpin);
        Button btnVerify = bottomSheet.findViewById(R.id.btnVerify);

        // Inflate the custom keyboard layout
        View customKeyboard = LayoutInflater.from(this).inflate(R.layout.custom_keyboard, null);

        // Set up the custom keyboard for the EditText
        setupCustomKeyboard(customKeyboard, etTpin);

        // Focus the TPIN field and keep the system keyboard hidden
        dialog.setOnShowListener(dialogInterface -> {
            etTpin.requestFocus(); // Request focus on the EditText
            // The hide is posted so that it runs after focus is applied and the field's window
            // token exists. Input then comes from the keypad that setupCustomKeyboard adds.
            etTpin.post(() -> {
                InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                if (imm != null) {
                    // Hide the system keyboard if it's showing
                    imm.hideSoftInputFromWindow(etTpin.getWindowToken(), 0);
                }
            });
        });

        btnVerify.setOnClickListener(v -> {
            if (etTpin.getText().toString().isEmpty())
                AnupamUtils.showToastMessage(mContext, "Enter TPIN");
            else {
                // Dismissing from code does not fire the cancel listener below, so the button
                // stays hidden until the TPIN check answers.
                dialog.dismiss();
                if (AnupamUtils.isNetworkConnected(mContext)) {
                    fetchMainBalance(etTpin.getText().toString());
                } else {
                    AnupamUtils.networkErrorMessage(mContext);
                    payoutButton.setVisibility(View.VISIBLE);
                }
            }
        });
        // A sheet closed without Verify gives the button back
        dialog.setOnCancelListener(dialogInterface -> payoutButton.setVisibility(View.VISIBLE));

        dialog.setContentView(bottomSheet);

        // Show the dialog
        dialog.show();
    }

    // Function to set up the custom keyboard
    private void setupCustomKeyboard(View keyboardView, EditText editText) {
        // Each of the ten digit keys inserts its digit at the cursor through appendText, and the
        // delete key removes a character.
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

        // Set up click listeners for each button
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

        // Delete always drops the final character, not the one before the cursor, then moves the
        // cursor to the end; for example 4821 becomes 482. An empty field is left unchanged.
        keyDel.setOnClickListener(v -> {
            String currentText = editText.getText().toString();
            if (!currentText.isEmpty()) {
                editText.setText(currentText.substring(0, currentText.length() - 1));
                editText.setSelection(editText.getText().length());
            }
        });

        // Add the keyboard to the layout holding the EditText
        LinearLayout parent = (LinearLayout) editText.getParent();
        // The keypad is added as the last child of the TPIN field's parent, which the cast
        // requires to be a LinearLayout. It therefore appears inside the sheet after the field's
        // existing siblings.
        parent.addView(keyboardView);
    }

    /**
     * Replaces the current selection with the text, or inserts at the cursor when nothing is
     * selected, then puts the cursor after the inserted text. Bounds are clamped to 0..length and
     * ordered, so a reversed selection works: with "4821", start 3, end 1 and text "7", characters
     * 1..3 are replaced, giving "471", and the cursor lands at 2.
     */
    private void appendText(EditText editText, String text) {
        int start = editText.getSelectionStart();
        int end = editText.getSelectionEnd();
        if (start < 0) start = 0;
        if (end < 0) end = 0;
        if (start > editText.getText().length()) start = editText.getText().length();
        if (end > editText.getText().length()) end = editText.getText().length();
        editText.getText().replace(Math.min(start, end), Math.max(start, end), text, 0, text.length());
        int newSelectionStart = Math.min(start, end) + text.length();
        editText.setSelection(newSelectionStart);
    }

    /**
     * Posts the user id and TPIN to verifyTpin. The reply both carries the wallet balance and says
     * whether the TPIN matched, and a match starts the payout.
     */
    private void fetchMainBalance(String strTPIN) {

        String authHeader = sessionManager.getAppToken();

        AuthService authService = ApiClient.getRetrofitInstance().create(AuthService.class);
        Call<UserWalletResponse> call = authService.verifyTpin(authHeader, String.valueOf(sessionManager.getUserData().getId()), strTPIN);
        call.enqueue(new Callback<UserWalletResponse>() {
            @Override
            public void onResponse(Call<UserWalletResponse> call, Response<UserWalletResponse> response) {
                runOnUiThread(() -> progressDialog.dismiss());
                // The button is back once the TPIN check answers; a payout runs under its own dialog
                payoutButton.setVisibility(View.VISIBLE);
                if (response.isSuccessful() && response.body() != null) {
                    // The balance is stored whenever a body arrives, even when the TPIN is
                    // rejected. The on-screen label is not refreshed here.
                    sessionManager.setUserWalletBalance(response.body().getBalance());
                    if (response.body().isTpinVerified()) {
                        AnupamUtils.showToastMessage(mContext, "TPIN Successfully Verified");
                        if (AnupamUtils.isNetworkConnected(mContext)) {
                            // makePayout shows its own dialog and enqueues the request, then the
                            // shared dialog is shown too, and the payout callbacks dismiss both.
                            makePayout();
                            runOnUiThread(() -> {
                                progressDialog.setMessage("Please wait...");
                                progressDialog.show();
                            });
                        } else {
                            AnupamUtils.networkErrorMessage(mContext);
                        }
                    } else {
                        // A rejected TPIN ends the flow with the button already visible, so
                        // tapping Payout opens a fresh sheet.
                        AnupamUtils.showAlertMessageInDialog(mContext, "Invalid TPIN");
                    }
                } else {
                    AnupamUtils.showToastMessage(mContext, "Balance fetch error");
                }
            }

            @Override
            public void onFailure(Call<UserWalletResponse> call, Throwable t) {
                // On failure no payout is attempted, and the button is returned so the whole flow
                // can be tried again.
                runOnUiThread(() -> progressDialog.dismiss());
                payoutButton.setVisibility(View.VISIBLE);
                AnupamUtils.showToastMessage(mContext, "Try Again");
            }
        });
    }
}
