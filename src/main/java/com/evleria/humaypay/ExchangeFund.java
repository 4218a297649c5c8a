/*
 * Lists the signed-in user's downline users. onCreate requests them with the session's app token
 * and user id, then shows them in a filterable ListView or shows a placeholder message. The search
 * view passes each query to the adapter's filter. The adapter only exists after a successful,
 * non-empty reply, so typing before then does nothing. UserAdaptert receives Agentpay.class as the
 * screen that a row opens.
 */
package com.evleria.humaypay;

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

/**
 * Fund transfer (home registert tile): the logged-in user's downline users, with name or mobile
 * search. A row opens Agentpay.
 */
public class ExchangeFund extends AppCompatActivity {

    private ListView listViewUsers;
    private ProgressBar progressBar;
    private TextView placeholderTextView;
    /**
     * Stays null until a reply returns at least one user, which is why the search listener checks
     * it.
     */
    private UserAdaptert userAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_exchange_fund);

        listViewUsers = findViewById(R.id.listViewUsers);
        progressBar = findViewById(R.id.progressBar);
        placeholderTextView = findViewById(R.id.placeholderTextView);
        SearchView searchView = findViewById(R.id.searchView);

        Toolbar toolbar = findViewById(R.id.toolbaragent);
        setSupportActionBar(toolbar);
        toolbar.setNavigationOnClickListener(v -> onBackPressed());

        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                // Submitting runs the same filter as typing, so pressing Enter adds nothing beyond
                // what the text already did.
                return onQueryTextChange(query);
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                if (userAdapter != null) {
                    userAdapter.getFilter().filter(newText);
                }
                // Returning false leaves the SearchView's default handling in place.
                return false;
            }
        });

        SessionManager sessionManager = new SessionManager(this);
        // The spinner is shown and the placeholder hidden before the call, and every callback path
        // hides the spinner again.
        progressBar.setVisibility(View.VISIBLE);
        placeholderTextView.setVisibility(View.GONE);
        AuthService authService = ApiClient.getRetrofitInstance().create(AuthService.class);
        // Both the token and the numeric user id come from SessionManager, so this screen needs a
        // logged-in session.
        Call<AgentResponse> call = authService.getUserData(sessionManager.getAppToken(), String.valueOf(sessionManager.getUserData().getId()));
        call.enqueue(new Callback<AgentResponse>() {
            @Override
            public void onResponse(Call<AgentResponse> call, Response<AgentResponse> response) {
                progressBar.setVisibility(View.GONE);
                // An HTTP error, an empty body and an empty or null user list each lead to a
                // placeholder instead of a list. For example, a 200 reply with "users": [] shows
                // "No users found."
                if (response.isSuccessful() && response.body() != null) {
                    List<User> userList = response.body().getUsers();
                    if (userList != null && !userList.isEmpty()) {
                        userAdapter = new UserAdaptert(ExchangeFund.this, userList, Agentpay.class);
                        listViewUsers.setAdapter(userAdapter);
                    } else {
                        showPlaceholder("No users found.");
                    }
                } else {
                    showPlaceholder("Failed to fetch user data.");
                }
            }

            @Override
            public void onFailure(Call<AgentResponse> call, Throwable t) {
                progressBar.setVisibility(View.GONE);
                // Network and parse failures show the throwable's message after "Error: ".
                showPlaceholder("Error: " + t.getMessage());
            }
        });
    }

    private void showPlaceholder(String text) {
        placeholderTextView.setText(text);
        placeholderTextView.setVisibility(View.VISIBLE);
    }
}
