/*
 * Loads the fund-bank entries for the logged-in user in a single request when the screen is
 * created and shows them in a ListView through FundRequestAdapter. Any failure shows a toast and
 * leaves the list empty.
 */
package com.evleria.humaypay;

import android.os.Bundle;
import android.util.Log;
import android.widget.ListView;

import androidx.appcompat.app.AppCompatActivity;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;

public class PayRequest extends AppCompatActivity  {

    private static final String TAG = "PayRequest";
    private ListView listView;
    private FundRequestAdapter adapter;
    private AuthService apiService;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pay_request);

        listView = findViewById(R.id.listView);

        // Initialize Retrofit
        Retrofit retrofit = RetrofitClient.getClient("");
        apiService = retrofit.create(AuthService.class);

        SessionManager sessionManager = new SessionManager(this);
        String userId = String.valueOf(sessionManager.getUserData().getId());
        // The app token, the "fundbank" type and the user id sent as a string make up the request.
        Call<FundRequestResponse> call = apiService.getFundRequest(sessionManager.getAppToken(), "fundbank", userId);
        call.enqueue(new Callback<FundRequestResponse>() {
            @Override
            public void onResponse(Call<FundRequestResponse> call, Response<FundRequestResponse> response) {
                // The adapter is built only when all three checks pass, so a 2xx reply without a
                // data list counts as a failure and its HTTP code is logged.
                if (response.isSuccessful() && response.body() != null && response.body().getData() != null) {
                    adapter = new FundRequestAdapter(PayRequest.this, response.body().getData());
                    listView.setAdapter(adapter);
                } else {
                    Log.e(TAG, "Fund banks: HTTP " + response.code());
                    AnupamUtils.showToastMessage(PayRequest.this, "Failed to fetch fund banks");
                }
            }

            @Override
            public void onFailure(Call<FundRequestResponse> call, Throwable t) {
                // Transport failures are not logged, only reported by toast.
                AnupamUtils.showToastMessage(PayRequest.this, "Failed to fetch fund banks");
            }
        });
    }
}
