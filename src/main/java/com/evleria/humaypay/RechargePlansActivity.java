package com.evleria.humaypay;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;

/**
 * Lists recharge plans for the operatorId it was started with. A tapped plan's amount goes back to
 * the caller as a string result.
 */
public class RechargePlansActivity extends AppCompatActivity {

    private ListView listViewPlans;
    Context mContext;
    SessionManager sessionManager;
    private ProgressBar progressBar;
    private List<RechargePlansResponse.Plan> plans = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_recharge_plans);

        mContext = this;
        sessionManager = new SessionManager(mContext);

        // The stored app token is passed unchanged as the auth header argument.
        String authHeader = sessionManager.getAppToken();

        // Initialize UI components
        listViewPlans = findViewById(R.id.listViewPlans);
        progressBar = findViewById(R.id.progressBar);
        Toolbar toolbar = findViewById(R.id.toolbarrecharge);
        setSupportActionBar(toolbar);

        // Handle the toolbar's navigation button
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Handle the back button click
                onBackPressed();
            }
        });

        // Retrieve operatorId from the intent
        int operatorId = getIntent().getIntExtra("operatorId", -1);

        // Check if the operatorId is valid
        if (operatorId != -1) {
            // -1 is the getIntExtra default. A caller that omits operatorId gets a toast and an
            // empty list, and no request is sent.
            fetchRechargePlans(authHeader, operatorId);
        } else {
            // Handle invalid operatorId
            Toast.makeText(this, "Invalid operator ID", Toast.LENGTH_SHORT).show();
        }
    }

    private void fetchRechargePlans(String authHeader, int operatorId) {
        // Hidden again in both callbacks, so every finished call, whether it succeeds or fails,
        // clears it.
        progressBar.setVisibility(View.VISIBLE); // Show progress bar

        Retrofit retrofit = ApiClient.getRetrofitInstance();
        AuthService apiService = retrofit.create(AuthService.class);

        Call<RechargePlansResponse> call = apiService.getRechargePlans(authHeader, operatorId);

        // Retrofit on Android runs these callbacks on the main thread, so views are updated
        // directly.
        call.enqueue(new Callback<RechargePlansResponse>() {
            @Override
            public void onResponse(Call<RechargePlansResponse> call, Response<RechargePlansResponse> response) {
                progressBar.setVisibility(View.GONE); // Hide progress bar
                // A non-2xx code or an empty body only toasts the HTTP code, and the list keeps
                // whatever it showed before.
                if (response.isSuccessful() && response.body() != null) {
                    RechargePlansResponse rechargePlansResponse = response.body();

                    // Update plans list and rebuild the list view
                    plans = rechargePlansResponse.getData().getPlans();
                    // The plans list is replaced, not appended to. The adapter and the click
                    // handler read the same list, so row positions match.
                    setupListView();
                } else {
                    Toast.makeText(RechargePlansActivity.this, "Failed to retrieve plans: " + response.code(), Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(Call<RechargePlansResponse> call, Throwable t) {
                progressBar.setVisibility(View.GONE); // Hide progress bar
                Toast.makeText(RechargePlansActivity.this, "API call failed: " + t.getMessage(), Toast.LENGTH_SHORT).show();

                // Logging the error
                Log.e("FragmentManager", "API call failed: " + t.getMessage(), t);
            }
        });
    }

    /**
     * Builds a new adapter over the current plans list each time it is called.
     */
    private void setupListView() {
        // Set up an adapter to handle the rendering of the plans in the ListView
        ArrayAdapter<RechargePlansResponse.Plan> adapter = new ArrayAdapter<RechargePlansResponse.Plan>(
                this,
                R.layout.item_recharge_plan, // Layout for each list item
                R.id.textViewPlanName,       // The text view ID where the plan name is displayed
                plans) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                // Inflates only when the ListView offers no recycled row to reuse.
                if (convertView == null) {
                    convertView = LayoutInflater.from(getContext()).inflate(R.layout.item_recharge_plan, parent, false);
                }
                // Get the current plan
                RechargePlansResponse.Plan plan = getItem(position);
                // A null entry leaves the row's text unchanged, which for a recycled row is the
                // previous plan's text.
                if (plan != null) {
                    // Set plan details into the TextViews
                    TextView planName = convertView.findViewById(R.id.textViewPlanName);
                    TextView planDescription = convertView.findViewById(R.id.textViewPlanDescription);
                    TextView planAmount = convertView.findViewById(R.id.textViewPlanAmount);
                    TextView planValidity = convertView.findViewById(R.id.textViewPlanValidity);

                    planName.setText(plan.getPlanName());
                    planDescription.setText(plan.getPlanDescription());
                    planAmount.setText("Amount: " + plan.getAmount());
                    planValidity.setText("Validity: " + plan.getValidity());
                }
                return convertView;
            }
        };

        // Set the adapter to the list view
        listViewPlans.setAdapter(adapter);

        // Handle the click event for each plan in the list
        listViewPlans.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Get the selected plan
                RechargePlansResponse.Plan selectedPlan = plans.get(position);

                // Create an intent to pass the selected amount back
                Intent intent = new Intent();
                // The amount is sent back as a string, so the caller must read planAmount with
                // getStringExtra.
                intent.putExtra("planAmount", String.valueOf(selectedPlan.getAmount())); // Pass the amount
                // The result reaches the caller only if this activity was started for a result.
                // finish then delivers RESULT_OK.
                setResult(RESULT_OK, intent);
                finish(); // Close the RechargePlansActivity
            }
        });
    }

}
