/*
 * Starts a CMS transaction for the signed-in user on a button tap and opens the page it returns.
 * The tap shows a blur overlay and a Lottie animation, then makeTransaction sends the session
 * token and user id; each callback hides the overlay before anything else, so whichever one runs
 * takes it down. Only a response whose status code is "TXN" opens WebViewActivity with the
 * returned URL; every other outcome ends in a toast.
 */
package com.evleria.humaypay;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.airbnb.lottie.LottieAnimationView;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class Cms extends AppCompatActivity {
    private Button buttonCms;
    private View blurEffect;
    private LottieAnimationView lottieAnimationView;
    private SessionManager sessionManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cms);

        sessionManager = new SessionManager(this);

        // Initialize UI elements
        buttonCms = findViewById(R.id.buttoncms);
        blurEffect = findViewById(R.id.blurEffect);
        lottieAnimationView = findViewById(R.id.lottie_animation_view);

        // Setup Toolbar
        Toolbar toolbar = findViewById(R.id.toolbaraccountcms);
        setSupportActionBar(toolbar);
        toolbar.setNavigationOnClickListener(v -> onBackPressed());

        // Set click listener for buttonCms
        buttonCms.setOnClickListener(v -> {
            // Show blur effect and Lottie animation
            blurEffect.setVisibility(View.VISIBLE);
            lottieAnimationView.setVisibility(View.VISIBLE);
            lottieAnimationView.playAnimation();

            // Make the API call
            makeTransaction();
        });
    }

    private void makeTransaction() {
        String authHeader = sessionManager.getAppToken();
        String userId = String.valueOf(sessionManager.getUserData().getId());

        // A fresh service proxy is built on every tap from the shared Retrofit instance.
        AuthService authService = ApiClient.getRetrofitInstance().create(AuthService.class);
        Call<TransactionCmsResponse> call = authService.makeTransaction(authHeader, userId);

        call.enqueue(new Callback<TransactionCmsResponse>() {
            @Override
            public void onResponse(Call<TransactionCmsResponse> call, Response<TransactionCmsResponse> response) {
                // Hide the blur effect and Lottie animation
                blurEffect.setVisibility(View.GONE);
                lottieAnimationView.cancelAnimation();
                lottieAnimationView.setVisibility(View.GONE);

                if (response.isSuccessful() && response.body() != null) {
                    TransactionCmsResponse txnResponse = response.body();
                    // The constant comes first, so a missing status code is treated as a failure
                    // instead of throwing.
                    if ("TXN".equals(txnResponse.getStatuscode())) {
                        Toast.makeText(Cms.this, txnResponse.getMessage(), Toast.LENGTH_SHORT).show();
                        // Start the new activity with the URL
                        Intent intent = new Intent(Cms.this, WebViewActivity.class);
                        // The page address is handed over under the "URL" extra key; this screen
                        // stays on the back stack beneath the web view.
                        intent.putExtra("URL", txnResponse.getUrl());
                        startActivity(intent);
                    } else {
                        // A well-formed reply with any other status still shows the server's
                        // message, prefixed so the user sees that it failed.
                        Toast.makeText(Cms.this, "Transaction failed: " + txnResponse.getMessage(), Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Toast.makeText(Cms.this, "Failed to get a valid response.", Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(Call<TransactionCmsResponse> call, Throwable t) {
                // Hide the blur effect and Lottie animation
                blurEffect.setVisibility(View.GONE);
                lottieAnimationView.cancelAnimation();
                lottieAnimationView.setVisibility(View.GONE);

                // t.getMessage() can be null; string concatenation then shows "null" in the toast,
                // and String.valueOf does the same for the log line.
                Toast.makeText(Cms.this, "API call failed: " + t.getMessage(), Toast.LENGTH_SHORT).show();
                Log.e("API Error", String.valueOf(t.getMessage()));
            }
        });
    }
}
