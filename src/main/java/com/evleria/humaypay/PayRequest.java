package com.evleria.humaypay;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import retrofit2.Retrofit;

/**
 * Screen holding a vertical list of fund requests and an API service built from RetrofitClient.
 */
public class PayRequest extends AppCompatActivity  {

    private static final String TAG = "PayRequest";
    private RecyclerView recyclerView;
    private FundRequestAdapter adapter;
    private AuthService apiService;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pay_request);

        recyclerView = findViewById(R.id.recyclerView);
        // Vertical, scrolling list.
        recyclerView.setLayoutManager(new LinearLayoutManager(this));

        // Initialize Retrofit
        Retrofit retrofit = RetrofitClient.getClient("");
        apiService = retrofit.create(AuthService.class);

    }
}
