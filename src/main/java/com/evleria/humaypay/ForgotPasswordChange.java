/*
 * Completes a password reset: it takes the mobile number passed in the "mobile" extra, collects
 * the OTP and a new password, and sends them with reason "otp" to the change-password endpoint. A
 * "TXN" status shows the server's message and moves to LoginActivity, finishing this screen. Any
 * other status only shows the server's message, so the user can correct the input and try again.
 */
package com.evleria.humaypay;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ForgotPasswordChange extends AppCompatActivity {
    EditText etOTP, etNewPass;
    Button btnChangePass;
    Context mContext;
    SessionManager sessionManager;
    /**
     * Defaults to an empty string when the activity starts without extras. If extras exist but
     * have no "mobile" key, getStringExtra returns null.
     */
    String strMobileNo = "";
    ProgressDialog progressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_forgot_password_change);

        mContext = this;
        sessionManager = new SessionManager(mContext);

        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage("Loading...");

        if(getIntent().getExtras() != null){
            strMobileNo = getIntent().getStringExtra("mobile");
        }

        etOTP = findViewById(R.id.etOTP);
        etNewPass = findViewById(R.id.etNewPass);
        btnChangePass = findViewById(R.id.btnChangePass);

        btnChangePass.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (AnupamUtils.isNetworkConnected(mContext)){
                    // The checks run in order (OTP, then password present, then password length),
                    // so only the first problem found is reported.
                    if (etOTP.getText().toString().isEmpty()){
                        AnupamUtils.showToastMessage(mContext, "Enter OTP.");
                    }else if (etNewPass.getText().toString().isEmpty()){
                        AnupamUtils.showToastMessage(mContext, "Enter new password");
                    }else if (etNewPass.getText().toString().length() < 8){
                        AnupamUtils.showToastMessage(mContext, "Enter minimum 8 digits password");
                    }else {
                        changePass();
                    }
                }else {
                    AnupamUtils.networkErrorMessage(mContext);
                }
            }
        });
    }

    private void changePass() {
        String newPass = etNewPass.getText().toString();
        String otp = etOTP.getText().toString();
        String authHeader = sessionManager.getAppToken();
        // Sent as the reason so that the server checks the OTP for this change.
        String reason = "otp";

        AuthService authService = ApiClient.getRetrofitInstance().create(AuthService.class);
        Call<ChangePasswordResponse> call = authService.changePassword(authHeader, strMobileNo, reason, newPass, otp);

        runOnUiThread(() -> progressDialog.show());
        call.enqueue(new Callback<ChangePasswordResponse>() {
            @Override
            public void onResponse(@NonNull Call<ChangePasswordResponse> call, @NonNull Response<ChangePasswordResponse> response) {
                runOnUiThread(() -> progressDialog.dismiss());

                if (response.isSuccessful() && response.body() != null) {

                    // The server's message is shown on both branches; only the "TXN" status moves
                    // on to the login screen.
                    if (response.body().getStatus().equals("TXN")){
                        AnupamUtils.showToastMessage(mContext, response.body().getMessage());
                        switchToLoginActivity();

                    }else {
                        AnupamUtils.showToastMessage(mContext, response.body().getMessage());
                    }

                } else {
                    AnupamUtils.showToastMessage(mContext, "Failed");
                }
            }

            @Override
            public void onFailure(@NonNull Call<ChangePasswordResponse> call, @NonNull Throwable t) {
                runOnUiThread(() -> progressDialog.dismiss());
                AnupamUtils.showToastMessage(mContext, "Network error");
            }
        });
    }

    private void switchToLoginActivity() {
        Intent i = new Intent(this, LoginActivity.class);
        startActivity(i);
        // Finishing this screen keeps Back from returning to the OTP form after the password has
        // changed.
        finish();
    }
}
