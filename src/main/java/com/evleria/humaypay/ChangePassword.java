/*
 * Lets a signed-in user replace their password: changePassword reads both fields, sends them with
 * the session token and user id through the shared changeCredential call tagged "password", and
 * reports the outcome with toasts. A successful change logs the session out and reopens the login
 * screen, so the user must sign in again with the new password.
 */
package com.evleria.humaypay;

import android.content.Intent;
import android.os.Bundle;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ChangePassword extends AppCompatActivity {

    private EditText etOldPassword, etNewPassword;
    private Button btnChangePassword;
    private AuthService authService;
    private SessionManager sessionManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_change_password);

        Toolbar toolbar = findViewById(R.id.toolbarchange);
        setSupportActionBar(toolbar);
        toolbar.setNavigationOnClickListener(v -> onBackPressed());

        etOldPassword = findViewById(R.id.etOldPassword);
        etNewPassword = findViewById(R.id.etNewPassword);
        btnChangePassword = findViewById(R.id.btnChangePassword);
        authService = ApiClient.getRetrofitInstance().create(AuthService.class);
        sessionManager = new SessionManager(this);

        btnChangePassword.setOnClickListener(v -> changePassword());
    }

    private void changePassword() {
        // Both inputs are trimmed, so leading or trailing spaces never reach the server and a
        // field holding only spaces counts as empty.
        String oldPassword = etOldPassword.getText().toString().trim();
        String newPassword = etNewPassword.getText().toString().trim();
        String userId = String.valueOf(sessionManager.getUserData().getId());
        String authHeader = sessionManager.getAppToken();

        // An empty field stops here with a toast; nothing is sent, and no other check on length or
        // on the two values being equal is made.
        if (oldPassword.isEmpty() || newPassword.isEmpty()) {
            Toast.makeText(this, "Please fill all fields", Toast.LENGTH_SHORT).show();
            return;
        }

        // The last argument selects which credential changeCredential updates; ChangeTpin sends
        // "tpin" through the same call.
        Call<JSONObject> call = authService.changeCredential(authHeader, userId, oldPassword, newPassword, "password");
        call.enqueue(new Callback<JSONObject>() {
            @Override
            public void onResponse(Call<JSONObject> call, Response<JSONObject> response) {
                // Success needs both a 2xx status and a parsed body; any other response, including
                // a 2xx with an empty body, falls to the failure toast and the session stays as it
                // was.
                if (response.isSuccessful() && response.body() != null) {
                    // Handle success
                    Toast.makeText(ChangePassword.this, "Password is changed successfully", Toast.LENGTH_SHORT).show();

                    // Perform logout
                    sessionManager.logout();

                    // Redirect to login activity
                    Intent intent = new Intent(ChangePassword.this, LoginActivity.class);
                    // Logout runs first, so the login screen opens with no stored session; the
                    // cleared task keeps back navigation from reaching the screens that need it.
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    startActivity(intent);
                    finish(); // Close the current activity
                } else {
                    // Handle error
                    Toast.makeText(ChangePassword.this, "Failed to change password", Toast.LENGTH_SHORT).show();
                }
            }
            // Network errors and bodies that cannot be converted land here; the fields keep their
            // text, so the user can retry.
            @Override
            public void onFailure(Call<JSONObject> call, Throwable t) {
                Toast.makeText(ChangePassword.this, "An error occurred", Toast.LENGTH_SHORT).show();
            }
        });
    }
}
