/*
 * Shows a date-filtered, date-sorted list of refunded transfer records for the logged-in user or
 * for an agent picked from a search dialog. onCreate puts today's date in both date fields and
 * wires the date pickers, the submit button, the optional search box and row taps. It then calls
 * fetchDMTReport once for the session user. fetchDMTReport asks the server for every "refunded"
 * record of selectedUserId and keeps those whose created_at day falls inside the two fields'
 * range. It adds display labels to each kept record and loads the result into the shared adapter.
 * The search dialog loads agent strings through fetchAndUpdateSearchResults; picking one parses
 * the id back out, stores it in selectedUserId and fetches again.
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

public class AllRefunded extends AppCompatActivity {

    private static final String TAG = AllRefunded.class.getSimpleName();
    private EditText startDateEditText;
    private EditText endDateEditText;
    private Button submitButton;
    /**
     * Shared by both pickers. Each pick overwrites it, so the next picker, for either field, opens
     * at the last date chosen.
     */
    private Calendar calendar;
    /**
     * Day-only pattern used to write both date fields and, in the sort comparator, to parse
     * created_at values. parse(String) reads only the leading date part of the text and ignores
     * the rest.
     */
    private SimpleDateFormat dateFormat;
    LoginResponse.UserData userData;
    /**
     * Starts as the session user's id, set near the end of onCreate. The submit lambda reads this
     * field at click time, so a later agent pick from the search dialog changes whose records are
     * fetched.
     */
    private String selectedUserId; // Variable to store the selected user ID
    SessionManager sessionManager;

    private ListView listView;
    /**
     * Holds the rows on screen; fetchDMTReport replaces its contents whenever a non-empty filtered
     * list arrives.
     */
    private DMTAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_all_refunded);

        sessionManager = new SessionManager(this);
        // Read once; its id becomes the initial selectedUserId.
        userData = sessionManager.getUserData();

        listView = findViewById(R.id.listView);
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
        startDateEditText = findViewById(R.id.startDateEditText);
        endDateEditText = findViewById(R.id.endDateEditText);
        submitButton = findViewById(R.id.submitButton);

        calendar = Calendar.getInstance();
        dateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());

        // Set the current date as default
        String currentDate = dateFormat.format(calendar.getTime());
        startDateEditText.setText(currentDate);
        endDateEditText.setText(currentDate);

        // Read once and captured by the submit lambda and the initial fetch; the search dialog
        // reads the token again each time it needs it.
        String authHeader = sessionManager.getAppToken();

        // Open date picker dialog when start date field is clicked
        startDateEditText.setOnClickListener(v -> showDatePickerDialog(startDateEditText));

        // Open date picker dialog when end date field is clicked
        endDateEditText.setOnClickListener(v -> showDatePickerDialog(endDateEditText));

        // Submit button action
        submitButton.setOnClickListener(v -> {
            // Fetch and filter the data based on the selected dates
            fetchDMTReport(authHeader, selectedUserId, "refunded");
        });

        LinearLayout searchLayout = findViewById(R.id.AgentSearch);

        // The agent search box appears only when the launching intent sets this extra to true;
        // otherwise the screen lists only the session user's records.
        boolean showSearchView = getIntent().getBooleanExtra("show_search_view", false);
        searchLayout.setVisibility(showSearchView ? View.VISIBLE : View.GONE);

        EditText searchEditText = findViewById(R.id.Search);


        // A click, not typing, opens the dialog; choosing an agent there writes that agent's
        // string back into this field.
        searchEditText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showSearchDialog();
            }
        });
        
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Retrieve DMTItem object from the adapter using the position
                DMTItem selectedItem = adapter.getItem(position);
                if (selectedItem != null) {
                    // Start DmtRec activity with the transaction details as extras
                    Intent intent = new Intent(AllRefunded.this, DmtRec.class);
                    // The values passed on are the labelled strings built in fetchDMTReport, such
                    // as "Transaction Id# …" rather than the bare id. created_at is the exception
                    // and stays unlabelled.
                    intent.putExtra("transaction_id", selectedItem.getTxnid());
                    intent.putExtra("sender", selectedItem.getMobile());
                    intent.putExtra("amount", selectedItem.getAmount());
                    intent.putExtra("account", selectedItem.getNumber());
                    intent.putExtra("name", selectedItem.getOption2());
                    intent.putExtra("bank", selectedItem.getOption3());
                    intent.putExtra("product", selectedItem.getProduct());
                    intent.putExtra("status", selectedItem.getStatus());
                    intent.putExtra("created_at", selectedItem.getCreated_at());
                    intent.putExtra("refno", selectedItem.getRefno());
                    intent.putExtra("via", selectedItem.getVia());
                    startActivity(intent);
                }
            }
        });

        // This runs after the listeners are set. Both date fields still hold today, so the first
        // list shows only records whose created_at falls on today.
        selectedUserId = String.valueOf(userData.getId());
        fetchDMTReport(authHeader, selectedUserId, "refunded");
    }

    private void showDatePickerDialog(EditText editText) {
        // The dialog reports a 0-based month, which is also what Calendar.set expects, so no
        // adjustment is needed.
        DatePickerDialog datePickerDialog = new DatePickerDialog(this, (view, year, month, dayOfMonth) -> {
            calendar.set(year, month, dayOfMonth);
            editText.setText(dateFormat.format(calendar.getTime()));
        }, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
        datePickerDialog.show();
    }

    /**
     * Only the token, user id and type go to the server, not the dates. The server returns every
     * record of that type for the user, and the date range is applied here on the client.
     */
    private void fetchDMTReport(String authHeader, String userId, String type) {
        // The dates are read when the request is built, so editing the fields while a request is
        // in flight does not change how that response is filtered.
        String startDate = startDateEditText.getText().toString();
        String endDate = endDateEditText.getText().toString();

        AuthService authService = ApiClient.getRetrofitInstance().create(AuthService.class);
        Call<DMTResponse> call = authService.getStatement(authHeader, userId, type);

        // The call runs asynchronously. Retrofit on Android delivers these callbacks on the main
        // thread, so they can update the adapter and show toasts directly.
        call.enqueue(new Callback<DMTResponse>() {
            @Override
            public void onResponse(Call<DMTResponse> call, Response<DMTResponse> response) {
                if (response.isSuccessful()) {
                    DMTResponse dmtResponse = response.body();
                    if (dmtResponse != null && dmtResponse.getData() != null) {
                        List<DMTItem> dataList = new ArrayList<>();
                        for (DMTItem item : dmtResponse.getData()) {
                            // Filter the data based on the selected date range
                            if (isWithinDateRange(item.getCreated_at(), startDate, endDate)) {
                                // Builds a new item instead of changing the received one. The
                                // labels added here are what the row shows and what the row-tap
                                // handler forwards to DmtRec.
                                DMTItem dmtItem = new DMTItem();
                                dmtItem.setTxnid( "Transaction Id# " + item.getTxnid());
                                dmtItem.setMobile(  "Sender: " + item.getMobile());
                                dmtItem.setAmount("₹ " + item.getAmount());
                                dmtItem.setVia("Via: " + item.getVia());
                                dmtItem.setNumber("A/C: " +item.getNumber());
                                // The charge is copied over without a label.
                                dmtItem.setCharge(item.getCharge());
                                dmtItem.setProduct("Product: " + item.getProduct());
                                dmtItem.setOption2("Name: " + item.getOption2());
                                dmtItem.setOption3("Bank: " + item.getOption3());
                                dmtItem.setStatus("The transaction is " + item.getStatus());
                                // Kept raw because the comparator below and isWithinDateRange both
                                // parse it with yyyy-MM-dd; a text prefix would make every parse
                                // fail.
                                dmtItem.setCreated_at(item.getCreated_at());
                                dmtItem.setRefno("Bank Ref Id: " + item.getRefno());
                                dataList.add(dmtItem);
                            }
                        }
                        // Check if the dataList is empty after filtering
                        if (dataList.isEmpty()) {
                            // Rows from the previous query are cleared, so none stay visible.
                            adapter.clear();
                            Toast.makeText(AllRefunded.this, "No transactions found for the selected date range", Toast.LENGTH_SHORT).show();
                        } else {
                            // Sort the dataList based on the created_at timestamp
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
                            // Update adapter with the filtered data
                            adapter.clear();
                            adapter.addAll(dataList);
                            adapter.notifyDataSetChanged();
                        }
                    } else {
                        // In this branch the rows from the previous query stay on screen and only
                        // a log line is written.
                        Log.e(TAG, "Response body is null");
                    }
                } else {
                    Log.e(TAG, "Failed to fetch DMT report: " + response.message());
                    Toast.makeText(AllRefunded.this, "Failed to fetch DMT report", Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(Call<DMTResponse> call, Throwable t) {
                Log.e(TAG, "Failed to fetch DMT report: " + t.getMessage());
                Toast.makeText(AllRefunded.this, "Failed to fetch DMT report", Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Inclusive at both ends and checked to the day: all three strings parse to the start of their
     * day. With start and end both set to today, a record whose created_at begins with today's
     * date gives date == start == end and passes. A ParseException returns false, which drops that
     * record.
     */
    private boolean isWithinDateRange(String dateStr, String startDate, String endDate) {
        try {
            // If both startDate and endDate are empty, return true to include all dates
            if (startDate.isEmpty() && endDate.isEmpty()) {
                return true;
            }

            // If startDate is empty, set it to the minimum possible date
            if (startDate.isEmpty()) {
                startDate = "0000-01-01";
            }

            // If endDate is empty, set it to the maximum possible date
            if (endDate.isEmpty()) {
                endDate = "9999-12-31";
            }

            // A new local format is built on each call and shadows the activity field; it uses the
            // same pattern.
            SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
            long date = dateFormat.parse(dateStr).getTime();
            long start = dateFormat.parse(startDate).getTime();
            long end = dateFormat.parse(endDate).getTime();
            // Check if the date is within the specified range
            return date >= start && date <= end;
        } catch (ParseException e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Builds a modal agent picker. Its local adapter and listView shadow the activity fields, so
     * filtering here never touches the report list.
     */
    private void showSearchDialog() {
        // Inflate the custom layout for the dialog
        View dialogView = getLayoutInflater().inflate(R.layout.dialog_search, null);

        // Create AlertDialog with the custom layout
        final AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setView(dialogView);
        final AlertDialog dialog = builder.create();

        // Set up the SearchView and ListView
        SearchView searchView = dialogView.findViewById(R.id.dialogSearchView);
        ListView listView = dialogView.findViewById(R.id.searchListView);

        // Set up the adapter for the ListView
        ArrayAdapter<String> adapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, new ArrayList<>());
        listView.setAdapter(adapter);

        // Fetch initial search results
        fetchAndUpdateSearchResults(adapter);

        // Set the listener for the SearchView
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                // Handle search query
                adapter.getFilter().filter(query);
                return true;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                // Filter the ListView based on the new search query text
                adapter.getFilter().filter(newText);
                return true;
            }
        });

        // Set up item click listener for the ListView
        listView.setOnItemClickListener((parent, view, position, id) -> {
            // While a filter is active, the position refers to the filtered list, and getItem
            // returns the string shown at that position.
            String selectedItem = adapter.getItem(position);
            if (selectedItem != null) {
                // Get the authentication token
                String authHeader = sessionManager.getAppToken();
                // Writes the chosen agent string into the activity's search field. It then
                // switches selectedUserId, so later presses of the submit button keep using this
                // agent.
                EditText searchEditText = findViewById(R.id.Search);
                searchEditText.setText(selectedItem);
                selectedUserId = extractUserIdFromSelectedItem(selectedItem);
                // The new fetch uses whatever dates the two fields hold at that moment.
                fetchDMTReport(authHeader, selectedUserId, "refunded");
                dialog.dismiss();
            }
        });

        // Show the dialog
        dialog.show();
    }


    /**
     * Lists the users returned for the session user's id as multi-line strings holding name with
     * id, role and mobile, and replaces the dialog adapter's contents with them. On an error
     * response or a failed call it only logs and shows a toast, so the list stays as it was.
     */
    private void fetchAndUpdateSearchResults(ArrayAdapter<String> adapter) {
        // Get the authentication token
        String authHeader = sessionManager.getAppToken();

        AuthService authService = ApiClient.getRetrofitInstance().create(AuthService.class);
        Call<AgentResponse> call = authService.getUserData(authHeader, String.valueOf(sessionManager.getUserData().getId()));

        call.enqueue(new Callback<AgentResponse>() {
            @Override
            public void onResponse(Call<AgentResponse> call, Response<AgentResponse> response) {
                if (response.isSuccessful() && response.body() != null) {
                    // Extract the search results from the response
                    List<String> resultList = new ArrayList<>();
                    for (User user : response.body().getUsers()) {
                        // The id sits inside the last pair of parentheses, and
                        // extractUserIdFromSelectedItem depends on that.
                        String formattedItem = String.format(Locale.getDefault(), "%s (%s)\nRole: %s\nMobile: %s",
                                user.getName(), user.getId(), user.getRole().getName(), user.getMobile());
                        resultList.add(formattedItem);
                    }

                    // Update the adapter with the new results
                    adapter.clear();
                    adapter.addAll(resultList);
                    adapter.notifyDataSetChanged();
                } else {
                    Log.e(TAG, "Failed to fetch search results: " + response.message());
                    Toast.makeText(AllRefunded.this, "Failed to fetch search results", Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(Call<AgentResponse> call, Throwable t) {
                Log.e(TAG, "Failed to fetch search results: " + t.getMessage());
                Toast.makeText(AllRefunded.this, "Failed to fetch search results", Toast.LENGTH_SHORT).show();
            }
        });
    }



    /**
     * Returns null when either parenthesis is missing; the caller then passes that null on as the
     * user id for the report request.
     */
    private String extractUserIdFromSelectedItem(String selectedItem) {
        // Extract the user ID from the selected item string
        if (selectedItem.contains("(") && selectedItem.contains(")")) {
            // This takes the text between the last '(' and the last ')'. For "Name (42)\nRole:
            // …" the result is "42".
            int startIndex = selectedItem.lastIndexOf('(') + 1;
            int endIndex = selectedItem.lastIndexOf(')');
            return selectedItem.substring(startIndex, endIndex);
        }
        return null;
    }

}
