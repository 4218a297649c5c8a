/*
 * Runs a provider recharge behind a transaction PIN check. onCreate loads the providers into the
 * spinner. The recharge button opens a PIN sheet, and a non-empty PIN is sent to the server, whose
 * reply also updates the stored wallet balance. Only a verified PIN leads to makeDTHRecharge. That
 * method checks the form, sends the provider id, number, amount and session user id, and opens a
 * receipt screen only when the status code is "TXN". One animation view acts as the loader for all
 * three requests.
 */
package com.evleria.humaypay;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.airbnb.lottie.LottieAnimationView;
import com.google.android.material.bottomsheet.BottomSheetDialog;

import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class DTH extends AppCompatActivity {

    Context mContext;
    SessionManager sessionManager;
    private Button buttonRecharge;
    private Spinner spinnerProviders;
    private EditText editTextMobile, editTextAmount;
    private AuthService authService;
    /**
     * Set from the provider reply; the spinner's adapter is built from this list.
     */
    private List<Provider> providersList;
    private LottieAnimationView lottieAnimationView;
    /**
     * The session user's id as a string, read once in onCreate and sent with every recharge.
     */
    private String user_id;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dth);

        Toolbar toolbar = findViewById(R.id.toolbartermdth);
        setSupportActionBar(toolbar);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        mContext = DTH.this;
        sessionManager = new SessionManager(mContext);

        spinnerProviders = findViewById(R.id.spinnerProviders);
        editTextMobile = findViewById(R.id.editTextMobile);
        editTextAmount = findViewById(R.id.editTextAmount);
        lottieAnimationView = findViewById(R.id.lottie_animation_view); // Initialize Lottie animation view
        buttonRecharge = findViewById(R.id.buttonRecharge);

        authService = ApiClient.getRetrofitInstance().create(AuthService.class);
        user_id = String.valueOf(sessionManager.getUserData().getId());

        // Load DTH providers
        loadDTHProviders();

        // Recharge button click listener
        buttonRecharge.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The button never recharges directly. PIN verification runs first, and the form
                // is only checked after it succeeds.
                verifyTPINDialog();
            }
        });
    }

    private void loadDTHProviders() {
        // Show Lottie animation
        lottieAnimationView.setVisibility(View.VISIBLE);
        lottieAnimationView.playAnimation();
        String authHeader = sessionManager.getAppToken();
        authService.getDTHProviders(authHeader).enqueue(new Callback<ProvidersResponse>() {
            @Override
            public void onResponse(Call<ProvidersResponse> call, Response<ProvidersResponse> response) {
                // Hide Lottie animation
                lottieAnimationView.cancelAnimation();
                lottieAnimationView.setVisibility(View.GONE);
                // If this fails, the spinner gets no adapter, so getSelectedItem later returns
                // null and makeDTHRecharge stops with the missing-details toast.
                if (response.isSuccessful() && response.body() != null) {
                    providersList = response.body().getData().getProviders();
                    DTHProviderAdapter adapter = new DTHProviderAdapter(DTH.this, providersList);
                    spinnerProviders.setAdapter(adapter);
                } else {
                    Toast.makeText(DTH.this, "Failed to load providers", Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(Call<ProvidersResponse> call, Throwable t) {
                // Hide Lottie animation
                lottieAnimationView.cancelAnimation();
                lottieAnimationView.setVisibility(View.GONE);
                Toast.makeText(DTH.this, "Error: " + t.getMessage(), Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Runs only after a verified PIN and reads the form at that moment. A missing provider, number
     * or amount shows a toast and sends nothing.
     */
    private void makeDTHRecharge() {
        Provider selectedProvider = (Provider) spinnerProviders.getSelectedItem();
        String mobile = editTextMobile.getText().toString().trim();
        String amount = editTextAmount.getText().toString().trim();
        String authHeader = sessionManager.getAppToken();

        if (selectedProvider == null || mobile.isEmpty() || amount.isEmpty()) {
            Toast.makeText(this, "Please enter all details", Toast.LENGTH_SHORT).show();
            return;
        }

        // Show blur effect and loader
        View blurEffect =findViewById(R.id.blurEffect);
        blurEffect.setVisibility(View.VISIBLE);
        blurEffect.setBackgroundColor(Color.argb(150, 0, 0, 0));

        // Show Lottie animation
        lottieAnimationView.setVisibility(View.VISIBLE);
        lottieAnimationView.playAnimation();

        // The provider is sent as its numeric id in string form, while the receipt later gets its
        // name.
        DTHRechargeRequest dthRechargeRequest = new DTHRechargeRequest(mobile, user_id, String.valueOf(selectedProvider.getId()), amount);

        authService.makeDTHRecharge(authHeader, dthRechargeRequest).enqueue(new Callback<DTHRechargeResponse>() {
            @Override
            public void onResponse(Call<DTHRechargeResponse> call, Response<DTHRechargeResponse> response) {

                // Hide Lottie animation
                lottieAnimationView.cancelAnimation();
                lottieAnimationView.setVisibility(View.GONE);
                blurEffect.setVisibility(View.GONE);

                if (response.isSuccessful() && response.body() != null) {
                    DTHRechargeResponse dthRechargeResponse = response.body();
                    Toast.makeText(DTH.this, "Status: " + dthRechargeResponse.getStatusCode() + ", Message: " + dthRechargeResponse.getMessage(), Toast.LENGTH_SHORT).show();
                    // Any status code other than "TXN" stops here after the toast; only that code
                    // opens the receipt.
                    if (!"TXN".equals(dthRechargeResponse.getStatusCode())) return;

                    // Start DTHRec activity
                    Intent intent = new Intent(DTH.this, DTHRec.class);
                    // The receipt extras use the trimmed form values read before the request, not
                    // values from the reply.
                    intent.putExtra("MOBILE", mobile);
                    intent.putExtra("AMOUNT", amount);
                    intent.putExtra("PROVIDER_NAME", selectedProvider.getName());
                    startActivity(intent);
                } else {
                    Toast.makeText(DTH.this, "Recharge failed", Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(Call<DTHRechargeResponse> call, Throwable t) {
                // Hide Lottie animation
                lottieAnimationView.cancelAnimation();
                lottieAnimationView.setVisibility(View.GONE);
                blurEffect.setVisibility(View.GONE);
                Toast.makeText(DTH.this, "Error: " + t.getMessage(), Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * An empty entry shows a prompt and leaves the sheet open. Otherwise the sheet closes before
     * the network check, so with no connection only the network message appears and recharge must
     * be pressed again.
     */
    private void verifyTPINDialog() {
        BottomSheetDialog bottomSheetDialog = new BottomSheetDialog( this );
        View bottomSheetView = LayoutInflater.from( this ).inflate(
                R.layout.dialog_tpin,
                null );

        EditText etTpin = bottomSheetView.findViewById( R.id.etTpin );
        Button btnVerify = bottomSheetView.findViewById( R.id.btnVerify );
        btnVerify.setOnClickListener( v -> {
            if(etTpin.getText().toString().isEmpty()){
                AnupamUtils.showToastMessage( mContext, "Enter OTP" );
            }else{
                bottomSheetDialog.dismiss();
                if(AnupamUtils.isNetworkConnected(mContext)){
                    fetchMainBalance(etTpin.getText().toString());
                }else{
                    AnupamUtils.networkErrorMessage( mContext );
                }
            }
        });
        bottomSheetDialog.setContentView( bottomSheetView );
        bottomSheetDialog.show();
    }


    /**
     * The call made here verifies the PIN, and its successful reply also carries the wallet
     * balance.
     */
    private void fetchMainBalance(String strTPIN) {
        // show loader
        lottieAnimationView.setVisibility( View.VISIBLE );
        lottieAnimationView.playAnimation();

        String authHeader = sessionManager.getAppToken();

        AuthService authService = ApiClient.getRetrofitInstance().create(AuthService.class);
        Call<UserWalletResponse> call = authService.verifyTpin(authHeader, String.valueOf(sessionManager.getUserData().getId()), strTPIN);
        call.enqueue(new Callback<UserWalletResponse>() {
            @Override
            public void onResponse(Call<UserWalletResponse> call, Response<UserWalletResponse> response) {
                // hide loader
                lottieAnimationView.cancelAnimation();
                lottieAnimationView.setVisibility( View.GONE );
                if (response.isSuccessful() && response.body() != null) {
                    // The balance is stored for every successful reply, before the PIN result is
                    // checked and whatever that result is.
                    sessionManager.setUserWalletBalance( response.body().getBalance() );
                    if(response.body().isTpinVerified()){
                        AnupamUtils.showToastMessage( mContext, "TPIN Successfully Verified" );
                        if(AnupamUtils.isNetworkConnected(mContext)){
                            makeDTHRecharge(  );
                        }else{
                            AnupamUtils.networkErrorMessage( mContext );
                        }

                    }else{
                        // An invalid PIN shows a dialog, and no recharge request is made.
                        AnupamUtils.showAlertMessageInDialog( mContext, "Invalid TPIN" );
                    }
                } else {
                    AnupamUtils.showToastMessage( mContext, "Balance fetch error" );
                }
            }

            @Override
            public void onFailure(Call<UserWalletResponse> call, Throwable t) {
                // hide loader
                lottieAnimationView.cancelAnimation();
                lottieAnimationView.setVisibility( View.GONE );
                AnupamUtils.showToastMessage( mContext, "Try Again" );
            }
        });
    }

}
