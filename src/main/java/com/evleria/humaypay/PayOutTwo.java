/*
 * Collects a mobile number and, once the field reaches exactly ten characters, requests that
 * number's beneficiaries from AuthService.getBeneficiaries while a Lottie animation plays. When
 * the status code is "TXN", the number and the beneficiary list move on to PayoutSecond and this
 * screen closes. Other status codes leave the user here with a toast, so the number can be
 * corrected and looked up again. Without a network connection the request is skipped and the
 * shared network error message appears.
 */
package com.evleria.humaypay;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.airbnb.lottie.LottieAnimationView;
import com.google.gson.Gson;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class PayOutTwo extends AppCompatActivity {

    private EditText mobileNumberInput;
    private LottieAnimationView lottieAnimationView;
    Context mContext;
    ImageButton back_button;
    SessionManager sessionManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pay_out_two);

        mContext = this;
        sessionManager = new SessionManager(this);
        // Initialize views
        mobileNumberInput = findViewById(R.id.mobile_number_input);
        lottieAnimationView = findViewById(R.id.lottie_animation_view);
        back_button = findViewById(R.id.back_button);
        // Add TextWatcher to listen for changes in the text
        mobileNumberInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                // No action needed here
            }

            // Called after each change to the field; a lookup starts whenever the new length
            // equals 10. Going from 9 to 10 characters starts one, a 12th character starts none,
            // and deleting from 11 back to 10 starts another. An edit that swaps one character of
            // a ten-character entry also starts one, since the length remains 10.
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // When 10 digits are entered, trigger the verification process
                if (s.length() == 10) {
                    // Start API call to verify the mobile number
                    if (AnupamUtils.isNetworkConnected(mContext)) {
                        verifyMobileNumber(s.toString());
                    } else {
                        AnupamUtils.networkErrorMessage(mContext);
                    }
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
                // No action needed here
            }
        });

        back_button.setOnClickListener(v -> finish());
    }

    private void verifyMobileNumber(String mobile) {
        // This animation is the only sign a request is running; each callback hides and pauses it
        // first.
        lottieAnimationView.setVisibility(View.VISIBLE);
        lottieAnimationView.playAnimation();
        AuthService apiService = ApiClient.getRetrofitInstance().create(AuthService.class);
        Call<NewPayoutResponse> call = apiService.getBeneficiaries(mobile);
        call.enqueue(new Callback<NewPayoutResponse>() {
            @Override
            public void onResponse(Call<NewPayoutResponse> call, Response<NewPayoutResponse> response) {
                lottieAnimationView.setVisibility(View.GONE);
                lottieAnimationView.pauseAnimation();
                // When the reply is not 2xx or has no body, the animation is hidden and nothing
                // else happens.
                if (response.isSuccessful() && response.body() != null) {
                    NewPayoutResponse payoutResponse = response.body();
                    // With the literal on the left, a null status code takes the not-found path
                    // rather than throwing.
                    if ("TXN".equals(payoutResponse.getStatuscode())) {
                        Toast.makeText(mContext, "Verification Successful : " + payoutResponse.getStatuscode(), Toast.LENGTH_SHORT).show();

                        // Pass the mobile number and beneficiary list along with data to the next activity
                        Intent intent = new Intent(PayOutTwo.this, PayoutSecond.class);
                        intent.putExtra("mobile_number", mobile); // Pass the mobile number
                        // The list crosses to PayoutSecond as one Gson JSON string, not as objects
                        // inside the Intent.
                        intent.putExtra("beneficiary_list", new Gson().toJson(payoutResponse.getData())); // Pass the beneficiary list as JSON
                        startActivity(intent);
                        // Finishing here means back from PayoutSecond skips this entry screen.
                        finish(); // Finish the current activity
                    } else {
                        // Mobile number not found, show a toast
                        Toast.makeText(mContext, "No beneficiaries found for this mobile number", Toast.LENGTH_SHORT).show();
                    }
                }
            }

            @Override
            public void onFailure(Call<NewPayoutResponse> call, Throwable t) {
                lottieAnimationView.setVisibility(View.GONE);
                lottieAnimationView.pauseAnimation();
                // Handle failure
                Toast.makeText(mContext, "Error: " + t.getMessage(), Toast.LENGTH_SHORT).show();
            }
        });
    }
}
