/*
 * Shows fund request transactions for a date range, either for the logged-in user or for an agent
 * picked from a search dialog. onCreate wires the views and fills both date fields with today's
 * date. It then runs fetchDMTReport for the logged-in user's id. The submit button reruns the
 * fetch with the field selectedUserId, which a pick in the search dialog replaces. fetchDMTReport
 * asks the server for the "fund request" statement, keeps rows whose created_at passes
 * isWithinDateRange, labels each field, sorts by date and loads the list. Tapping a row opens
 * DmtRec with that row's labelled values as extras.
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

public class FundRequestReport extends AppCompatActivity {

    private static final String TAG = FundRequestReport.class.getSimpleName();
    private ListView listView;
    /**
     * Starts empty; fetchDMTReport clears and refills it, and the row click listener reads its
     * items back to build the DmtRec extras.
     */
    private DMTAdapter adapter;
    private EditText startDateEditText, endDateEditText;
    private Button submitButton;
    /**
     * Set to the logged-in user's id in onCreate and replaced by a search pick; it becomes null
     * when extractUserIdFromSelectedItem finds no parentheses, and the next fetch then sends a
     * null id.
     */
    private String selectedUserId;

    /**
     * Shared by both date pickers, and each pick moves it, so the next picker opens on the last
     * chosen date rather than on today.
     */
    private Calendar calendar;
    /**
     * Writes the date fields and parses created_at in the sort comparator, using the same pattern
     * that isWithinDateRange parses the field text with.
     */
    private SimpleDateFormat dateFormat;

    LoginResponse.UserData userData;
    SessionManager sessionManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fund_request_report);

        sessionManager = new SessionManager(this);
        userData = sessionManager.getUserData();

        listView = findViewById(R.id.listView);
        adapter = new DMTAdapter(this, new ArrayList<>());
        listView.setAdapter(adapter);

        // Set up the Toolbar
        Toolbar toolbar = findViewById(R.id.toolbarfund);
        setSupportActionBar(toolbar);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed(); // Handle the back button press
            }
        });

        LinearLayout AgentSearchp = findViewById(R.id.AgentSearchp);
        // The agent search row appears only when the starting intent sets show_search_view to
        // true; a missing extra hides it.
        boolean showSearchView = getIntent().getBooleanExtra("show_search_view", false);
        AgentSearchp.setVisibility(showSearchView ? View.VISIBLE : View.GONE);

        EditText Search = findViewById(R.id.Search);
        Search.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showSearchDialog();
            }
        });

        startDateEditText = findViewById(R.id.startDateEditText);
        endDateEditText = findViewById(R.id.endDateEditText);
        submitButton = findViewById(R.id.submitButton);

        calendar = Calendar.getInstance();
        dateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());

        // Set current date to startDateEditText and endDateEditText by default
        String currentDate = dateFormat.format(calendar.getTime());
        startDateEditText.setText(currentDate);
        endDateEditText.setText(currentDate);

        // Read once here and captured by the submit lambda, so the submit button keeps using this
        // token.
        String authHeader = sessionManager.getAppToken();

        startDateEditText.setOnClickListener(v -> showDatePickerDialog(startDateEditText));
        endDateEditText.setOnClickListener(v -> showDatePickerDialog(endDateEditText));

        // The lambda reads the selectedUserId field and the date fields when it is clicked, so
        // submit uses the last picked agent and the current dates.
        submitButton.setOnClickListener(v -> fetchDMTReport(authHeader, selectedUserId, "fund request"));

        // Fetch DMT report data with today's date range
        selectedUserId = String.valueOf(userData.getId()); // Use the logged-in user's ID
        fetchDMTReport(authHeader, selectedUserId, "fund request");

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Retrieve the selected item from the ListView
                DMTItem selectedItem = adapter.getItem(position);

                // Check if the item is not null
                if (selectedItem != null) {
                    // Create an Intent to start DmtRec
                    Intent intent = new Intent(FundRequestReport.this, DmtRec.class);

                    // Pass data to DmtRec using Intent extras
                    intent.putExtra("transaction_id", selectedItem.getTxnid());
                    // The adapter's items were relabelled in fetchDMTReport, so each extra carries
                    // its display prefix; for example, sender is "Sender: " followed by the mobile
                    // number, not the bare number.
                    intent.putExtra("sender", selectedItem.getMobile());
                    intent.putExtra("amount", selectedItem.getAmount());
                    intent.putExtra("account", selectedItem.getNumber());
                    intent.putExtra("name", selectedItem.getOption2());
                    intent.putExtra("via", selectedItem.getVia());
                    intent.putExtra("product", selectedItem.getProduct());
                    intent.putExtra("bank", selectedItem.getOption3());
                    intent.putExtra("status", selectedItem.getStatus());
                    intent.putExtra("created_at", selectedItem.getCreated_at());
                    intent.putExtra("refno", selectedItem.getRefno());

                    // Start the DmtRec activity
                    startActivity(intent);
                }
            }
        });
    }

    /**
     * Opens on the date held in calendar, and on a pick writes the formatted date into the given
     * field. It does not refetch, so the new range takes effect only when submit is pressed.
     */
    private void showDatePickerDialog(final EditText editText) {
        DatePickerDialog datePickerDialog = new DatePickerDialog(this,
                (view, year, month, dayOfMonth) -> {
                    // DatePickerDialog and Calendar both count months from zero, so month is
                    // passed through unchanged.
                    calendar.set(year, month, dayOfMonth);
                    editText.setText(dateFormat.format(calendar.getTime()));
                },
                calendar.get(Calendar.YEAR),
                calendar.get(Calendar.MONTH),
                calendar.get(Calendar.DAY_OF_MONTH));

        datePickerDialog.show();
    }
    /**
     * Both dates are read before the call is enqueued, so later edits don't affect this request.
     * The server receives only the token, user id and type, and the date range is applied on the
     * device by isWithinDateRange.
     */
    private void fetchDMTReport(String authHeader, String userId,String type) {
        String startDate = startDateEditText.getText().toString();
        String endDate = endDateEditText.getText().toString();

        AuthService authService = ApiClient.getRetrofitInstance().create(AuthService.class);
        Call<DMTResponse> call = authService.getStatement(authHeader, userId, type);
        call.enqueue(new Callback<DMTResponse>() {
            @Override
            public void onResponse(Call<DMTResponse> call, Response<DMTResponse> response) {
                if (response.isSuccessful()) {
                    DMTResponse dmtResponse = response.body();
                    // A null body or null data only logs; the list keeps its old rows and no toast
                    // is shown.
                    if (dmtResponse != null && dmtResponse.getData() != null) {
                        List<DMTItem> dataList = new ArrayList<>();
                        for (DMTItem item : dmtResponse.getData()) {
                            // Rows outside the range, or whose created_at or bounds fail to parse,
                            // are dropped here.
                            if (isWithinDateRange(item.getCreated_at(), startDate, endDate)) {
                                DMTItem dmtItem = new DMTItem();
                                dmtItem.setTxnid("Transaction Id# " + item.getTxnid());
                                dmtItem.setMobile("Sender: " + item.getMobile());
                                dmtItem.setAmount("₹ " + item.getAmount());
                                dmtItem.setNumber("A/C: " + item.getNumber());
                                dmtItem.setProduct("Product: " + item.getProduct());
                                // Charge is the only value copied without a label.
                                dmtItem.setCharge(item.getCharge());
                                dmtItem.setVia("Via: " + item.getVia());
                                dmtItem.setOption2("Name: " + item.getOption2());
                                dmtItem.setOption3("Bank: " + item.getOption3());
                                dmtItem.setStatus("The transaction is " + item.getStatus());
                                // Left unlabelled because the comparator below parses it with
                                // dateFormat; a prefix would make every parse fail.
                                dmtItem.setCreated_at(item.getCreated_at());
                                dmtItem.setRefno("Bank Ref Id: " + item.getRefno());

                                dataList.add(dmtItem);
                            }
                        }

                        // An empty result clears the previous results and shows a toast.
                        if (dataList.isEmpty()) {
                            adapter.clear();
                            Toast.makeText(FundRequestReport.this, "No transactions found for the selected date range", Toast.LENGTH_SHORT).show();
                        } else {
                            // Sort the list based on date
                            Collections.sort(dataList, new Comparator<DMTItem>() {
                                @Override
                                public int compare(DMTItem o1, DMTItem o2) {
                                    try {
                                        return dateFormat.parse(o1.getCreated_at()).compareTo(dateFormat.parse(o2.getCreated_at()));
                                    } catch (ParseException e) {
                                        e.printStackTrace();
                                        // A parse failure treats the pair as equal. Such rows can
                                        // only get here when both date fields are empty, since
                                        // isWithinDateRange then returns true without parsing
                                        // created_at.
                                        return 0;
                                    }
                                }
                            });

                            adapter.clear();  // Clear the previous data
                            adapter.addAll(dataList);  // Add the new data
                            adapter.notifyDataSetChanged();  // Notify the adapter of data changes
                        }
                    } else {
                        Log.e(TAG, "Response body is null");
                    }
                } else {
                    // A non-successful HTTP status logs the message, shows a toast and leaves the
                    // list unchanged.
                    Log.e(TAG, "Failed to fetch DMT report: " + response.message());
                    Toast.makeText(FundRequestReport.this, "Failed to fetch DMT report", Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(Call<DMTResponse> call, Throwable t) {
                Log.e(TAG, "Failed to fetch DMT report: " + t.getMessage());
                Toast.makeText(FundRequestReport.this, "Failed to fetch DMT report", Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Both bounds are inclusive. A created_at on the same day as both bounds parses to that day's
     * start, which equals start and end, so the row is kept.
     */
    private boolean isWithinDateRange(String dateStr, String startDate, String endDate) {
        try {
            if (startDate.isEmpty() && endDate.isEmpty()) {
                return true; // No date range provided, include all items
            }

            // When only one bound is blank it is widened to an extreme date; when both are blank
            // the check at 224 passes every row without parsing it.
            if (startDate.isEmpty()) {
                startDate = "0000-01-01"; // Set a very early date as the start date
            }

            if (endDate.isEmpty()) {
                endDate = "9999-12-31"; // Set a very late date as the end date
            }

            // A local formatter is used here, separate from the field dateFormat.
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
            long date = sdf.parse(dateStr).getTime();
            long start = sdf.parse(startDate).getTime();
            long end = sdf.parse(endDate).getTime();

            return date >= start && date <= end;
        } catch (ParseException e) {
            e.printStackTrace();
            // Any unparsable string excludes the row, so a malformed bound excludes every row and
            // the caller shows the no-transactions toast.
            return false;
        }
    }

    /**
     * Builds the agent search dialog and loads its list asynchronously. Typing filters the list. A
     * pick writes the agent's text into the Search field, sets selectedUserId, refetches the
     * report for the current dates and closes the dialog.
     */
    private void showSearchDialog() {
        // Inflate the custom layout
        View dialogView = getLayoutInflater().inflate(R.layout.dialog_search, null);

        // Create the dialog
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setView(dialogView);

        AlertDialog dialog = builder.create();

        // Initialize SearchView and ListView
        SearchView searchView = dialogView.findViewById(R.id.dialogSearchView);
        ListView listView = dialogView.findViewById(R.id.searchListView);

        // Create and set up the ArrayAdapter for the ListView
        ArrayAdapter<String> adapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, new ArrayList<>());
        listView.setAdapter(adapter);

        // Fetch and update search results in the ListView
        fetchAndUpdateSearchResults(adapter);

        // Set up the SearchView listener
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                // Filter the results based on the query
                adapter.getFilter().filter(query);
                // Returning true marks the query event as handled.
                return true;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                // Filter the results dynamically as the user types
                adapter.getFilter().filter(newText);
                return true;
            }
        });

        // Handle item click
        listView.setOnItemClickListener((parent, view, position, id) -> {
            String selectedItem = adapter.getItem(position);
            if (selectedItem != null) {
                // Process the selected item
                String authHeader = sessionManager.getAppToken();
                EditText Search = findViewById(R.id.Search);
                Search.setText(selectedItem); // Set selected item to EditText
                // Extraction depends on the "Name (id)" format built in
                // fetchAndUpdateSearchResults.
                selectedUserId = extractUserIdFromSelectedItem(selectedItem);
                fetchDMTReport(authHeader, selectedUserId, "fund request");

                dialog.dismiss();
            }
        });

        dialog.show();
    }

    /**
     * Requests the users for the logged-in user's id, not selectedUserId. Each user becomes one
     * multi-line string, and the dialog's click handler later reads the id back out of it.
     */
    private void fetchAndUpdateSearchResults(ArrayAdapter<String> adapter) {
        String authHeader = sessionManager.getAppToken(); // Retrieve the auth header from SessionManager
        AuthService authService = ApiClient.getRetrofitInstance().create(AuthService.class);

        // Call the getUserData method to fetch the AgentResponse
        Call<AgentResponse> call = authService.getUserData(authHeader, String.valueOf(sessionManager.getUserData().getId()));
        call.enqueue(new Callback<AgentResponse>() {
            @Override
            public void onResponse(Call<AgentResponse> call, Response<AgentResponse> response) {
                // The loop assumes getUsers and each user's role are non-null.
                if (response.isSuccessful() && response.body() != null) {
                    List<String> resultList = new ArrayList<>();
                    // Extract user data from AgentResponse
                    for (User user : response.body().getUsers()) {
                        // The id must stay in the last pair of parentheses, so a name containing
                        // "(" does not change what extraction returns.
                        String formattedItem = String.format(Locale.getDefault(),
                                "%s (%s)\nRole: %s\nMobile: %s",
                                user.getName(),
                                user.getId(),
                                user.getRole().getName(),
                                user.getMobile()
                        );
                        resultList.add(formattedItem);
                    }

                    // Update the ArrayAdapter with the fetched data
                    adapter.clear();
                    adapter.addAll(resultList);
                    adapter.notifyDataSetChanged();
                } else {
                    Log.e(TAG, "Failed to fetch search results: " + response.message());
                    Toast.makeText(FundRequestReport.this, "Failed to fetch search results", Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(Call<AgentResponse> call, Throwable t) {
                Log.e(TAG, "Failed to fetch search results: " + t.getMessage());
                Toast.makeText(FundRequestReport.this, "Failed to fetch search results", Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Returns the text between the last '(' and the last ')'. For "Shop (17)\nRole: x", start is
     * 6 and end is 8, giving "17". If the last ')' comes before the last '(', end is below start
     * and substring throws.
     */
    private String extractUserIdFromSelectedItem(String selectedItem) {
        // The format is "Name (ID)\nRole: ...\nMobile: ..."
        // Extract ID which is between the last pair of parentheses
        if (selectedItem.contains("(") && selectedItem.contains(")")) {
            // Because the last pair is used, parentheses inside the role name or mobile would be
            // read in place of the id.
            int start = selectedItem.lastIndexOf('(') + 1;
            int end = selectedItem.lastIndexOf(')');
            return selectedItem.substring(start, end);
        }
        return null; // Return null if the format is not as expected
    }

}
