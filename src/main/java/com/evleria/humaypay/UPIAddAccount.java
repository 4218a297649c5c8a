package com.evleria.humaypay;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.airbnb.lottie.LottieAnimationView;
import com.google.zxing.integration.android.IntentIntegrator;
import com.google.zxing.integration.android.IntentResult;

import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class UPIAddAccount extends AppCompatActivity {
    private EditText editTextName;
    private EditText editTextVPA;
    private EditText editTextMobile;
    private ImageButton buttonScan;
    private LottieAnimationView lottieAnimationView;
    private AuthService authService;
    /**
     * Session user id as text, read once in onCreate and sent with every submit.
     */
    private String userId;
    SessionManager sessionManager;
    Context mContext;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_upiadd_account);
        mContext =UPIAddAccount.this;
        sessionManager = new SessionManager(mContext);
        // The session must already hold user data, because its id is read here with no null check.
        userId =String.valueOf(sessionManager.getUserData().getId());

        Toolbar toolbar =  findViewById(R.id.toolbarAdd);
        setSupportActionBar(toolbar);
        toolbar.setNavigationOnClickListener(v -> onBackPressed());

        editTextName = findViewById(R.id.edit_name);
        // The UPI address is held in the view with id text_bank_name and the mobile number in
        // edit_account_number, so these ids do not match their roles.
        editTextVPA = findViewById(R.id.text_bank_name);
        editTextMobile = findViewById(R.id.edit_account_number);
        buttonScan = findViewById(R.id.button_scan);
        lottieAnimationView = findViewById(R.id.lottie_animation_view);
        authService = ApiClient.getRetrofitInstance().create(AuthService.class);
        buttonScan.setOnClickListener(view -> {
            initiateQRScan();
        });
        Button buttonSubmit = findViewById(R.id.button_submit);
        buttonSubmit.setOnClickListener(view -> {
            addUPIAccount();
        });
    }
    /**
     * Starts a ZXing scan in PortraitCaptureActivity on camera 0. The scan result comes back
     * through onActivityResult.
     */
    private void initiateQRScan() {
        IntentIntegrator integrator = new IntentIntegrator(this);
        integrator.setPrompt("Scan any QR Code");
        integrator.setOrientationLocked(true);
        integrator.setBeepEnabled(true);
        integrator.setDesiredBarcodeFormats(IntentIntegrator.ALL_CODE_TYPES);
        integrator.setCameraId(0);
        integrator.setCaptureActivity(PortraitCaptureActivity.class);
        integrator.setBarcodeImageEnabled(true);
        integrator.initiateScan();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // parseActivityResult returns null for results not started by the integrator, and those go
        // to super. A cancelled scan gives a result with null contents, which leads to the "No
        // data" toast.
        IntentResult result = IntentIntegrator.parseActivityResult(requestCode, resultCode, data);
        if (result != null) {
            if (result.getContents() != null) {
                String scannedContent = result.getContents();

                // Only the UPI address field is filled from the scan. Name and mobile stay as
                // typed.
                String extractedInfo = extractUPIID(scannedContent);
                if (extractedInfo != null) {
                    editTextVPA.setText(extractedInfo);
                } else {
                    Toast.makeText(this, "No valid UPI ID or QR data found.", Toast.LENGTH_SHORT).show();
                }
            } else {
                Toast.makeText(this, "No data found in QR Code.", Toast.LENGTH_SHORT).show();
            }
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    // Returns the payee address ("pa" parameter) of a upi://pay link, or null.
    private String extractUPIID(String scannedContent) {
        if (scannedContent.contains("upi://pay")) {
            String prefix = "pa=";
            int startIndex = scannedContent.indexOf(prefix);
            if (startIndex != -1) {
                startIndex += prefix.length();
                int endIndex = scannedContent.indexOf("&", startIndex);
                // When pa is the last parameter, the value runs to the end of the string.
                if (endIndex == -1) {
                    endIndex = scannedContent.length();
                }
                return scannedContent.substring(startIndex, endIndex);
            }
        } else if (scannedContent.contains("QRStringExample")) {
        }
        return null;
    }
    private void addUPIAccount() {
        lottieAnimationView.setVisibility(View.VISIBLE);
        lottieAnimationView.playAnimation();

        View blurEffect = findViewById(R.id.blurEffect);
        blurEffect.setVisibility(View.VISIBLE);
        // Alpha 150 of 255 gives a semi-opaque black layer over the form while the request is
        // pending.
        blurEffect.setBackgroundColor(Color.argb(150, 0, 0, 0));

        // The request is sent 3000 ms after the tap, so the overlay shows for at least that long.
        int animationDuration = 3000;

        // Inputs are read at tap time, so edits made during the three-second wait are not sent.
        // Empty fields go out as empty parts.
        String name = editTextName.getText().toString();
        String vpa = editTextVPA.getText().toString();
        String authheader = sessionManager.getAppToken();
        String mobile = editTextMobile.getText().toString();

        RequestBody userIdPart = RequestBody.create(MultipartBody.FORM, userId);
        RequestBody vpaPart = RequestBody.create(MultipartBody.FORM, vpa);
        RequestBody mobilePart = RequestBody.create(MultipartBody.FORM, mobile);
        RequestBody namePart = RequestBody.create(MultipartBody.FORM, name);

        // Handler() binds to the calling thread's Looper, here the main thread. enqueue runs the
        // call off that thread, and Retrofit on Android delivers the callbacks on the main thread,
        // so they can touch views.
        new Handler().postDelayed(() -> {
            Call<UPIPayoutAddResponse> call = authService.addUPIAccount(authheader, userIdPart, vpaPart, mobilePart, namePart);
            call.enqueue(new Callback<UPIPayoutAddResponse>() {
                @Override
                public void onResponse(Call<UPIPayoutAddResponse> call, Response<UPIPayoutAddResponse> response) {
                    // Success means an HTTP 2xx with a parsed body. Whatever message that body
                    // carries is shown, then the screen navigates away.
                    if (response.isSuccessful() && response.body() != null) {
                        lottieAnimationView.setVisibility(View.GONE);
                        lottieAnimationView.playAnimation();
                        blurEffect.setVisibility(View.GONE);

                        UPIPayoutAddResponse addResponse = response.body();
                        Toast.makeText(UPIAddAccount.this, addResponse.getMessage(), Toast.LENGTH_SHORT).show();
                        Intent intent = new Intent(UPIAddAccount.this, UPIPayout.class);
                        startActivity(intent);
                        // Finishing removes this screen, so going back from UPIPayout does not
                        // return to the filled form.
                        finish();
                    } else {
                        lottieAnimationView.setVisibility(View.GONE);
                        blurEffect.setVisibility(View.GONE);
                        Toast.makeText(UPIAddAccount.this, "Failed to add UPI account.", Toast.LENGTH_SHORT).show();
                    }
                }
                @Override
                public void onFailure(Call<UPIPayoutAddResponse> call, Throwable t) {
                    // Covers network and conversion errors. A null exception message prints as
                    // "null" in the toast.
                    Toast.makeText(UPIAddAccount.this, "An error occurred: " + t.getMessage(), Toast.LENGTH_SHORT).show();
                    lottieAnimationView.setVisibility(View.GONE);
                    lottieAnimationView.playAnimation();
                    blurEffect.setVisibility(View.GONE);
                }
            });
        }, animationDuration);
    }

}
