/*
 * Takes a mobile number and, as soon as the field holds exactly ten characters, looks up
 * beneficiaries for it through AuthService.getBeneficiaries while a Lottie animation plays. A
 * "TXN" status forwards the number and the beneficiary list to PayoutFirst and closes this screen.
 * Any other status keeps the user here with a toast so the number can be edited and tried again.
 * Offline, the lookup is skipped and the shared network error message is shown.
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

public class PayOutOne extends AppCompatActivity {
    SessionManager sessionManager;
    Context mContext;
    ImageButton back_button;
    private EditText mobileNumberInput;

    private LottieAnimationView lottieAnimationView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pay_out_one);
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

            // Runs after every edit, and the check fires each time the resulting length is 10:
            // typing the tenth digit starts one lookup, an eleventh does not, and deleting back
            // from 11 to 10 starts another. Replacing one character of a ten-character entry also
            // starts a lookup, because the length stays 10.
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
        // The animation is the only busy indicator; both callbacks hide and pause it before doing
        // anything else.
        lottieAnimationView.setVisibility(View.VISIBLE);
        lottieAnimationView.playAnimation();
        AuthService apiService = ApiClient.getRetrofitInstance().create(AuthService.class);
        Call<NewPayoutResponse> call = apiService.getBeneficiaries(mobile);
        call.enqueue(new Callback<NewPayoutResponse>() {
            @Override
            public void onResponse(Call<NewPayoutResponse> call, Response<NewPayoutResponse> response) {
                lottieAnimationView.setVisibility(View.GONE);
                lottieAnimationView.pauseAnimation();
                // A non-2xx reply or an empty body only hides the animation, with no toast.
                if (response.isSuccessful() && response.body() != null) {
                    NewPayoutResponse payoutResponse = response.body();
                    // The literal is compared first, so a null status code falls into the
                    // not-found branch instead of throwing.
                    if ("TXN".equals(payoutResponse.getStatuscode())) {
                        Toast.makeText(mContext, "Verification Successful : " + payoutResponse.getStatuscode(), Toast.LENGTH_SHORT).show();

                        // Pass the mobile number and beneficiary list along with data to the next activity
                        Intent intent = new Intent(PayOutOne.this, PayoutFirst.class);
                        intent.putExtra("mobile_number", mobile); // Pass the mobile number
                        // The beneficiary list travels as a single Gson JSON string rather than as
                        // objects in the Intent.
                        intent.putExtra("beneficiary_list", new Gson().toJson(payoutResponse.getData())); // Pass the beneficiary list as JSON
                        // Because this screen finishes right after starting PayoutFirst, going
                        // back from there does not return to this entry screen.
                        startActivity(intent);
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
