/*
 * Lets the logged-in user send a "return" payment to the account whose details arrive in the
 * launching intent. A non-empty amount opens a TPIN bottom sheet. The TPIN goes to the server for
 * verification, and only a verified TPIN triggers the transfer call. A response with status "TXN"
 * opens the AgentRec receipt screen and closes this one. The payee fields read in onCreate and the
 * session-backed userData are shared by the later asynchronous callbacks.
 */
package com.evleria.humaypay;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.material.bottomsheet.BottomSheetDialog;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ReversPay extends AppCompatActivity {

    private EditText amountEditText;
    private Button performTransactionButton;
    /**
     * Payee details from the intent. userId is sent as the transfer target, and name, shopname and
     * mobile are passed on to the receipt screen.
     */
    private String userId, name, shopname, mobile;
    /**
     * Balances come from the intent and default to 0 when an extra is absent. They are only
     * displayed.
     */
    private double mainwallet, aeps;
    private TextView walletBalanceTextView;

    private AuthService authService;

    private TextView accountNameTextView, shopNameTextView, aepsTextView, mobilrTextView;

    /**
     * The logged-in user loaded from the session. Its id is sent as the last argument of the
     * transfer.
     */
    LoginResponse.UserData userData;
    SessionManager sessionManager;
    Context mContext;
    ProgressDialog progressDialog;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_revers_pay);
        mContext = ReversPay.this;
        sessionManager = new SessionManager(mContext);
        userData = sessionManager.getUserData();
        // A single progress dialog, shown and dismissed around each TPIN verification.
        progressDialog = new ProgressDialog(mContext);

        amountEditText = findViewById(R.id.amount_edit_text);
        performTransactionButton = findViewById(R.id.perform_transaction_button);
        accountNameTextView = findViewById(R.id.account_number_text);
        shopNameTextView = findViewById(R.id.ifsc_code_text);
        aepsTextView = findViewById(R.id.bank_name_text);
        mobilrTextView = findViewById(R.id.account_details_text);
        walletBalanceTextView = findViewById(R.id.wallet_balance_text_view);

        authService = ApiClient.getRetrofitInstance().create(AuthService.class);

        Intent intent = getIntent();
        // getStringExtra yields null for a missing extra, so a label below would then read, for
        // example, "Account Name: null".
        userId = intent.getStringExtra("user_id");
        name = intent.getStringExtra("name");
        shopname  = intent.getStringExtra("shopname");
        mainwallet = intent.getDoubleExtra("mainwallet", 0);
        mobile = intent.getStringExtra("mobile");
        aeps = intent.getDoubleExtra("aeps", 0);

        accountNameTextView.setText("Account Name: " + name);
        shopNameTextView.setText("Shopname: " + shopname);
        aepsTextView.setText("Aeps: " + aeps);
        mobilrTextView.setText("Mobile: " + mobile);
        walletBalanceTextView.setText("Available Balance: ₹" + mainwallet);

        performTransactionButton.setOnClickListener(v -> {
            // Only empty or all-whitespace input is rejected here. The amount text is read again,
            // untrimmed, when the transfer is sent.
            if (!amountEditText.getText().toString().trim().isEmpty()) {
                verifyTPINDialog();
            } else {
                Toast.makeText(this, "Please enter amount", Toast.LENGTH_SHORT).show();
            }
        });
    }





    /**
     * Sends the transfer asynchronously. Success needs both a 2xx response and a body whose status
     * equals "TXN". Every other outcome shows a failure toast and leaves the screen open so the
     * user can retry.
     */
    private void transferAmount(String authHeader, String userId, String type, String remark, String amount, String id) {
        Call<AgentpayResponse> call = authService.transferAmount(authHeader, userId, type, remark, amount, id);
        call.enqueue(new Callback<AgentpayResponse>() {
            @Override
            public void onResponse(Call<AgentpayResponse> call, Response<AgentpayResponse> response) {
                if (response.isSuccessful()) {
                    AgentpayResponse agentpayResponse = response.body();
                    if (agentpayResponse != null && "TXN".equals(agentpayResponse.getStatus())) {
                        Toast.makeText(ReversPay.this, "Amount transferred successfully", Toast.LENGTH_SHORT).show();
                        // The receipt gets the amount string as entered plus the payee details.
                        // finish() keeps Back from returning to this already-completed form.
                        Intent intent = new Intent(ReversPay.this, AgentRec.class);
                        intent.putExtra("amount", amount);
                        intent.putExtra("name", name);
                        intent.putExtra("shopname", shopname);
                        intent.putExtra("mobile", mobile);
                        startActivity(intent);
                        finish();
                    } else {
                        Toast.makeText(ReversPay.this, "Failed to transfer amount", Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Toast.makeText(ReversPay.this, "Failed to transfer amount", Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(Call<AgentpayResponse> call, Throwable t) {
                // Covers network errors and unreadable responses, where no HTTP result exists.
                Toast.makeText(ReversPay.this, "Error: " + t.getMessage(), Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Builds a new bottom sheet on each tap. It is dismissed before the connectivity check, so
     * with no network the user must press the transfer button again to re-enter the TPIN.
     */
    private void verifyTPINDialog() {
        BottomSheetDialog dialog = new BottomSheetDialog(this);
        View bottomSheet = LayoutInflater.from(this).inflate(R.layout.dialog_tpin, null);

        EditText etTpin = bottomSheet.findViewById(R.id.etTpin);
        Button btnVerify = bottomSheet.findViewById(R.id.btnVerify);

        btnVerify.setOnClickListener(v -> {
            if (etTpin.getText().toString().isEmpty()) {
                Toast.makeText(mContext, "Enter OTP", Toast.LENGTH_SHORT).show();
            } else {
                dialog.dismiss();
                if (AnupamUtils.isNetworkConnected(mContext)) {

                    fetchMainBalance(etTpin.getText().toString());
                } else {
                    AnupamUtils.networkErrorMessage(mContext);
                }
            }
        });

        dialog.setContentView(bottomSheet);
        dialog.show();
    }
    /**
     * Sends the TPIN with the session user's id and token. It stores the returned wallet balance
     * in the session, then continues to transferAmount only when the server marks the TPIN
     * verified, reusing the same token.
     */
    private void fetchMainBalance(String strTPIN) {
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
                // Dismissed first so the spinner closes on every response path below.
                runOnUiThread(() -> progressDialog.dismiss());
                if (response.isSuccessful() && response.body() != null) {
                    // The balance is saved even when the TPIN is rejected, as long as a body
                    // arrived.
                    sessionManager.setUserWalletBalance(response.body().getBalance());
                    if (response.body().isTpinVerified()) {
                        Toast.makeText(mContext, "TPIN Successfully Verified", Toast.LENGTH_SHORT).show();
                        if (AnupamUtils.isNetworkConnected(mContext)) {
                            // Every transfer from this screen uses type "return" and remark
                            // "Payment".
                            String type = "return";
                            String remark = "Payment";
                            // Read when verification completes, so the sent amount is whatever the
                            // field holds at that moment.
                            String amount = amountEditText.getText().toString();
                            String id = String.valueOf(userData.getId());

                            transferAmount(authHeader, userId, type, remark, amount, id);
                        } else {
                            AnupamUtils.networkErrorMessage(mContext);
                        }
                    } else {
                        AnupamUtils.showAlertMessageInDialog(mContext, "Invalid TPIN");
                    }
                } else {
                    // Reached for a non-2xx status or an empty body.
                    Toast.makeText(mContext, "Balance fetch error", Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(Call<UserWalletResponse> call, Throwable t) {
                runOnUiThread(() -> progressDialog.dismiss());
                Toast.makeText(mContext, "Try Again", Toast.LENGTH_SHORT).show();
            }
        });
    }
}
