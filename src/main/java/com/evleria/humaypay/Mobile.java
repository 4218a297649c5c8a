/*
 * Collects a phone number, an operator and an amount, and places a mobile recharge only after the
 * user's TPIN is verified. At startup the operator list loads asynchronously into the spinner. Its
 * selection listener stores the chosen provider's id in provider_id, which both the plans button
 * and the recharge request depend on. The amount can come from the launching intent or from the
 * plans screen's result. Proceed opens a TPIN bottom sheet, the TPIN goes to verifyTpin, and only
 * a verified reply leads to makeRecharge, whose success opens the receipt screen with the entered
 * values.
 */
package com.evleria.humaypay;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.airbnb.lottie.LottieAnimationView;
import com.google.android.material.bottomsheet.BottomSheetDialog;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;

public class Mobile extends AppCompatActivity {
    private EditText phoneNumberEditText;
    private EditText amountEditText;
    private Button proceedButton;
    private LottieAnimationView lottieAnimationView;
    private static final String TAG = Mobile.class.getSimpleName();
    /**
     * Id of the spinner's current selection, kept as a string; it stays null until providers
     * arrive and the spinner reports a selection, and both the plans button and makeRecharge treat
     * null as no operator chosen.
     */
    private String provider_id;
    Context mContext;
    private Button buttonViewPlans;
    /**
     * Matched in onActivityResult so that only the plans screen's result fills the amount.
     */
    private static final int REQUEST_CODE_RECHARGE_PLANS = 1;
    SessionManager sessionManager;
    /**
     * Read once in onCreate and sent with the recharge request.
     */
    private int user_id;
    private Spinner operatorSpinner;

