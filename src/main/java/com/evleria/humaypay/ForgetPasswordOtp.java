/*
 * Requests a password-reset OTP for an entered mobile number and, once the server confirms with
 * status "otpsent", opens ForgotPasswordChange carrying that number under the "mobile" extra. The
 * button first checks the network, then that the field is not empty, and then that it has at least
 * 10 characters. The OTP request uses the app token from SessionManager.
 */
package com.evleria.humaypay;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ForgetPasswordOtp extends AppCompatActivity {
    EditText etMobile;
    Button btnNext;
    Context mContext;
    SessionManager sessionManager;
    ProgressDialog progressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_forget_password_otp);

        mContext = this;
        sessionManager = new SessionManager(mContext);

        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage("Loading...");

        etMobile = findViewById(R.id.etMobile);
        btnNext = findViewById(R.id.btnNext);

        btnNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (AnupamUtils.isNetworkConnected(mContext)){
                    if (etMobile.getText().toString().isEmpty()){
                        AnupamUtils.showToastMessage(mContext, "Enter mobile no.");
                    }else if (etMobile.getText().toString().length() < 10){
                        AnupamUtils.showToastMessage(mContext, "Enter 10 digits mobile no.");
                    }else {
                        forgotPass();
                    }
                }else {
                    AnupamUtils.networkErrorMessage(mContext);
                }
            }
        });
    }

    private void forgotPass() {
        String mobile = etMobile.getText().toString();
        String authHeaderToken = sessionManager.getAppToken();
        // Sent as the OTP type so that the endpoint generates a new OTP.
        String otp_type = "request";

        AuthService authService = ApiClient.getRetrofitInstance().create(AuthService.class);
        Call<PasswordOTPSentResponse> call = authService.forgotPasswordOTPGenerate(authHeaderToken, mobile, otp_type);

        // The progress dialog is shown before the request is queued and is dismissed in both
        // callbacks, so it does not stay on screen after an answer or an error.
        runOnUiThread(() -> progressDialog.show());
        call.enqueue(new Callback<PasswordOTPSentResponse>() {
            @Override
            public void onResponse(@NonNull Call<PasswordOTPSentResponse> call, @NonNull Response<PasswordOTPSentResponse> response) {
                runOnUiThread(() -> progressDialog.dismiss());

                if (response.isSuccessful() && response.body() != null) {

                    // Only the exact status "otpsent" moves forward; any other status from a
                    // successful response shows a generic error.
                    if (response.body().getStatus().equals("otpsent")){
                        AnupamUtils.showToastMessage(mContext, response.body().getMessage());
                        switchToPasswordChangeActivity();
                    }else {
                        AnupamUtils.showToastMessage(mContext, "API Error");
                    }

                } else {
                    AnupamUtils.showToastMessage(mContext, "Failed");
                }
            }

            @Override
            public void onFailure(@NonNull Call<PasswordOTPSentResponse> call, @NonNull Throwable t) {
                runOnUiThread(() -> progressDialog.dismiss());
                AnupamUtils.showToastMessage(mContext, "Network error");
                Log.e("forgot otp", t.getMessage());
            }
        });
    }

    private void switchToPasswordChangeActivity() {
        Intent i = new Intent(this, ForgotPasswordChange.class);
        // The number is read from the field again at this point, not taken from the request, so an
        // edit made while the request was running is the value that gets passed on.
        i.putExtra("mobile", etMobile.getText().toString());
        startActivity(i);
    }
}
