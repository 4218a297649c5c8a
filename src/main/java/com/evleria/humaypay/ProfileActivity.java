/*
 * Shows the signed-in user's profile details from the session and links to the screens for
 * changing the password and the TPIN. onCreate finds the text views, creates the SessionManager
 * and only then calls loadUserData, which fills each view from the stored user data. The details
 * are read once in onCreate, so session changes made on another screen appear only after this
 * activity is created again. Both buttons just start their target activity and pass nothing with
 * it.
 */
package com.evleria.humaypay;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

public class ProfileActivity extends AppCompatActivity {

    private SessionManager sessionManager;
    private TextView tvName, tvEmail, tvMobile, tvAddress, tvCity, tvState, tvKyc;
    private Button btnChangePassword, btnChangeTpin;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_profile);

        Toolbar toolbar = findViewById(R.id.toolbarprofile);
        setSupportActionBar(toolbar);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The toolbar's navigation icon behaves like the system back action.
                onBackPressed();
            }
        });

        tvName = findViewById(R.id.tvName);
        tvEmail = findViewById(R.id.tvEmail);
        tvMobile = findViewById(R.id.tvMobile);
        tvAddress = findViewById(R.id.tvAddress);
        tvCity = findViewById(R.id.tvCity);
        tvState = findViewById(R.id.tvState);
        tvKyc = findViewById(R.id.tvKyc);

        btnChangePassword = findViewById(R.id.btnChangePassword);
        btnChangeTpin = findViewById(R.id.btnChangeTpin);
        sessionManager = new SessionManager(this);
        // Must run after the views are found and the session manager exists, since loadUserData
        // uses both.
        loadUserData();

        btnChangePassword.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(ProfileActivity.this, ChangePassword.class);
                startActivity(intent);
            }
        });

        btnChangeTpin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(ProfileActivity.this, ChangeTpin.class);
                startActivity(intent);
            }
        });
    }

    private void loadUserData() {
        LoginResponse.UserData userData = sessionManager.getUserData();
        // Without stored user data, every field keeps whatever text the layout defines.
        if (userData != null) {
            tvName.setText(userData.getName());
            tvEmail.setText(userData.getEmail());
            tvMobile.setText(userData.getMobile());
            tvAddress.setText(userData.getAddress());
            tvCity.setText(userData.getCity());
            tvState.setText(userData.getState());
            tvKyc.setText(userData.getKyc());
        }
    }
}
