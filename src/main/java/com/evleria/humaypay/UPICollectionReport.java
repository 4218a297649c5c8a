/*
 * Shows a date-filtered list of payment-gateway transactions for one user and opens a detail
 * screen for a tapped row. onCreate wires the views, sets both date fields to today and makes a
 * first fetch for the logged-in user. fetchUPICollectionReport requests the statement by user id
 * and type only, then keeps the rows whose created_at falls inside the two date fields, relabels
 * them and sorts them by day. When the search layout is shown, a dialog lists users returned for
 * the current user; picking one changes selectedUserId and fetches again.
 */
package com.evleria.humaypay;

import android.app.DatePickerDialog;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * The dates picked in the two fields are used only on this side: they filter the rows that have
 * already been downloaded.
 */
public class UPICollectionReport extends AppCompatActivity {

    private static final String TAG = UPICollectionReport.class.getSimpleName();

    /**
     * The report list; each row's tap handler reads its item back from adapter.
     */
    private ListView listView;
    /**
     * Holds the relabelled copies built in fetchUPICollectionReport, so the values passed on to
     * DmtRec carry their display prefixes.
     */
    private UPIAdapter adapter;

    private EditText startDateEditText, endDateEditText;
    private Button submitButton;

    /**
     * Shared by both date pickers, so each dialog opens on the last date picked in either field.
     */
    private Calendar calendar;
    /**
     * Shared "yyyy-MM-dd" format, used to write picked dates and to parse created_at when sorting.
     */
    private SimpleDateFormat dateFormat;

    SessionManager sessionManager;
    LoginResponse.UserData userData;

