/*
 * Shows per-category transaction analytics for the logged-in user. onCreate reads the user and the
 * app token from SessionManager and sets up a toolbar whose navigation icon acts like the back
 * button. It then asynchronously requests the dashboard data for that user's id. When the response
 * is successful and has a body, updateUI writes an amount and a count for each of five categories
 * into ten text views. On any other outcome the views keep their layout values and no message is
 * shown.
 */
package com.evleria.humaypay;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class Dashboard extends AppCompatActivity {

    Context mContext;

    SessionManager sessionManager;

    LoginResponse.UserData userData;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dashboard);

        mContext=this;

        // userData is read once here, and its id becomes the request parameter below.
        sessionManager = new SessionManager(mContext);
        userData = sessionManager.getUserData();

        Toolbar toolbar = findViewById(R.id.toolbardashboard);
        setSupportActionBar(toolbar);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        // ----------------------------------------------------------------Fetch Data for analytics -------------------------------------------------------------------------------------------------
        String authHeader = sessionManager.getAppToken();
        AuthService apiService = ApiClient.getRetrofitInstance().create(AuthService.class);
        Call<AnalyticsResponse> call = apiService.getDashboardData(authHeader, String.valueOf(userData.getId()));

        // enqueue runs the request off the main thread. Retrofit on Android delivers these
        // callbacks on the main thread, which is why updateUI can touch views directly.
        call.enqueue(new Callback<AnalyticsResponse>() {
            @Override
            public void onResponse(Call<AnalyticsResponse> call, Response<AnalyticsResponse> response) {
                // A non-2xx status, or a 2xx with an empty body, skips the update silently, just
                // like a network failure in onFailure.
                if (response.isSuccessful()) {
                    AnalyticsResponse analyticsResponse = response.body();
                    if (analyticsResponse != null) {
                        updateUI(analyticsResponse);
                    }
                }
            }

            @Override
            public void onFailure(Call<AnalyticsResponse> call, Throwable t) {
            }
        });
    }

    /**
     * Reads the five nested sections (recharge, money_transfer, bill_payment, payout,
     * upi_collection) as public fields, so each section must be present in the parsed body.
     * String.valueOf prints the numbers in Java's default form, with no currency symbol or
     * grouping. Views are looked up on each call rather than cached.
     */
    private void updateUI(AnalyticsResponse analyticsResponse) {
        TextView rechargeAmount = findViewById(R.id.recharge_amount);
        rechargeAmount.setText(String.valueOf(analyticsResponse.recharge.amount));
        TextView rechargeCount = findViewById(R.id.recharge_count);
        rechargeCount.setText(String.valueOf(analyticsResponse.recharge.count));

        TextView moneyAmount = findViewById(R.id.money_amount);
        moneyAmount.setText(String.valueOf(analyticsResponse.money_transfer.amount));
        TextView moneyCount = findViewById(R.id.money_count);
        moneyCount.setText(String.valueOf(analyticsResponse.money_transfer.count));

        TextView billPayAmount = findViewById(R.id.billpay_amount);
        billPayAmount.setText(String.valueOf(analyticsResponse.bill_payment.amount));
        TextView billPayCount = findViewById(R.id.billpay_count);
        billPayCount.setText(String.valueOf(analyticsResponse.bill_payment.count));

        TextView payoutAmount = findViewById(R.id.payout_amount);
        payoutAmount.setText(String.valueOf(analyticsResponse.payout.amount));
        TextView payoutCount = findViewById(R.id.payout_count);
        payoutCount.setText(String.valueOf(analyticsResponse.payout.count));

        TextView upiAmount = findViewById(R.id.upi_amount);
        upiAmount.setText(String.valueOf(analyticsResponse.upi_collection.amount));
        TextView upiCount = findViewById(R.id.upi_count);
        upiCount.setText(String.valueOf(analyticsResponse.upi_collection.count));
    }
}
