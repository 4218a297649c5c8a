/*
 * Checks a customer's mobile number with the server as soon as ten characters have been entered,
 * and routes the user based on the returned status code. While the request runs, a Lottie
 * animation is shown, and both callbacks hide it again. On "TXN", the beneficiary list is saved
 * into SessionManager, and DmtSecond opens with the number and bank limit as intent extras,
 * leaving this screen on the back stack. On "KYC", AddDmtNew opens and this screen closes; any
 * other result only shows a toast.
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

import java.util.ArrayList;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class Dmt extends AppCompatActivity {

    ImageButton back_button;
    private EditText mobileNumberInput;
    private LottieAnimationView lottieAnimationView;

    SessionManager sessionManager;

    Context mContext;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dmt);

        mContext = this;

        // Initialize SessionManager
        sessionManager = new SessionManager(this);

        mobileNumberInput = findViewById(R.id.mobile_number_input);
        lottieAnimationView = findViewById(R.id.lottie_animation_view);
        back_button = findViewById(R.id.back_button);

        mobileNumberInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Runs on every edit, so a request fires each time the length becomes exactly 10:
                // when the tenth digit is typed, when a 10-character number is pasted, or when
                // deleting from 11 back to 10. Typing an eleventh character does not trigger it.
                if (s.length() == 10) {
                    // With no connection, only the error message is shown, and a request is
                    // retried only when the length reaches 10 again.
                    if (AnupamUtils.isNetworkConnected(mContext)) {
                    verifyMobileNumber();
                    }else{
                        AnupamUtils.networkErrorMessage(mContext);
                    }
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });


        back_button.setOnClickListener(v -> {
            finish();
        });
    }





    private void verifyMobileNumber() {
        String mobileno = mobileNumberInput.getText().toString().trim();
        String authHeader = sessionManager.getAppToken();

        // The watcher counts raw characters, so ten spaces reach this point, trim to an empty
        // string and are stopped here.
        if (mobileno.isEmpty()) {
            Toast.makeText(this, "Please enter a mobile number", Toast.LENGTH_SHORT).show();
            return;
        }

        // Show the animation
        lottieAnimationView.setVisibility(View.VISIBLE);
        lottieAnimationView.playAnimation();

        // Make API call using Retrofit
        AuthService authService = ApiClient.getRetrofitInstance().create(AuthService.class);
        // "verification" is a fixed argument, so only the number and token vary between calls.
        Call<VerifyResponse> call = authService.verifyMobile(authHeader, mobileno, "verification");
        call.enqueue(new Callback<VerifyResponse>() {
            @Override
            public void onResponse(Call<VerifyResponse> call, Response<VerifyResponse> response) {
                // Hide the animation
                lottieAnimationView.cancelAnimation();
                lottieAnimationView.setVisibility(View.GONE);

                if (response.isSuccessful() && response.body() != null) {
                    String statuscode = response.body().getStatuscode();

                    // Show a toast with the message from the response body
                    Toast.makeText(Dmt.this, response.body().getMessage(), Toast.LENGTH_SHORT).show();

                    // Check for the transaction status

                    if ("TXN".equalsIgnoreCase(statuscode)) {
                        VerifyResponse.Data responseData = response.body().getData();
                        if (responseData != null) {
                            double bank1Limit = responseData.getBank1Limit();
                            ArrayList<VerifyResponse.BeneficiaryData> BenData = response.body().getBenData();
                               switchToDMTSecondActivity(BenData, bank1Limit);
                        } else {
                            Toast.makeText(Dmt.this, "No data received", Toast.LENGTH_SHORT).show();
                        }
                    } else if ("KYC".equalsIgnoreCase(statuscode)) {
                        // Redirect to AddDmtNew if statuscode is KYC
                        Intent intent = new Intent(Dmt.this, AddDmtNew.class);
                        startActivity(intent);
                        finish();
                    } else {
                        Toast.makeText(Dmt.this, "Verification failed", Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Toast.makeText(Dmt.this, "Verification failed", Toast.LENGTH_SHORT).show();
                }
            }



            @Override
            public void onFailure(Call<VerifyResponse> call, Throwable t) {
                // Hide the animation
                lottieAnimationView.cancelAnimation();
                lottieAnimationView.setVisibility(View.GONE);

                Toast.makeText(Dmt.this, "Try Again", Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * The beneficiary list is passed through SessionManager, while only simple values go in the
     * intent. The number is re-read from the input field when this method runs. The activity is
     * not finished, so going back returns here with the number still entered.
     */
    private void switchToDMTSecondActivity(ArrayList<VerifyResponse.BeneficiaryData> dmtListdata, double Bank1Limit) {
        // Save data to SessionManager
        sessionManager.setDMTListData(dmtListdata);


        // Navigate to DmtSecond
        Intent intent = new Intent(Dmt.this, DmtSecond.class);
        // Pass mobile number as an extra in the intent
        intent.putExtra("mobileno", mobileNumberInput.getText().toString().trim());
        // Stored as a double extra, so it must be read under the key "bankLimit" as a double.
        intent.putExtra("bankLimit", Bank1Limit);
        startActivity(intent);
    }



}