    /**
     * Read by the submit button each time it is clicked, so after a user is picked from the search
     * dialog, later submits keep querying that user.
     */
    private String selectedUserId; // Variable to store selected user id

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_upicollection_report);

        sessionManager = new SessionManager(this);
        userData = sessionManager.getUserData();

        listView = findViewById(R.id.listView);
        adapter = new UPIAdapter(this, new ArrayList<>());
        listView.setAdapter(adapter);

        // Set up the Toolbar
        Toolbar toolbar = findViewById(R.id.toolbarupi);
        setSupportActionBar(toolbar);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        startDateEditText = findViewById(R.id.startDateEditText);
        endDateEditText = findViewById(R.id.endDateEditText);
        submitButton = findViewById(R.id.submitButton);

        // Both fields start at today's date, so the first fetch shows only rows created today.
        calendar = Calendar.getInstance();
        dateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
        String currentDate = dateFormat.format(calendar.getTime());
        startDateEditText.setText(currentDate);
        endDateEditText.setText(currentDate);

        // The token is read once here and reused by every submit click for the life of this
        // screen.
        String authHeader = sessionManager.getAppToken();

        startDateEditText.setOnClickListener(v -> showDatePickerDialog(startDateEditText));
        endDateEditText.setOnClickListener(v -> showDatePickerDialog(endDateEditText));

        // The date fields are read inside fetchUPICollectionReport when this runs, so changing a
        // date has no effect until submit is pressed.
        submitButton.setOnClickListener(v -> fetchUPICollectionReport(authHeader, selectedUserId, "payment gateway"));

        LinearLayout searchLayout = findViewById(R.id.AgentSearchp);


        // Check intent to determine visibility of the search layout
        boolean showSearchView = getIntent().getBooleanExtra("show_search_view", false);
        // The search field is only visible when the launching intent passes true for
        // show_search_view; it defaults to hidden.
        searchLayout.setVisibility(showSearchView ? View.VISIBLE : View.GONE);

        EditText searchEditText = findViewById(R.id.Search);

        searchEditText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showSearchDialog();
            }
        });

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The item comes from the adapter, so every extra below is the prefixed display
                // string, such as "Transaction Id# ..." or "UTR No: ...". The exception is
                // created_at, which is stored unchanged.
                UPIItem selectedItem = adapter.getItem(position);
                if (selectedItem != null) {
                    Intent intent = new Intent(UPICollectionReport.this, DmtRec.class);
                    intent.putExtra("transaction_id", selectedItem.getTxnid());
                    intent.putExtra("sender", selectedItem.getMobile());
                    intent.putExtra("amount", selectedItem.getAmount());
                    intent.putExtra("account", selectedItem.getNumber());
                    intent.putExtra("name", selectedItem.getOption1());
                    intent.putExtra("upi_id", selectedItem.getOption2());
                    intent.putExtra("product", selectedItem.getProduct());
                    intent.putExtra("via", selectedItem.getVia());
                    intent.putExtra("status", selectedItem.getStatus());
                    intent.putExtra("created_at", selectedItem.getCreated_at());
                    intent.putExtra("refno", selectedItem.getRefno());
                    intent.putExtra("payid", selectedItem.getPayid());
                    startActivity(intent);
                }
            }
        });

        // This must be set before the fetch below, because that fetch sends selectedUserId as the
        // user to query.
        selectedUserId = String.valueOf(userData.getId()); // Set selected user id to current user id initially

        fetchUPICollectionReport(authHeader, selectedUserId, "payment gateway");
    }

    private void showDatePickerDialog(final EditText editText) {
        DatePickerDialog datePickerDialog = new DatePickerDialog(
                this,
                (view, year, month, dayOfMonth) -> {
                    // This writes into the shared calendar, which moves the starting date of the
                    // next picker too. The month passed in is zero-based, matching Calendar.MONTH.
                    calendar.set(year, month, dayOfMonth);
                    editText.setText(dateFormat.format(calendar.getTime()));
                },
                calendar.get(Calendar.YEAR),
                calendar.get(Calendar.MONTH),
                calendar.get(Calendar.DAY_OF_MONTH)
        );

        datePickerDialog.show();
    }

    private void fetchUPICollectionReport(final String authHeader, String userId, String type) {
        // Get date range from the EditText fields
        String startDate = startDateEditText.getText().toString();
        String endDate = endDateEditText.getText().toString();

        AuthService authService = ApiClient.getRetrofitInstance().create(AuthService.class);
        Call<UPIResponse> call;

        // The request carries only the user id and type. Every row the server returns is checked
        // against the date range below.
        call = authService.getSStatement(authHeader, userId, type);

        call.enqueue(new Callback<UPIResponse>() {
            @Override
            public void onResponse(Call<UPIResponse> call, Response<UPIResponse> response) {
                if (response.isSuccessful()) {
                    UPIResponse upiResponse = response.body();
                    if (upiResponse != null && upiResponse.getData() != null) {
                        List<UPIItem> dataList = new ArrayList<>();
                        for (UPIItem item : upiResponse.getData()) {
                            // Check if the item's date is within the selected date range
                            if (isWithinDateRange(item.getCreated_at(), startDate, endDate)) {
                                // Builds a fresh item holding labelled copies for display.
                                // created_at is left raw so the sort below can still parse it.
                                UPIItem upiItem = new UPIItem();
                                upiItem.setTxnid("Transaction Id# " + item.getTxnid());
                                upiItem.setMobile("Sender: " + item.getMobile());
                                upiItem.setAmount("₹ " + item.getAmount());
                                upiItem.setNumber("A/C: " + item.getNumber());
                                // Charge is the only value copied without a label.
                                upiItem.setCharge(item.getCharge());
                                upiItem.setOption1("Name: " + item.getOption1());
                                upiItem.setOption2("upi_id: " + item.getOption2());
                                upiItem.setVia("Via: " + item.getVia());
                                upiItem.setProduct("Product: " + item.getProduct());
                                upiItem.setStatus("The transaction is " + item.getStatus());
                                upiItem.setCreated_at(item.getCreated_at());
                                upiItem.setRefno("Bank Ref Id: " + item.getRefno());
                                upiItem.setPayid("UTR No: " + item.getPayid());

                                dataList.add(upiItem);
                            }
                        }

                        // An empty result clears any earlier rows before the toast. Otherwise the
                        // previous report would stay on screen.
                        if (dataList.isEmpty()) {
                            adapter.clear();
                            Toast.makeText(UPICollectionReport.this, "No transactions found for the selected date range", Toast.LENGTH_SHORT).show();
                        } else {
                            // Sort dataList by created_at
                            Collections.sort(dataList, new Comparator<UPIItem>() {
                                @Override
                                public int compare(UPIItem o1, UPIItem o2) {
                                    try {
                                        // Because parse reads only the leading "yyyy-MM-dd", rows
                                        // from the same day compare equal. Collections.sort is
                                        // stable, so those rows keep the server's order. A parse
                                        // failure also yields 0 and leaves that pair as it was.
                                        return dateFormat.parse(o1.getCreated_at()).compareTo(dateFormat.parse(o2.getCreated_at()));
                                    } catch (ParseException e) {
                                        e.printStackTrace();
                                        return 0;
                                    }
                                }
                            });

                            // The rows are replaced, not added to, so each fetch shows only its
                            // own result.
                            adapter.clear();
                            adapter.addAll(dataList);
                            adapter.notifyDataSetChanged();
                        }
                    } else {
                        // When the body or its data is null, the list keeps whatever it showed
                        // before, and no toast appears.
                        Log.e(TAG, "Response body is null");
                    }
                } else {
                    Log.e(TAG, "Failed to fetch DMT report: " + response.message());
                    Toast.makeText(UPICollectionReport.this, "Failed to fetch DMT report", Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(Call<UPIResponse> call, Throwable t) {
                Log.e(TAG, "Failed to fetch DMT report: " + t.getMessage());
                Toast.makeText(UPICollectionReport.this, "Failed to fetch DMT report", Toast.LENGTH_SHORT).show();
            }
        });
    }

    // Helper method to check if date is within selected range
    private boolean isWithinDateRange(String dateStr, String startDate, String endDate) {
        try {
            // Both ends empty skips parsing entirely, so even a created_at that cannot be parsed
            // counts as in range.
            if (startDate.isEmpty() && endDate.isEmpty()) {
                return true; // No date filters applied, hence all dates are within range
            }
            if (startDate.isEmpty()) {
                // Only one bound is missing here, so it gets a far-off value and the other bound
                // still applies.
                startDate = "0000-01-01"; // Use earliest possible date if startDate is empty
            }
            if (endDate.isEmpty()) {
                endDate = "9999-12-31"; // Use latest possible date if endDate is empty
            }

            // A new formatter is made on each call instead of using the shared field. Parsing
            // ignores text after the date, so a created_at carrying a time compares as midnight of
            // its day.
            SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
            long date = dateFormat.parse(dateStr).getTime();
            long start = dateFormat.parse(startDate).getTime();
            long end = dateFormat.parse(endDate).getTime();

            // Both ends are inclusive. Since the end date parses to midnight and created_at is cut
            // to its day, a row created on the end date passes, for example start = end = today
            // keeps today's rows.
            return date >= start && date <= end;
        } catch (ParseException e) {
            e.printStackTrace();
            // Returning false here drops the row rather than failing the whole report.
            return false; // Return false on parsing error
        }
    }

    private void showSearchDialog() {
        // Inflate the dialog layout
        View dialogView = getLayoutInflater().inflate(R.layout.dialog_search, null);

        // Initialize the AlertDialog
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setView(dialogView);

        AlertDialog dialog = builder.create();

        // Find the search view and list view in the dialog layout
        SearchView searchView = dialogView.findViewById(R.id.dialogSearchView);
        // These locals hide the activity's listView and adapter fields. Everything below works on
        // the dialog's own list.
        ListView listView = dialogView.findViewById(R.id.searchListView);

        // Initialize the ArrayAdapter for the ListView
        ArrayAdapter<String> adapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, new ArrayList<>());
        listView.setAdapter(adapter);

        // Fetch and update search results
        fetchAndUpdateSearchResults(adapter);

        // Set the SearchView query listener
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                // Submitting and typing both run the ArrayAdapter's built-in filter over the
                // formatted user strings.
                adapter.getFilter().filter(query);
                return true;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                adapter.getFilter().filter(newText);
                return true;
            }
        });

        // Set item click listener for the ListView
        listView.setOnItemClickListener((parent, view, position, id) -> {
            // position refers to the filtered list the adapter is showing, so the item matches the
            // row that was tapped.
            String selectedItem = adapter.getItem(position);
            if (selectedItem != null) {
                // Update the EditText with the selected item
                EditText searchEditText = findViewById(R.id.Search);
                // The whole multi-line entry is written into the search field as the visible
                // choice.
                searchEditText.setText(selectedItem);

                // Fetch and update transactions based on the selected user
                String authHeader = sessionManager.getAppToken();
                selectedUserId = extractUserIdFromSelectedItem(selectedItem); // Update selectedUserId
                // This uses the date range currently in the fields and the new selectedUserId. The
                // same user is then kept for later submits.
                fetchUPICollectionReport(authHeader, selectedUserId, "payment gateway");
                dialog.dismiss();
            }
        });

        // Show the dialog
        dialog.show();
    }

    private void fetchAndUpdateSearchResults(final ArrayAdapter<String> adapter) {
        // Fetch data from the API and update the adapter
        String authHeader = sessionManager.getAppToken();
        AuthService authService = ApiClient.getRetrofitInstance().create(AuthService.class);
        // Users are requested for the logged-in user's id, not for selectedUserId, so the list
        // does not change after a pick.
        Call<AgentResponse> call = authService.getUserData(authHeader, String.valueOf(sessionManager.getUserData().getId()));

        call.enqueue(new Callback<AgentResponse>() {
            @Override
            public void onResponse(Call<AgentResponse> call, Response<AgentResponse> response) {
                if (response.isSuccessful() && response.body() != null) {
                    List<String> resultList = new ArrayList<>();
                    for (User user : response.body().getUsers()) {
                        // The "Name (id)" start of this format is what
                        // extractUserIdFromSelectedItem relies on to recover the id.
                        String formattedItem = String.format(Locale.getDefault(),
                                "%s (%s)\nRole: %s\nMobile: %s",
                                user.getName(),
                                user.getId(),
                                user.getRole().getName(),
                                user.getMobile());
                        resultList.add(formattedItem);
                    }
                    // Clearing first keeps repeated opens of the dialog from stacking duplicate
                    // entries.
                    adapter.clear();
                    adapter.addAll(resultList);
                    adapter.notifyDataSetChanged();
                } else {
                    Log.e(TAG, "Failed to fetch search results: " + response.message());
                    Toast.makeText(UPICollectionReport.this, "Failed to fetch search results", Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(Call<AgentResponse> call, Throwable t) {
                Log.e(TAG, "Failed to fetch search results: " + t.getMessage());
                Toast.makeText(UPICollectionReport.this, "Failed to fetch search results", Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Takes the text between the last '(' and the last ')'. With the "%s (%s)" format built in
     * fetchAndUpdateSearchResults, "Alpha (42)\nRole: ..." gives "42". With no parentheses it
     * returns null, and that null becomes selectedUserId.
     */
    private String extractUserIdFromSelectedItem(String selectedItem) {
        // Extracts the user id from an item formatted as "Name (userId)..."
        if (selectedItem.contains("(") && selectedItem.contains(")")) {
            // lastIndexOf searches the whole string, including the Role and Mobile lines, so the
            // pair found is the last one anywhere in the entry.
            int startIndex = selectedItem.lastIndexOf('(') + 1;
            int endIndex = selectedItem.lastIndexOf(')');
            return selectedItem.substring(startIndex, endIndex);
        }
        return null;
    }
}
