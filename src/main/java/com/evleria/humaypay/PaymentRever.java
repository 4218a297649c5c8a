package com.evleria.humaypay;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.SearchView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class PaymentRever extends AppCompatActivity {

    private ListView listViewUsers;
    private ProgressBar progressBar;
    private TextView placeholderTextView;
    private SearchView searchView;
    private UserAdaptert userAdaptert;
    Context mContext;
    SessionManager sessionManager;
    LoginResponse.UserData userData;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_payment_rever);

        mContext = this;
        sessionManager = new SessionManager(mContext);
        // Initialize views
        listViewUsers = findViewById(R.id.listViewUsers);
        progressBar = findViewById(R.id.progressBar);
        placeholderTextView = findViewById(R.id.placeholderTextView);
        searchView = findViewById(R.id.searchView); // Initialize SearchView

        // Logged-in user's data
        userData = sessionManager.getUserData();

        // Set up the Toolbar for back navigation
        Toolbar toolbar = findViewById(R.id.toolbaragents);
        setSupportActionBar(toolbar);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed(); // Go back to the previous activity
            }
        });

        fetchUserData();

        // Set up search functionality
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                // Filter the list based on the query when submitted
                if (userAdaptert != null) {
                    userAdaptert.getFilter().filter(query);
                }
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                // Filter the list based on the query while typing
                if (userAdaptert != null) {
                    userAdaptert.getFilter().filter(newText);
                }
                return false;
            }
        });
    }

    private void fetchUserData() {
        // Show ProgressBar and hide the placeholder initially
        progressBar.setVisibility(View.VISIBLE);
        placeholderTextView.setVisibility(View.GONE);

        // Get authorization token from SessionManager
        String authHeader = sessionManager.getAppToken();

        // Create Retrofit service
        AuthService authService = ApiClient.getRetrofitInstance().create(AuthService.class);

        // Make the API call
        Call<AgentResponse> call = authService.getUserData(authHeader, String.valueOf(userData.getId()));
        call.enqueue(new Callback<AgentResponse>() {
            @Override
            public void onResponse(Call<AgentResponse> call, Response<AgentResponse> response) {
                // Hide ProgressBar once the response is received
                progressBar.setVisibility(View.GONE);

                if (response.isSuccessful()) {
                    List<User> userList = response.body().getUsers();
                    if (userList != null && !userList.isEmpty()) {
                        // Show data and pass it to the adapter
                        userAdaptert = new UserAdaptert(PaymentRever.this, userList);
                        listViewUsers.setAdapter(userAdaptert);
                    } else {
                        // Show placeholder if no data is available
                        placeholderTextView.setText("No users found.");
                        placeholderTextView.setVisibility(View.VISIBLE);
                    }
                } else {
                    // Handle API error response
                    placeholderTextView.setText("Failed to fetch user data.");
                    placeholderTextView.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onFailure(Call<AgentResponse> call, Throwable t) {
                // Hide ProgressBar on failure
                progressBar.setVisibility(View.GONE);

                // Handle API call failure
                placeholderTextView.setText("Error: " + t.getMessage());
                placeholderTextView.setVisibility(View.VISIBLE);
            }
        });
    }
}
