/*
 * Lets the signed-in user change their T-Pin: the button handler trims the old and new values,
 * rejects empty input, and sends them with the session token and user id through the
 * changeCredential call tagged "tpin". Unlike the password screen, success only shows a toast,
 * keeping the session and staying on this screen.
 */
package com.evleria.humaypay;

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

public class ChangeTpin extends AppCompatActivity {

    private EditText etOldTpin, etNewTpin;
    private Button btnChangeTpin;
    private AuthService authService;
    private SessionManager sessionManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_change_tpin);

        Toolbar toolbar = findViewById(R.id.toolbartpin);
        setSupportActionBar(toolbar);
        toolbar.setNavigationOnClickListener(v -> onBackPressed());

        etOldTpin = findViewById(R.id.etOldTpin);
        etNewTpin = findViewById(R.id.etNewTpin);
        btnChangeTpin = findViewById(R.id.btnChangeTpin);
        authService = ApiClient.getRetrofitInstance().create(AuthService.class);
        sessionManager = new SessionManager(this);

        btnChangeTpin.setOnClickListener(v -> changeTpin());
    }

    private void changeTpin() {
        // Trimming means a T-Pin typed with surrounding spaces is sent without them, and an
        // all-space entry is refused as empty.
        String oldTpin = etOldTpin.getText().toString().trim();
        String newTpin = etNewTpin.getText().toString().trim();
        String userId = String.valueOf(sessionManager.getUserData().getId());
        String authHeader = sessionManager.getAppToken();

        if (oldTpin.isEmpty() || newTpin.isEmpty()) {
            Toast.makeText(this, "Please fill all fields", Toast.LENGTH_SHORT).show();
            return;
        }

        // "tpin" tells the shared changeCredential endpoint which secret to replace; the old and
        // new values go in the same positions the password form uses.
        Call<JSONObject> call = authService.changeCredential(authHeader, userId, oldTpin, newTpin, "tpin");
        call.enqueue(new Callback<JSONObject>() {
            @Override
            public void onResponse(Call<JSONObject> call, Response<JSONObject> response) {
                // Only a 2xx status with a non-null body counts as success; the input fields are
                // not cleared in either case.
                if (response.isSuccessful() && response.body() != null) {
                    // Handle success
                    Toast.makeText(ChangeTpin.this, "T-Pin is changed successfully", Toast.LENGTH_SHORT).show();
                } else {
                    // Handle error
                    Toast.makeText(ChangeTpin.this, "Failed to change T-Pin", Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(Call<JSONObject> call, Throwable t) {
                Toast.makeText(ChangeTpin.this, "An error occurred", Toast.LENGTH_SHORT).show();
            }
        });
    }
}
