/*
 * Shows the logged-in user's saved payout bank accounts and lets them search, verify or remove
 * one, or go to the add-account screen. onCreate reads the session, then fetchAccountList loads
 * the accounts and displayAccountList builds a fresh AccountListAdapter, which reports verify and
 * remove taps back to this activity through the two listener interfaces. Verify and remove results
 * go through showMessage or showErrorMessage, and only showMessage's Okay button reloads the list.
 * accountListAdapter stays null until the first successful load, so the search handlers check it
 * for null, while verify and remove taps can only come from an adapter that already exists.
 */
package com.evleria.humaypay;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.SearchView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class PayOut extends AppCompatActivity implements AccountListAdapter.OnVerifyClickListener, AccountListAdapter.OnAccountRemoveClickListener {
    ProgressDialog progressDialog;
    Context mContext;
    ImageButton addButton;
    SessionManager sessionManager;
    /**
     * Session user record; its id becomes userId, which is sent with every account request this
     * screen makes.
     */
    LoginResponse.UserData userData;
    private int userId;
    /**
     * Replaced on every successful fetch and handed straight to a new adapter.
     */
    private List<Account> accountList;
    private ListView accountListView;
    private AccountListAdapter accountListAdapter;
    private SearchView searchView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pay_out);

        mContext = this;
        sessionManager = new SessionManager(mContext);
        userData = sessionManager.getUserData();
        progressDialog = new ProgressDialog(mContext);
        progressDialog.setMessage("Loading...");

        // Initialize UI components
        accountListView = findViewById(R.id.account_list_view);
        addButton = findViewById(R.id.add_button);
        searchView = findViewById(R.id.search_view);
        userId = userData.getId();

        Toolbar toolbar = findViewById(R.id.toolbarP);
        setSupportActionBar(toolbar);
        // This token serves only the first fetch; verify, remove and the reload in showMessage
        // each read it again from SessionManager.
        String authHeader = sessionManager.getAppToken();

        // Handle toolbar navigation click
        toolbar.setNavigationOnClickListener(v -> onBackPressed());

        // Handle add button click
        addButton.setOnClickListener(v -> {
            Intent intent = new Intent(PayOut.this, AddAccount.class);
            startActivity(intent);
            // Finishing takes this screen off the back stack, so its account list is rebuilt from
            // the server whenever PayOut is opened again.
            finish();
        });

        // Fetch account list and set up search functionality
        if (AnupamUtils.isNetworkConnected(mContext)) {
            fetchAccountList(authHeader, userId, "getaccount");
        } else {
            AnupamUtils.networkErrorMessage(mContext);
        }

        setupSearchView();
    }

    // Setup the search view to filter the account list
    private void setupSearchView() {
        // The listener is attached before any data arrives, which is why both handlers check the
        // adapter for null.
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                // The adapter exists only once the account list has been loaded
                if (accountListAdapter != null) {
                    accountListAdapter.getFilter().filter(query);
                }
                // Returning false tells SearchView the listener did not fully handle the event, so
                // its default handling also runs.
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                // Filters on every keystroke; clearing the box passes an empty string to the
                // filter like any other query.
                if (accountListAdapter != null) {
                    accountListAdapter.getFilter().filter(newText);
                }
                return false;
            }
        });
    }

    // Fetch the account list from the server
    private void fetchAccountList(String authHeader, int userId, String type) {
        // runOnUiThread runs the call at once when already on the main thread and posts it
        // otherwise, so this works whether called from onCreate or from the dialog button in
        // showMessage.
        runOnUiThread(() -> progressDialog.show());

        AuthService authService = ApiClient.getRetrofitInstance().create(AuthService.class);
        // userId is sent as its decimal string, so an id of 42 goes out as "42".
        Call<AccountListResponse> call = authService.getAccountList(authHeader, String.valueOf(userId), type);

        call.enqueue(new Callback<AccountListResponse>() {
            @Override
            public void onResponse(Call<AccountListResponse> call, Response<AccountListResponse> response) {
                // Dismissed before the branch, so the dialog closes on both a usable and an
                // unusable reply; onFailure does the same for transport errors.
                runOnUiThread(() -> progressDialog.dismiss());

                if (response.isSuccessful() && response.body() != null) {
                    // Each successful fetch builds a new adapter, so a query still in the search
                    // box is not reapplied to the reloaded list.
                    accountList = response.body().getData();
                    displayAccountList(accountList);
                } else {
                    Toast.makeText(PayOut.this, "Failed to fetch account list", Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(Call<AccountListResponse> call, Throwable t) {
                runOnUiThread(() -> progressDialog.dismiss());
                Toast.makeText(PayOut.this, "Error: " + t.getMessage(), Toast.LENGTH_SHORT).show();
            }
        });
    }

    // Display the account list in the UI
    private void displayAccountList(List<Account> accountList) {
        // The activity itself is passed as the first and third arguments; it implements both
        // AccountListAdapter callback interfaces, so one object receives verify and remove taps.
        accountListAdapter = new AccountListAdapter(this, accountList, this);
        accountListView.setAdapter(accountListAdapter);
    }

    // Verify the bank account through the API
    private void verifyAccount(int userId, String bankAccount) {
        progressDialog.show();
        String authHeader = sessionManager.getAppToken();
        AuthService authService = ApiClient.getRetrofitInstance().create(AuthService.class);
        // The account number and the "verify" type go out with the user id and a freshly read
        // token.
        Call<PayoutVerifyBankResponse> call = authService.payoutVerifyBankAccount(authHeader, String.valueOf(userId), "verify", bankAccount);

        call.enqueue(new Callback<PayoutVerifyBankResponse>() {
            @Override
            public void onResponse(Call<PayoutVerifyBankResponse> call, Response<PayoutVerifyBankResponse> response) {
                progressDialog.dismiss();
                if (response.isSuccessful() && response.body() != null) {
                    PayoutVerifyBankResponse accountResponse = response.body();
                    // Only "TXN" routes to showMessage, whose Okay button reloads the list; any
                    // other code shows the server's message and leaves the list as it is.
                    if (accountResponse.getStatuscode().equals("TXN")) {
                        showMessage("Payout", accountResponse.getMessage());
                    } else {
                        showErrorMessage("Payout Error", accountResponse.getMessage());
                    }
                } else {
                    showErrorMessage("Payout Failed", "Failed to verify account");
                }
            }

            @Override
            public void onFailure(Call<PayoutVerifyBankResponse> call, Throwable t) {
                progressDialog.dismiss();
                showErrorMessage("Payout Response Error", t.getMessage());
            }
        });
    }

    // Remove an account from the server
    private void removeAccount(String authHeader, String userId, String type, String accountNo) {
        // No progress dialog is shown here, and transport or HTTP errors go only to the log, so
        // the user sees a dialog only when the server answers with a 2xx body.
        AuthService authService = ApiClient.getRetrofitInstance().create(AuthService.class);
        Call<PayoutVerifyBankResponse> call = authService.payoutDeletBankAccount(authHeader, userId, type, accountNo);

        call.enqueue(new Callback<PayoutVerifyBankResponse>() {
            @Override
            public void onResponse(Call<PayoutVerifyBankResponse> call, Response<PayoutVerifyBankResponse> response) {
                if (response.isSuccessful()) {
                    PayoutVerifyBankResponse accountResponse = response.body();
                    if (accountResponse.getStatuscode().equals("TXN")) {
                        showMessage("Payout", accountResponse.getMessage());
                    } else {
                        showErrorMessage("Payout Error", accountResponse.getMessage());
                    }
                } else {
                    // An HTTP error status is only logged; the row already removed locally stays
                    // gone from view.
                    Log.e("API Error", "Error code: " + response.code());
                }
            }

            @Override
            public void onFailure(Call<PayoutVerifyBankResponse> call, Throwable t) {
                Log.e("API Failure", t.getMessage());
            }
        });
    }

    // Handle the remove button click event
    @Override
    public void onRemoveClick(int position, Account account) {
        new AlertDialog.Builder(mContext)
                .setTitle("Confirm Removal")
                .setMessage("Are you sure you want to remove this account?")
                .setPositiveButton("Yes", (dialog, which) -> {
                    String accountNo = account.getAccount();
                    String type = "deletebank ";
                    String authHeader = sessionManager.getAppToken();
                    // The request is asynchronous, so the rows below are removed at once whatever
                    // the server later answers; a "TXN" reply then reloads the list through
                    // showMessage.
                    removeAccount(authHeader, String.valueOf(userId), type, accountNo);
                    accountListAdapter.filteredAccountList.remove(account); // Remove the item from the rows shown
                    accountListAdapter.originalAccountList.remove(account); // and from the list the search filters
                    accountListAdapter.notifyDataSetChanged(); // Notify the adapter about the data change
                })
                .setNegativeButton("No", (dialog, which) -> dialog.dismiss())
                .show();
    }

    // Handle the verify button click event
    @Override
    public void onVerifyClick(int position) {
        // The account is taken from the adapter rather than from accountList, so the position is
        // read the way the adapter reports it.
        Account account = accountListAdapter.getItem(position);
        String accountNo = account.getAccount();

        // Connectivity is checked per tap; offline, no request is made and the progress dialog
        // never appears.
        if (AnupamUtils.isNetworkConnected(mContext)) {
            verifyAccount(userId, accountNo);
        } else {
            AnupamUtils.networkErrorMessage(mContext);
        }
    }

    // Show a success message dialog
    private void showMessage(String strTitle, String strMessage) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        // Captured when the dialog is built and reused if Okay triggers a reload.
        String authHeader = sessionManager.getAppToken();
        builder.setMessage(strMessage);
        builder.setTitle(strTitle);
        // Non-cancelable, so back or an outside tap cannot close it and the reload runs only
        // through the Okay button.
        builder.setCancelable(false);
        builder.setNegativeButton("Okay", (dialog, which) -> {
            dialog.cancel();
            if (AnupamUtils.isNetworkConnected(mContext)) {
                fetchAccountList(authHeader, userId, "getaccount");
            } else {
                AnupamUtils.networkErrorMessage(mContext);
            }
        });
        AlertDialog alertDialog = builder.create();
        alertDialog.show();
    }

    // Show an error message dialog
    private void showErrorMessage(String strTitle, String strMessage) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(strMessage);
        builder.setTitle(strTitle);
        builder.setCancelable(false);
        // Error dialogs only close and never reload, so the list keeps its current rows, including
        // any removed locally.
        builder.setNegativeButton("Okay", (dialog, which) -> dialog.cancel());
        AlertDialog alertDialog = builder.create();
        alertDialog.show();
    }
}