    private ProgressBar progressBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mobile);
        mContext = this;
        sessionManager = new SessionManager(mContext);

        lottieAnimationView = findViewById(R.id.lottie_animation_view);

        buttonViewPlans = findViewById(R.id.button_view_plans);
        operatorSpinner = findViewById(R.id.operator);
        phoneNumberEditText = findViewById(R.id.phone_number);
        amountEditText = findViewById(R.id.amount);
        proceedButton = findViewById(R.id.button_proceed);

        progressBar = findViewById(R.id.progressBar);

        // A caller may pass a "planAmount" extra to prefill the amount field on launch.
        Intent intent = getIntent();
        if (intent != null) {
            String planAmount = intent.getStringExtra("planAmount");
            if (planAmount != null) {
                amountEditText.setText(planAmount);
            }
        }


        buttonViewPlans.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // provider_id holds String.valueOf of an int id, so parseInt turns it back into a
                // number, e.g. "3" becomes 3 in the "operatorId" extra.
                if (provider_id != null) {
                    Intent intent = new Intent(Mobile.this, RechargePlansActivity.class);
                    intent.putExtra("operatorId", Integer.parseInt(provider_id)); // Pass the selected operatorId
                    startActivityForResult(intent, REQUEST_CODE_RECHARGE_PLANS);
                } else {
                    // Show a message if no operator is selected
                    Toast.makeText(Mobile.this, "Please select an operator first", Toast.LENGTH_SHORT).show();
                }
            }
        });

        Toolbar toolbar = findViewById(R.id.toolbarM);
        setSupportActionBar(toolbar);

        // Set up back navigation
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Handle back navigation
                onBackPressed();
            }
        });

        // Cached here for makeRecharge.
        user_id = sessionManager.getUserData().getId();

        // Fetch operators and set up the spinner
        fetchOperators();

        proceedButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // No field is checked at this point; makeRecharge validates the inputs only after
                // the TPIN has been verified.
                verifyTPINDialog();
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A result that is not RESULT_OK, or that comes from another request code, leaves the
        // amount unchanged.
        if (requestCode == REQUEST_CODE_RECHARGE_PLANS && resultCode == RESULT_OK) {
            String planAmount = data.getStringExtra("planAmount");
            if (planAmount != null) {
                // Set the selected plan amount in the amount TextView
                amountEditText.setText(planAmount);
            }
        }
    }



    /**
     * Loads the operators with the app token, fills the spinner with a ProviderAdapter, and
     * connects spinner positions to provider ids. Errors only show a toast, leaving the spinner
     * empty and provider_id null.
     */
    private void fetchOperators() {
        String authHeader = sessionManager.getAppToken();
        // Make the API call using Retrofit
        AuthService apiService = ApiClient.getRetrofitInstance().create(AuthService.class);
        Call<ApiResponse> call = apiService.getProviders(authHeader);
        call.enqueue(new Callback<ApiResponse>() {
            @Override
            public void onResponse(Call<ApiResponse> call, Response<ApiResponse> response) {
                if (response.isSuccessful()) {
                    ApiResponse apiResponse = response.body();
                    if (apiResponse != null && apiResponse.getData() != null) {
                        List<ApiResponse.Data.Provider> providers = apiResponse.getData().getProviders();
                        List<String> providerNames = new ArrayList<>();
                        // Filled in the same order as providers, the list given to the adapter, so
                        // onItemSelected can look up an id by spinner position.
                        List<String> providerIds = new ArrayList<>();

                        for (ApiResponse.Data.Provider provider : providers) {
                            providerNames.add(provider.getName());
                            providerIds.add(String.valueOf(provider.getId()));
                        }

                        ProviderAdapter adapter = new ProviderAdapter(Mobile.this, providers);
                        operatorSpinner.setAdapter(adapter);

                        // Set the listener to capture the selected provider's ID
                        operatorSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                            @Override
                            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                                // With providers whose ids are 5 and 9, selecting position 1
                                // stores "9". The spinner also fires this for its initial
                                // selection once the adapter is set.
                                provider_id = providerIds.get(position);
                            }

                            @Override
                            public void onNothingSelected(AdapterView<?> parent) {
                            }
                        });
                    } else {
                        // Reached both when the body is null and when the body carries no data.
                        Toast.makeText(Mobile.this, "No providers available", Toast.LENGTH_SHORT).show();
                    }
                } else {
                    // For a non-2xx reply, the HTTP status code appears in the message.
                    Toast.makeText(Mobile.this, "Failed to retrieve providers: " + response.code(), Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(Call<ApiResponse> call, Throwable t) {
                Toast.makeText(Mobile.this, "API call failed: " + t.getMessage(), Toast.LENGTH_SHORT).show();
                Log.e(TAG, "API call failed: " + t.getMessage(), t);
            }
        });
    }



    /**
     * Validates the inputs, sends the recharge request under a dimmed overlay with an animation,
     * and on success opens the receipt screen. The receipt gets the values read at the start of
     * this method, not fields from the response.
     */
    private void makeRecharge() {
        String authHeader = sessionManager.getAppToken();
        String mobile = phoneNumberEditText.getText().toString();
        String amount = amountEditText.getText().toString();
        // String.valueOf turns a null selection into the text "null" rather than throwing;
        // otherwise it is the selected item's string form.
        String operator = String.valueOf(operatorSpinner.getSelectedItem());

        // Only emptiness and a chosen operator are checked; the format of the number and the
        // amount is left to the server.
        if (!mobile.isEmpty() && provider_id != null && !amount.isEmpty()) {
            View blurView = findViewById(R.id.blurEffect);
            blurView.setVisibility(View.VISIBLE);
            // Alpha 150 of 255 draws black at about 59% opacity over the form while the request
            // runs.
            blurView.setBackgroundColor(Color.argb(150, 0, 0, 0));

            // Show the Lottie animation view
            lottieAnimationView.setVisibility(View.VISIBLE);
            lottieAnimationView.playAnimation();

            Retrofit retrofit = ApiClient.getRetrofitInstance();
            AuthService apiService = retrofit.create(AuthService.class);
            // All four fields go as strings, so user_id is converted here.
            RechargeRequest rechargeRequest = new RechargeRequest(amount, mobile, String.valueOf(user_id), provider_id);
            Call<RechargeResponse> call = apiService.makeRecharge(authHeader, rechargeRequest);

            call.enqueue(new Callback<RechargeResponse>() {
                @Override
                public void onResponse(Call<RechargeResponse> call, Response<RechargeResponse> response) {
                    // Hide the Lottie animation view
                    lottieAnimationView.cancelAnimation();
                    lottieAnimationView.setVisibility(View.GONE);
                    blurView.setVisibility(View.GONE);

                    // Success needs both a 2xx status and a parsed body; a 2xx reply with an empty
                    // body counts as a failure.
                    if (response.isSuccessful() && response.body() != null) {
                        Toast.makeText(Mobile.this, "API call success", Toast.LENGTH_SHORT).show();
                        RechargeResponse rechargeResponse = response.body();
                        Intent intent = new Intent(Mobile.this, MobileRec.class);
                        intent.putExtra("mobile", mobile);
                        intent.putExtra("amount", amount);
                        intent.putExtra("operator", operator);
                        startActivity(intent);
                    } else {
                        Toast.makeText(Mobile.this, "Mobile recharge failed", Toast.LENGTH_SHORT).show();
                    }
                }

                @Override
                public void onFailure(Call<RechargeResponse> call, Throwable t) {
                    // Hide the ProgressBar in case of failure
                    progressBar.setVisibility(View.GONE);
                    lottieAnimationView.cancelAnimation();
                    lottieAnimationView.setVisibility(View.GONE);
                    // Failure clears the same overlay that the success path clears.
                    blurView.setVisibility(View.GONE);
                    Toast.makeText(Mobile.this, "API call failed: " + t.getMessage(), Toast.LENGTH_SHORT).show();
                    Log.e(TAG, "API call failed: " + t.getMessage(), t);
                }
            });
        } else {
            Toast.makeText(Mobile.this, "Please fill in all fields", Toast.LENGTH_SHORT).show();
        }
    }


    /**
     * Shows a bottom sheet asking for the TPIN. A non-empty entry closes the sheet and, when the
     * network is up, starts verification; an empty entry keeps the sheet open with a prompt.
     */
    private void verifyTPINDialog() {
        BottomSheetDialog dialog = new BottomSheetDialog(Mobile.this);
        View mView = LayoutInflater.from(Mobile.this).inflate(R.layout.dialog_tpin, null);

        EditText etTpin = mView.findViewById(R.id.etTpin);
        Button btnVerify = mView.findViewById(R.id.btnVerify);

        btnVerify.setOnClickListener(v -> {
            if (etTpin.getText().toString().isEmpty()) {
                AnupamUtils.showToastMessage(mContext, "Enter OTP");
            } else {
                // The sheet closes before the network check, so a user with no connection must tap
                // Proceed again to retry.
                dialog.dismiss();
                if (AnupamUtils.isNetworkConnected(mContext)) {
                    fetchMainBalance(etTpin.getText().toString());
                } else {
                    AnupamUtils.networkErrorMessage(mContext);
                }
            }
        });

        dialog.setContentView(mView);
        dialog.show();
    }

    /**
     * Sends the user id and the TPIN to verifyTpin under the loading animation. The reply's
     * balance is stored in the session whether or not the TPIN matched, and only a verified TPIN
     * proceeds to makeRecharge.
     */
    private void fetchMainBalance(String strTPIN) {
        lottieAnimationView.setVisibility(View.VISIBLE);
        lottieAnimationView.playAnimation();
        String authHeader = sessionManager.getAppToken();
        AuthService authService = ApiClient.getRetrofitInstance().create(AuthService.class);
        // The id is read again from the session here rather than taken from the user_id field.
        Call<UserWalletResponse> call = authService.verifyTpin(authHeader, String.valueOf(sessionManager.getUserData().getId()), strTPIN);
        call.enqueue(new Callback<UserWalletResponse>() {
            @Override
            public void onResponse(Call<UserWalletResponse> call, Response<UserWalletResponse> response) {
                lottieAnimationView.cancelAnimation();
                lottieAnimationView.setVisibility(View.GONE);
                if (response.isSuccessful() && response.body() != null) {
                    // The balance is saved before the verification flag is checked, so even an
                    // invalid TPIN updates the stored balance.
                    sessionManager.setUserWalletBalance(response.body().getBalance());
                    if (response.body().isTpinVerified()) {
                        AnupamUtils.showToastMessage(mContext, "TPIN Successfully Verified");
                        // Connectivity is checked again because time has passed since the dialog's
                        // check.
                        if (AnupamUtils.isNetworkConnected(mContext)) {
                            makeRecharge();
                        } else {
                            AnupamUtils.networkErrorMessage(mContext);
                        }
                    } else {
                        AnupamUtils.showAlertMessageInDialog(mContext, "Invalid TPIN");
                    }
                } else {
                    // A non-2xx reply or an empty body ends the flow with no recharge.
                    AnupamUtils.showToastMessage(mContext, "Balance fetch error");
                }
            }

            @Override
            public void onFailure(Call<UserWalletResponse> call, Throwable t) {
                lottieAnimationView.cancelAnimation();
                lottieAnimationView.setVisibility(View.GONE);
                AnupamUtils.showToastMessage(mContext, "Try Again");
            }
        });
    }

}
