/*
 * Shows a user's payout statement, filtered on the device to the date range in the two date fields
 * and sorted by creation date. onCreate fills both fields with today, sets the user to the
 * logged-in one and runs the first fetch. The submit button and a pick in the agent search dialog
 * each run the fetch again. Each fetch asks the server for the user's whole "payout" statement,
 * keeps the items inside the dates as read when the fetch began, adds labels to the display fields
 * and replaces the list. The search dialog loads agents under the logged-in user and passes the ID
 * read back from the chosen row to the fetch through selectedUserId.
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

public class PayoutReports extends AppCompatActivity {
    private static final String TAG = PayoutReports.class.getSimpleName();
    private EditText startDateEditText, endDateEditText;
    private Button submitButton;
    private ListView listView;
    /**
     * Holds the labelled copies built in fetchDMTReport; a successful fetch clears and refills it.
     */
    private DMTAdapter adapter;
    /**
     * The yyyy-MM-dd pattern in the default locale is shared by the initial field text, the date
     * picker and the sort comparator, so text written by one parses in the others.
     */
    private SimpleDateFormat dateFormat;
    /**
     * One Calendar is shared by both pickers, and picking a date moves it, so the next picker for
     * either field opens at the last picked date rather than at that field's own text.
     */
    private Calendar calendar;
    SessionManager sessionManager;
    LoginResponse.UserData userData;
    /**
     * Starts as the logged-in user's ID at the end of onCreate and is replaced by the ID read from
     * a search-dialog pick. Later submits reuse whatever is current. It is null if the picked text
     * had no brackets.
     */
    private String selectedUserId;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_payout_reports);
        sessionManager = new SessionManager(this);
        userData = sessionManager.getUserData();
        listView = findViewById(R.id.listView);

        // The list starts empty; rows appear only when the first fetch's callback fills the
        // adapter.
        adapter = new DMTAdapter(this, new ArrayList<>());
        listView.setAdapter(adapter);

        Toolbar toolbar = findViewById(R.id.toolbars);
        setSupportActionBar(toolbar);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        // Initialize views
        startDateEditText = findViewById(R.id.startDateEditText);
        endDateEditText = findViewById(R.id.endDateEditText);
        submitButton = findViewById(R.id.submitButton); // Initialize the submit button

        calendar = Calendar.getInstance();
        dateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());

        // Set current date to start and end date edit texts
        String currentDate = dateFormat.format(calendar.getTime());
        // With both fields set to today, the first fetch shows only today's entries.
        startDateEditText.setText(currentDate);
        endDateEditText.setText(currentDate);

        // Get the authentication header
        String authHeader = sessionManager.getAppToken();

        // Set up the date pickers
        startDateEditText.setOnClickListener(v -> showDatePickerDialog(startDateEditText));
        endDateEditText.setOnClickListener(v -> showDatePickerDialog(endDateEditText));

        // Set up the submit button to fetch the report
        submitButton.setOnClickListener(v -> {
            fetchDMTReport(authHeader, selectedUserId, "payout");
        });

        LinearLayout searchLayout = findViewById(R.id.AgentSearchp);
        // When the caller did not set this extra it defaults to false, so the agent search stays
        // hidden.
        boolean showSearchView = getIntent().getBooleanExtra("show_search_view", false);

        // Set the visibility of the search view layout
        searchLayout.setVisibility(showSearchView ? View.VISIBLE : View.GONE);

        EditText searchEditText = findViewById(R.id.Search);
        searchEditText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showSearchDialog(); // Call the showSearchDialog method when the EditText is clicked
            }
        });

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Adapter items are the labelled copies, so these extras carry display text such
                // as "Sender: ..." and "The transaction is ...", while created_at is passed
                // unlabelled.
                DMTItem selectedItem = adapter.getItem(position);
                if (selectedItem != null) {
                    // Handle item click here
                    Intent intent = new Intent(PayoutReports.this, DmtRec.class);
                    intent.putExtra("transaction_id", selectedItem.getTxnid());
                    intent.putExtra("sender", selectedItem.getMobile());
                    intent.putExtra("amount", selectedItem.getAmount());
                    intent.putExtra("account", selectedItem.getNumber());
                    intent.putExtra("name", selectedItem.getOption2());
                    intent.putExtra("product", selectedItem.getProduct());
                    intent.putExtra("bank", selectedItem.getOption3());
                    intent.putExtra("status", selectedItem.getStatus());
                    intent.putExtra("created_at", selectedItem.getCreated_at());
                    intent.putExtra("refno", selectedItem.getRefno());
                    intent.putExtra("via", selectedItem.getVia());
                    intent.putExtra("through", selectedItem.getThrough());
                    startActivity(intent);
                }
            }
        });
        // The listeners registered above run only after onCreate returns, so the submit button
        // already sees this ID.
        selectedUserId = String.valueOf(userData.getId());
        fetchDMTReport(authHeader, selectedUserId,"payout");
    }

    private void showDatePickerDialog(final EditText editText) {
        DatePickerDialog datePickerDialog = new DatePickerDialog(this, (view, year, month, dayOfMonth) -> {
            // Moves the shared calendar, which becomes the start point for the next picker.
            calendar.set(year, month, dayOfMonth);
            // The date is written in the same pattern that isWithinDateRange parses.
            editText.setText(dateFormat.format(calendar.getTime()));
        }, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));

        datePickerDialog.show();
    }

    private void fetchDMTReport(String authHeader, String userId, String type) {
        // The fields are read when the request starts, so editing the dates while it is in flight
        // does not change this fetch's filter.
        String startDate = startDateEditText.getText().toString();
        String endDate = endDateEditText.getText().toString();

        AuthService authService = ApiClient.getRetrofitInstance().create(AuthService.class);
        // The request carries no dates, so the server returns the whole statement for the type and
        // the date range is applied only in the callback below.
        Call<DMTResponse> call = authService.getStatement(authHeader, userId, type);
        call.enqueue(new Callback<DMTResponse>() {
            @Override
            public void onResponse(Call<DMTResponse> call, Response<DMTResponse> response) {
                if (response.isSuccessful()) {
                    DMTResponse dmtResponse = response.body();
                    // A null body or null data only logs. The list keeps the earlier rows and no
                    // toast is shown.
                    if (dmtResponse != null && dmtResponse.getData() != null) {
                        List<DMTItem> dataList = new ArrayList<>();
                        for (DMTItem item : dmtResponse.getData()) {
                            // If created_at has a time after its date part, parse reads only the
                            // leading yyyy-MM-dd. With start and end set to the same day, an entry
                            // from late that day parses to that day's midnight, equals the end
                            // bound and is kept.
                            if (isWithinDateRange(item.getCreated_at(), startDate, endDate)) {
                                // A new item is built rather than changing the response item, and
                                // the labels below are added only to this copy.
                                DMTItem dmtItem = new DMTItem();
                                dmtItem.setTxnid("Transaction Id# " + item.getTxnid());
                                dmtItem.setMobile("Sender: " + item.getMobile());
                                dmtItem.setAmount("₹ " + item.getAmount());
                                dmtItem.setNumber("A/C: " + item.getNumber());
                                // The charge is copied without a label, unlike the fields around
                                // it.
                                dmtItem.setCharge(item.getCharge());
                                dmtItem.setProduct("Product: " + item.getProduct());
                                dmtItem.setOption2("Name: " + item.getOption2());
                                dmtItem.setOption3("Bank: " + item.getOption3());
                                dmtItem.setStatus("The transaction is " + item.getStatus());
                                dmtItem.setVia("Via: " + item.getVia());
                                dmtItem.setThrough("Through: "+item.getThrough());
                                // created_at stays unlabelled because the comparator below parses
                                // it.
                                dmtItem.setCreated_at(item.getCreated_at());
                                dmtItem.setRefno("Bank Ref Id: "+item.getRefno());
                                dataList.add(dmtItem);
                            }
                        }

                        // On an empty result the adapter is cleared, so nothing the previous
                        // fetch showed stays.
                        if (dataList.isEmpty()) {
                            adapter.clear();
                            Toast.makeText(PayoutReports.this, "No transactions found for the selected date range", Toast.LENGTH_SHORT).show();
                        } else {
                            // Sort the data list by creation date
                            Collections.sort(dataList, new Comparator<DMTItem>() {
                                @Override
                                public int compare(DMTItem o1, DMTItem o2) {
                                    try {
                                        return dateFormat.parse(o1.getCreated_at()).compareTo(dateFormat.parse(o2.getCreated_at()));
                                    } catch (ParseException e) {
                                        e.printStackTrace();
                                        return 0;
                                    }
                                }
                            });

                            adapter.clear();
                            adapter.addAll(dataList);
                            adapter.notifyDataSetChanged();
                        }
                    } else {
                        Log.e(TAG, "Response body is null");
                    }
                } else {
                    Log.e(TAG, "Failed to fetch DMT report: " + response.message());
                    // On an HTTP error the list is left as it was and only a log line and a toast
                    // report it.
                    Toast.makeText(PayoutReports.this, "Failed to fetch DMT report", Toast.LENGTH_SHORT).show();
                }
            }
            @Override
            public void onFailure(Call<DMTResponse> call, Throwable t) {
                // A network or conversion failure is handled the same way: the list is unchanged.
                Log.e(TAG, "Failed to fetch DMT report: " + t.getMessage());
                Toast.makeText(PayoutReports.this, "Failed to fetch DMT report", Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Returns whether dateStr's day lies between the start and end days, with both ends included.
     */
    private boolean isWithinDateRange(String dateStr, String startDate, String endDate) {
        try {
            // With both fields blank every item passes, even one whose created_at would not parse.
            if (startDate.isEmpty() && endDate.isEmpty()) {
                // If both start and end dates are empty, return true (no date filter)
                return true;
            }

            // If start date or end date is empty, set them to default values
            if (startDate.isEmpty()) {
                startDate = "0000-01-01"; // Earliest possible date
            }
            if (endDate.isEmpty()) {
                endDate = "9999-12-31"; // Latest possible date
            }

            // This local format shadows the field of the same name.
            SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
            long date = dateFormat.parse(dateStr).getTime();
            long start = dateFormat.parse(startDate).getTime();
            long end = dateFormat.parse(endDate).getTime();
            return date >= start && date <= end;
        } catch (ParseException e) {
            e.printStackTrace();
            // If any of the three strings fails to parse, including the item's own created_at, the
            // item is left out.
            return false;
        }
    }

    /**
     * A new dialog is built each time the search field is tapped. Its list stays empty until the
     * agent request returns.
     */
    private void showSearchDialog() {
        // Inflate the custom dialog layout
        View dialogView = getLayoutInflater().inflate(R.layout.dialog_search, null);

        // Build the custom dialog
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setView(dialogView);
        AlertDialog dialog = builder.create();

        // Initialize the SearchView and ListView
        SearchView searchView = dialogView.findViewById(R.id.dialogSearchView);
        ListView listView = dialogView.findViewById(R.id.searchListView);

        // Set up the adapter for the ListView
        ArrayAdapter<String> adapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, new ArrayList<>());
        listView.setAdapter(adapter);

        // Fetch and update search results
        fetchAndUpdateSearchResults(adapter);

        // Set up the SearchView listener
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                // ArrayAdapter's filter keeps entries whose lowercased text, or any
                // space-separated word in it, starts with the lowercased query.
                adapter.getFilter().filter(query);
                return true;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                // Filtering runs on every keystroke, not just on submit.
                adapter.getFilter().filter(newText);
                return true;
            }
        });

        // Set up the ListView item click listener
        listView.setOnItemClickListener((parent, view, position, id) -> {
            // While a filter is active, getItem returns from the filtered rows, so position
            // matches what the user tapped.
            String selectedItem = adapter.getItem(position);
            if (selectedItem != null) {
                String authHeader = sessionManager.getAppToken();
                EditText searchEditText = findViewById(R.id.Search);
                // The search field shows the full formatted entry, including its role and mobile
                // lines.
                searchEditText.setText(selectedItem);

                // Extract user ID from the selected item
                selectedUserId = extractUserIdFromSelectedItem(selectedItem);

                // Fetch DMT report using the selected user ID
                fetchDMTReport(authHeader, selectedUserId, "payout");
                // The fetch is only started here. Its result fills the activity's list after the
                // dialog has closed.
                dialog.dismiss();
            }
        });

        // Show the dialog
        dialog.show();
    }

    /**
     * Always queries users under the logged-in user's ID rather than selectedUserId, so the list
     * is the same whatever was picked before.
     */
    private void fetchAndUpdateSearchResults(ArrayAdapter<String> adapter) {
        String authHeader = sessionManager.getAppToken();
        AuthService authService = ApiClient.getRetrofitInstance().create(AuthService.class);
        Call<AgentResponse> call = authService.getUserData(authHeader, String.valueOf(sessionManager.getUserData().getId()));
        call.enqueue(new Callback<AgentResponse>() {
            @Override
            public void onResponse(Call<AgentResponse> call, Response<AgentResponse> response) {
                if (response.isSuccessful() && response.body() != null) {
                    List<String> resultList = new ArrayList<>();
                    for (User user : response.body().getUsers()) {
                        // Format each entry as "Name (ID)" followed by role and mobile lines
                        String formattedItem = String.format(Locale.getDefault(), "%s (%s)\nRole: %s\nMobile: %s",
                                user.getName(), user.getId(), user.getRole().getName(), user.getMobile());
                        resultList.add(formattedItem);
                    }
                    // Replaces any earlier results, so reopening the dialog never shows
                    // duplicates.
                    adapter.clear();
                    adapter.addAll(resultList);
                    adapter.notifyDataSetChanged();
                } else {
                    Log.e(TAG, "Failed to fetch search results: " + response.message());
                    Toast.makeText(PayoutReports.this, "Failed to fetch search results", Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(Call<AgentResponse> call, Throwable t) {
                Log.e(TAG, "Failed to fetch search results: " + t.getMessage());
                Toast.makeText(PayoutReports.this, "Failed to fetch search results", Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Returns the text between the last '(' and the last ')', e.g. "Name (42)\nRole: ..." gives
     * "42". It returns null when either bracket is missing. A last ')' before the last '(' makes
     * substring throw.
     */
    private String extractUserIdFromSelectedItem(String selectedItem) {
        // The user ID is the text between the last "(" and the last ")" in the selected item
        if (selectedItem.contains("(") && selectedItem.contains(")")) {
            int startIndex = selectedItem.lastIndexOf('(') + 1;
            int endIndex = selectedItem.lastIndexOf(')');
            return selectedItem.substring(startIndex, endIndex);
        }
        return null;
    }
}
