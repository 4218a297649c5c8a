/*
 * Takes a credit card bill payment from a form and submits it only after the user's TPIN passes a
 * server check. Tapping pay opens a TPIN bottom sheet. Its verify button calls fetchMainBalance,
 * and a verified reply calls processPayment, which posts the form fields as text parts along with
 * the stored session token. A reply with status code "TXN" opens the CreditRec receipt with the
 * entered values and the transaction id, then closes this screen. SessionManager is the shared
 * state: it supplies the token and user id, and it receives the wallet balance from each
 * verification reply.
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
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.airbnb.lottie.LottieAnimationView;
import com.google.android.material.bottomsheet.BottomSheetDialog;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class CreditCard extends AppCompatActivity {

    private EditText editTextCardName;
    private EditText editTextNumber;
    private EditText editTextCardNumber;
    private EditText editTextCardAmount;
    private EditText editTextBiller;
    private Button buttonPay;

    /**
     * Created once in onCreate and used only by processPayment; fetchMainBalance builds its own
     * local instance of the same service.
     */
    private AuthService authService;

    Context mContext;
    SessionManager sessionManager;

    /**
     * Read once in onCreate, so processPayment sends the id of whoever was logged in when the
     * screen opened, while fetchMainBalance re-reads the user from the session on each call.
     */
    LoginResponse.UserData userData;
    private LottieAnimationView lottieAnimationView;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_credit_card);

        mContext = this;

        sessionManager = new SessionManager(this);
        userData = sessionManager.getUserData();

        Toolbar toolbar = findViewById(R.id.toolbaraccountC);
        setSupportActionBar(toolbar);

        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        editTextCardName = findViewById(R.id.editTextCardName);
        editTextNumber = findViewById(R.id.editTextNumber);
        editTextCardNumber = findViewById(R.id.editTextCardNumber);
        editTextCardAmount = findViewById(R.id.editTextCardAmount);
        editTextBiller = findViewById(R.id.editTextBiller);
        buttonPay = findViewById(R.id.buttonPay);
        lottieAnimationView = findViewById(R.id.lottie_animation_view);

        authService = ApiClient.getRetrofitInstance().create(AuthService.class);

        // The pay button never submits directly: it opens the TPIN sheet, and only a verified TPIN
        // leads on to processPayment.
        buttonPay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                verifyTPINDialog();
            }
        });
    }

    /**
     * Expects to be reached only after a successful TPIN check. It validates the form, shows the
     * overlay and sends the payment asynchronously, and all later UI changes happen in the
     * callbacks.
     */
    private void processPayment() {
        String name = editTextCardName.getText().toString().trim();
        String number = editTextNumber.getText().toString().trim();
        String card_number = editTextCardNumber.getText().toString().trim();
        String amount = editTextCardAmount.getText().toString().trim();
        String biller = editTextBiller.getText().toString().trim();

        String authHeader = sessionManager.getAppToken();
        int user_id = userData.getId();

        // Fields are checked only for emptiness after trimming, so a value of only spaces is
        // rejected, but the amount is sent as typed text without being parsed as a number.
        if (name.isEmpty() || number.isEmpty() || card_number.isEmpty() || amount.isEmpty() || biller.isEmpty()) {
            Toast.makeText(this, "Please fill all fields", Toast.LENGTH_SHORT).show();
            return;
        }

        // An id of -1 is taken to mean no logged-in user; the check comes after field validation,
        // so an empty form reports missing fields first.
        if (user_id == -1) {
            Toast.makeText(this, "User not logged in", Toast.LENGTH_SHORT).show();
            return;
        }
        // Each value goes as its own text/plain part, and the user id is turned into decimal text,
        // e.g. 42 becomes "42".
        RequestBody nameBody = RequestBody.create(MediaType.parse("text/plain"), name);
        RequestBody numberBody = RequestBody.create(MediaType.parse("text/plain"), number);
        RequestBody card_numberBody = RequestBody.create(MediaType.parse("text/plain"), card_number);
        RequestBody amountBody = RequestBody.create(MediaType.parse("text/plain"), amount);
        RequestBody billerBody = RequestBody.create(MediaType.parse("text/plain"), biller);
        RequestBody userIdBody = RequestBody.create(MediaType.parse("text/plain"), String.valueOf(user_id));

        // The overlay is black at alpha 150 of 255, about 59 percent opaque, dimming the form
        // behind the animation; both callbacks hide it again.
        View blurEffect = findViewById(R.id.blurEffect);
        blurEffect.setVisibility(View.VISIBLE);
        blurEffect.setBackgroundColor(Color.argb(150, 0, 0, 0));

        lottieAnimationView.setVisibility(View.VISIBLE);
        lottieAnimationView.playAnimation();

        Call<CreditCardResponse> call = authService.payBill(authHeader, nameBody, numberBody, card_numberBody, amountBody, billerBody, userIdBody);
        call.enqueue(new Callback<CreditCardResponse>() {
            @Override
            public void onResponse(Call<CreditCardResponse> call, Response<CreditCardResponse> response) {

                lottieAnimationView.cancelAnimation();
                lottieAnimationView.setVisibility(View.GONE);
                blurEffect.setVisibility(View.GONE);
                if (response.isSuccessful()) {
                    CreditCardResponse creditCardResponse = response.body();

                    // Success needs both an HTTP 2xx status and a body whose status code is
                    // exactly "TXN"; a 2xx reply with any other code shows the server's message
                    // instead.
                    if (creditCardResponse != null && "TXN".equals(creditCardResponse.getStatuscode())) {
                        Toast.makeText(CreditCard.this, "Payment Successful", Toast.LENGTH_SHORT).show();

                        CreditCardResponse.Data data = creditCardResponse.getData();
                        long txid = data.getTxid();

                        // The receipt screen gets the values the user typed rather than values
                        // echoed by the server, plus the server's transaction id as a long.
                        Intent intent = new Intent(CreditCard.this, CreditRec.class);
                        intent.putExtra("name", name);
                        intent.putExtra("number", number);
                        intent.putExtra("card_number", card_number);
                        intent.putExtra("amount", amount);
                        intent.putExtra("biller", biller);
                        intent.putExtra("txid", txid);
                        startActivity(intent);
                        // Finishing here removes the form from the back stack, so leaving the
                        // receipt does not return to a filled-in payment form.
                        finish();
                    } else {
                        // A 2xx reply with no body falls to the plain "Payment Failed" text.
                        Toast.makeText(CreditCard.this, creditCardResponse != null ? "Payment Failed: " + creditCardResponse.getMessage() : "Payment Failed", Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Toast.makeText(CreditCard.this, "Payment Failed", Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(Call<CreditCardResponse> call, Throwable t) {
                lottieAnimationView.cancelAnimation();
                lottieAnimationView.setVisibility(View.GONE);
                blurEffect.setVisibility(View.GONE);
                // Network or parsing errors land here; the throwable's message is appended
                // straight after "Try Again" with no separator.
                Toast.makeText(CreditCard.this, "Try Again" + t.getMessage(), Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * A new bottom sheet is built on each tap, so a TPIN typed earlier is not kept between
     * attempts.
     */
    private void verifyTPINDialog() {
        final BottomSheetDialog dialog = new BottomSheetDialog(this);
        View bottomSheet = LayoutInflater.from(this).inflate(R.layout.dialog_tpin, null);

        EditText etTpin = bottomSheet.findViewById(R.id.etTpin);
        Button btnVerify = bottomSheet.findViewById(R.id.btnVerify);

        btnVerify.setOnClickListener(v -> {
            // The emptiness check does not trim, so a TPIN made of spaces passes through to the
            // server.
            if (etTpin.getText().toString().isEmpty()) {
                AnupamUtils.showToastMessage(mContext, "Enter OTP");
            } else {
                // The sheet is dismissed before the connectivity check, so with no network the
                // user must tap pay again to re-enter the TPIN.
                dialog.dismiss();
                if (AnupamUtils.isNetworkConnected(mContext)) {
                    fetchMainBalance(etTpin.getText().toString());
                } else {
                    AnupamUtils.networkErrorMessage(mContext);
                }
            }
        });

        dialog.setContentView(bottomSheet);
        dialog.show();
    }

    /**
     * Sends the TPIN with the session token and the current user id to the verification endpoint.
     * The reply carries both a verified flag and the wallet balance, and only a verified reply
     * continues to processPayment.
     */
    private void fetchMainBalance(final String strTPIN) {

        // Only the animation shows here; the dim overlay appears later, in processPayment.
        lottieAnimationView.setVisibility(View.VISIBLE);
        lottieAnimationView.playAnimation();

        String authHeader = sessionManager.getAppToken();
        AuthService authService = ApiClient.getRetrofitInstance().create(AuthService.class);
        Call<UserWalletResponse> call = authService.verifyTpin(authHeader, String.valueOf(sessionManager.getUserData().getId()), strTPIN);
        call.enqueue(new Callback<UserWalletResponse>() {
            @Override
            public void onResponse(Call<UserWalletResponse> call, Response<UserWalletResponse> response) {
                lottieAnimationView.cancelAnimation();
                lottieAnimationView.setVisibility(View.GONE);

                if (response.isSuccessful() && response.body() != null) {
                    // The balance is saved whenever a body arrives, before the verified flag is
                    // checked, so a wrong TPIN still refreshes the stored balance.
                    sessionManager.setUserWalletBalance(response.body().getBalance());
                    if (response.body().isTpinVerified()) {
                        AnupamUtils.showToastMessage(mContext, "TPIN Successfully Verified");
                        // Connectivity is checked again because the network may have dropped while
                        // verification was in flight.
                        if (AnupamUtils.isNetworkConnected(mContext)) {
                            processPayment();
                        } else {
                            AnupamUtils.networkErrorMessage(mContext);
                        }
                    } else {
                        AnupamUtils.showAlertMessageInDialog(mContext, "Invalid TPIN");
                    }

                } else {
                    // Covers a non-2xx status or an empty body; neither stores a balance nor
                    // proceeds to payment.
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
