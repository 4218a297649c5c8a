/*
 * Runs a two-step login: the first request sends the mobile number and password, and a "TXN"
 * status opens a bottom sheet where an OTP is typed on an on-screen digit pad. The second request
 * resends the same credentials with that OTP. A "TXN" reply to it stores the app token and user
 * data through SessionManager, then opens MainActivity and closes this screen. Network failures,
 * non-"TXN" statuses and empty input end in a toast, leaving the user on this screen to retry.
 */
package com.evleria.humaypay;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;

import com.google.android.material.bottomsheet.BottomSheetDialog;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class LoginActivity extends AppCompatActivity {

    private EditText etMobileNo;
    private EditText etPassword;
    private Button btnLogin;
    /**
     * Holds the persisted login state that saveUserDetails fills in and that MainActivity reads
     * back after navigation.
     */
    private SessionManager sessionManager;
    private Context mContext;
    /**
     * Shown only around the first login request; the OTP request runs without it.
     */
    private ProgressDialog progressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);

        mContext = this;
        sessionManager = new SessionManager(mContext);

        progressDialog = new ProgressDialog(LoginActivity.this);
        progressDialog.setMessage("Loading...");

        etMobileNo = findViewById(R.id.mobile);
        etPassword = findViewById(R.id.password);
        btnLogin = findViewById(R.id.loginButton);
        TextView tvForgotPass = findViewById(R.id.tvForgotPass);

        // A request is attempted only when a network is reported; otherwise only the error message
        // is shown and nothing is sent.
        btnLogin.setOnClickListener(v -> {
            if (AnupamUtils.isNetworkConnected(mContext)) {
                loginUser();
            } else {
                AnupamUtils.networkErrorMessage(mContext);
            }
        });
        tvForgotPass.setOnClickListener(v ->
                switchToForgotPassActivity()
        );
    }

    private void switchToForgotPassActivity() {
        Intent intent = new Intent(this, ForgetPasswordOtp.class);
        startActivity(intent);
    }

    /**
     * Reads both fields at click time and sends them with the literal "active" as the third
     * argument. Only a successful HTTP reply whose body has status "TXN" leads to the OTP sheet;
     * every other outcome is a toast.
     */
    private void loginUser() {
        String mobile = etMobileNo.getText().toString();
        String password = etPassword.getText().toString();

        // Whitespace counts as input here, so "  " passes this check; only truly empty fields are
        // stopped.
        if (!mobile.isEmpty() && !password.isEmpty()) {
            AuthService apiService = ApiClient.getRetrofitInstance().create(AuthService.class);
            Call<LoginResponse> call = apiService.login(mobile, password, "active");

            // Both callbacks dismiss the dialog, so it closes whether the request succeeds, is
            // rejected or fails.
            runOnUiThread(() -> progressDialog.show());

            call.enqueue(new Callback<LoginResponse>() {
                @Override
                public void onResponse(@NonNull Call<LoginResponse> call, @NonNull Response<LoginResponse> response) {
                    runOnUiThread(() -> progressDialog.dismiss());
                    if (response.isSuccessful() && response.body() != null) {
                        LoginResponse loginResponse = response.body();
                        // Comparing from the literal side means a null status falls into the "API
                        // Error" branch instead of throwing.
                        if ("TXN".equals(loginResponse.getStatus())) {
                            AnupamUtils.showToastMessage(mContext, loginResponse.getMessage());
                            showLoginOtpDialog(loginResponse);

                        } else {
                            AnupamUtils.showToastMessage(mContext, "API Error");
                        }
                    } else {
                        AnupamUtils.showToastMessage(mContext, "Login failed");
                    }
                }

                @Override
                public void onFailure(@NonNull Call<LoginResponse> call, @NonNull Throwable t) {
                    runOnUiThread(() -> progressDialog.dismiss());
                    AnupamUtils.showToastMessage(mContext, "Network error");
                    Log.e("LoginActivity", "onFailure: ", t);
                }
            });
        } else {
            AnupamUtils.showToastMessage(mContext, "Please enter mobile and password");
        }
    }

    /**
     * Must run only after the OTP step succeeds, because it marks the session as logged in. All
     * session fields are written before navigation, since MainActivity reads the user data in
     * onResume. Both balances are stored as strings through String.valueOf.
     */
    private void saveUserDetails(String mobile, LoginResponse.UserData userData) {
        sessionManager.setUserLoginMobileNo(mobile);
        sessionManager.setUserData(userData);
        sessionManager.setIsLogin(true);
        sessionManager.setIsFirstTimeAppLaunched(false);
        sessionManager.setUserWalletBalance(String.valueOf(userData.getMainwallet()));
        sessionManager.setUserAepsBalance(String.valueOf(userData.getAepsbalance()));

        // Navigate to the main activity
        navigateToMainActivity();
    }

    private void navigateToMainActivity() {
        Intent intent = new Intent(LoginActivity.this, MainActivity.class);
        startActivity(intent);
        // Finishing removes the login screen from the back stack, so Back from MainActivity does
        // not return here.
        finish();
    }


    /**
     * Builds a fresh sheet on each successful first step, so tapping login twice can stack two
     * sheets. The digit pad is attached inside the sheet's layout before the sheet is shown.
     */
    private void showLoginOtpDialog(LoginResponse loginResponse) {
        BottomSheetDialog bottomSheetDialog = new BottomSheetDialog(this);
        View bottomSheetView = LayoutInflater.from(this).inflate(R.layout.dialog_forgot_pass, null);

        EditText etOTP = bottomSheetView.findViewById(R.id.etOTP);
        Button btnProceed = bottomSheetView.findViewById(R.id.btnProceed);

        // Inflate the custom keyboard view
        View customKeyboardView = LayoutInflater.from(this).inflate(R.layout.custom_keyboard, null);

        // Setup the custom keyboard and set listeners for the EditText
        setupCustomKeyboard(customKeyboardView, etOTP);

        // Keep the system keyboard hidden so only the custom keyboard is used
        bottomSheetDialog.setOnShowListener(dialogInterface -> {
            etOTP.requestFocus();
            // Posting defers the hide until after the focus request is handled, so the call uses
            // the OTP field's window token once the sheet is on screen.
            etOTP.post(() -> {
                InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                if (imm != null) {
                    imm.hideSoftInputFromWindow(etOTP.getWindowToken(), 0);
                }
            });
        });

        // An empty or blank OTP is rejected locally; anything else triggers the second login
        // request, with no progress dialog.
        btnProceed.setOnClickListener(v -> {
            String otpInput = etOTP.getText().toString().trim();
            if (otpInput.isEmpty()) {
                AnupamUtils.showToastMessage(mContext, "Enter OTP");
                etOTP.requestFocus();
            } else {
                // The server checks the OTP and only then gives the token and the user
                String mobile = etMobileNo.getText().toString();
                AuthService apiService = ApiClient.getRetrofitInstance().create(AuthService.class);
                apiService.login(mobile, etPassword.getText().toString(), otpInput).enqueue(new Callback<LoginResponse>() {
                    @Override
                    public void onResponse(@NonNull Call<LoginResponse> call, @NonNull Response<LoginResponse> response) {
                        // The token is saved before saveUserDetails, because that call navigates
                        // away and finishes this activity.
                        if (response.isSuccessful() && response.body() != null && "TXN".equals(response.body().getStatus())) {
                            sessionManager.setAppToken(response.body().getApptoken());
                            saveUserDetails(mobile, response.body().getUserdata());
                        } else {
                            AnupamUtils.showToastMessage(mContext, "Invalid OTP");
                        }
                    }

                    @Override
                    public void onFailure(@NonNull Call<LoginResponse> call, @NonNull Throwable t) {
                        AnupamUtils.showToastMessage(mContext, "Network error");
                    }
                });
            }
        });

        bottomSheetDialog.setContentView(bottomSheetView);

        bottomSheetDialog.show();
    }

    /**
     * Wires ten digit keys and a delete key to the OTP field. The field's direct parent must be a
     * LinearLayout, or the cast at the end throws ClassCastException; the pad is added as that
     * layout's last child.
     */
    private void setupCustomKeyboard(View customKeyboardView, EditText etOTP) {
        // Find all the number buttons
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

        // Set click listeners for each button
        key1.setOnClickListener(v -> appendText(etOTP, "1"));
        key2.setOnClickListener(v -> appendText(etOTP, "2"));
        key3.setOnClickListener(v -> appendText(etOTP, "3"));
        key4.setOnClickListener(v -> appendText(etOTP, "4"));
        key5.setOnClickListener(v -> appendText(etOTP, "5"));
        key6.setOnClickListener(v -> appendText(etOTP, "6"));
        key7.setOnClickListener(v -> appendText(etOTP, "7"));
        key8.setOnClickListener(v -> appendText(etOTP, "8"));
        key9.setOnClickListener(v -> appendText(etOTP, "9"));
        key0.setOnClickListener(v -> appendText(etOTP, "0"));
        // Delete always removes the last character, whatever the cursor position, and then puts
        // the cursor at the end. For example, "4821" becomes "482" with the cursor at 3.
        keyDel.setOnClickListener(v -> {
            String currentText = etOTP.getText().toString();
            if (!currentText.isEmpty()) {
                etOTP.setText(currentText.substring(0, currentText.length() - 1));
                etOTP.setSelection(etOTP.getText().length());
            }
        });

        // Add the custom keyboard view to the parent layout of the EditText
        LinearLayout parentLayout = (LinearLayout) etOTP.getParent();
        parentLayout.addView(customKeyboardView);
    }

    /**
     * Replaces the current selection, or inserts at the cursor when nothing is selected, and then
     * moves the cursor just past the new text. For example, "12" with the cursor at 1 plus "5"
     * gives "152" with the cursor at 2.
     */
    private void appendText(EditText editText, String text) {
        int start = editText.getSelectionStart();
        int end = editText.getSelectionEnd();
        // Selection bounds can be -1 when the field has no cursor, and clamping keeps replace
        // within 0..length.
        if (start < 0) start = 0;
        if (end < 0) end = 0;
        if (start > editText.getText().length()) start = editText.getText().length();
        if (end > editText.getText().length()) end = editText.getText().length();
        // Taking min and max handles a backwards selection. For start 2 and end 0 in "123",
        // pressing "5" replaces range 0..2 and yields "53".
        editText.getText().replace(Math.min(start, end), Math.max(start, end), text, 0, text.length());
        int newSelectionStart = Math.min(start, end) + text.length();
        editText.setSelection(newSelectionStart);
    }
}
