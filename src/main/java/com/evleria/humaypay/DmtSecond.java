package com.evleria.humaypay;

import android.content.Intent;
import android.os.Bundle;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.SearchView;
import android.widget.TextView;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

/**
 * Lists the saved DMT beneficiaries for the sender's mobile number, with search filtering, adding
 * new accounts, and the remaining bank limit.
 */
public class DmtSecond extends AppCompatActivity {

    ListView accountListView;
    BeneficiaryAdapter adapter;
    private TextView nameTextView;
    private TextView mobileTextview;
    private SearchView searchView;

    private TextView bankLimitTextView;
    private ActivityResultLauncher<Intent> addAccountLauncher;
    SessionManager sessionManager;

    private double bankLimit;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dmt_second);

        // Initialize SessionManager
        sessionManager = new SessionManager(this);

        // Initialize toolbar and enable back navigation
        Toolbar toolbar = findViewById(R.id.toolbarsec);
        setSupportActionBar(toolbar);
        toolbar.setNavigationOnClickListener(v -> onBackPressed());

        // UI elements initialization
        accountListView = findViewById(R.id.account_list_view);
        searchView = findViewById(R.id.search_view);
        bankLimitTextView = findViewById(R.id.banklimitTextView);
        nameTextView = findViewById(R.id.nameTextView);
        mobileTextview = findViewById(R.id.mobileTextView);

        // Get mobile number from Intent
        String strMobileNo = getIntent().getStringExtra("mobileno");
        nameTextView.setText("Hey,   Mobile Number: ");
        mobileTextview.setText(" " + strMobileNo);

        // Set the bank limit value in TextView
        bankLimit = getIntent().getDoubleExtra("bankLimit", 0.0);
        // Falls back to 0.0 when the extra is absent. Double concatenation always prints a decimal
        // part, so 2500 shows as "Remaining Limit: 2500.0".
        bankLimitTextView.setText("Remaining Limit: " + bankLimit);

        // Initialize and bind adapter
        adapter = new BeneficiaryAdapter(this, sessionManager.getDMTListData(), strMobileNo);
        accountListView.setAdapter(adapter);

        // Register result launcher to handle return from AddDmtAccount activity
        addAccountLauncher = registerForActivityResult(
                new ActivityResultContracts.StartActivityForResult(),
                result -> {
                    // Only RESULT_OK reloads the list, so backing out of AddDmtAccount leaves it
                    // unchanged.
                    if (result.getResultCode() == RESULT_OK) {
                        refreshDmtSecondData();  // Refresh the data when returning from AddDmtAccount
                    }
                }
        );

        // Set up "Add Account" button
        ImageButton addButton = findViewById(R.id.add_button_dmt);
        addButton.setOnClickListener(v -> {
            Intent intent = new Intent(this, AddDmtAccount.class);
            // The number arrived under "mobileno" but is passed on under the key "strMobile".
            intent.putExtra("strMobile", strMobileNo);
            addAccountLauncher.launch(intent);  // Launch AddDmtAccount and wait for result
        });

        // Set up search view functionality
        setupSearchView();
    }

    /**
     * Filters on both submit and each keystroke. Returning false lets SearchView carry on with its
     * default handling.
     */
    private void setupSearchView() {
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                adapter.getFilter().filter(query);  // Filter the list when search is submitted
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                adapter.getFilter().filter(newText);  // Filter as user types
                return false;
            }
        });
    }

    /**
     * bankLimit is not re-read here. It keeps the value taken from the launching Intent in
     * onCreate, and only the list data is reloaded.
     */
    private void refreshDmtSecondData() {
        // Refresh the adapter with the updated data
        adapter.updateData(sessionManager.getDMTListData());

        adapter.notifyDataSetChanged();

        // Update the bank limit TextView
        bankLimitTextView.setText("Remaining Bank Limit: " + bankLimit);
    }
}
