/*
 * Fetches the user's commission data once, when the screen is created, and lists one provider name
 * per row. The request uses the token stored by SessionManager. Retrofit runs the call
 * asynchronously, and its callback replaces the contents of commissionList. The ArrayAdapter reads
 * that same list, so it is refreshed with notifyDataSetChanged.
 */
package com.evleria.humaypay;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class MyCommission extends AppCompatActivity {

    private ListView listView;
    /**
     * This list is shared with the adapter by reference. Change it only on the main thread, and
     * call notifyDataSetChanged afterwards, or the ListView will show stale rows.
     */
    private List<String> commissionList = new ArrayList<>();
    private ArrayAdapter<String> adapter;
    Context mContext;
    SessionManager sessionManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_commission);
        mContext=this;
        sessionManager = new SessionManager(mContext);
        listView = findViewById(R.id.listView);
        adapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, commissionList);
        listView.setAdapter(adapter);
        Toolbar toolbar = findViewById(R.id.toolbartermcom);
        setSupportActionBar(toolbar);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Finish the current activity
                onBackPressed();
            }
        });
        fetchCommissionData();
    }

    private void fetchCommissionData() {
        // The stored token is sent as the header value exactly as saved; no prefix is added here.
        String authHeader = sessionManager.getAppToken();
        AuthService authService = ApiClient.getRetrofitInstance().create(AuthService.class);
        Call<CommissionResponse> call = authService.getCommission(authHeader);

        call.enqueue(new Callback<CommissionResponse>() {
            @Override
            public void onResponse(Call<CommissionResponse> call, Response<CommissionResponse> response) {
                // A non-2xx response or an empty body leaves the current rows unchanged.
                if (response.isSuccessful() && response.body() != null) {
                    List<CommissionResponse.Commission> commissions = response.body().getData();
                    if (commissions != null) {
                        // The list is cleared before refilling so that a repeated fetch does not
                        // append duplicates. An entry is skipped if it is null, has no provider,
                        // or has a null provider name, so there can be fewer rows than returned
                        // records. Repeated names are kept.
                        commissionList.clear();
                        for (CommissionResponse.Commission commission : commissions) {
                            // Ensure data validation
                            if (commission != null && commission.getProvider() != null) {
                                String providerName = commission.getProvider().getName();
                                if (providerName != null) {
                                    commissionList.add(providerName);
                                }
                            }
                        }
                        adapter.notifyDataSetChanged();
                    }
                }
            }

            // A network or parsing failure is ignored, so the list stays empty with no message.
            @Override
            public void onFailure(Call<CommissionResponse> call, Throwable t) {
            }
        });
    }
}
