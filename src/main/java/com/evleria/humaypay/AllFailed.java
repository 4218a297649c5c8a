/*
 * Shows one user's failed money-transfer transactions, fetched from the server and then narrowed
 * on the device to the range in the two date fields. onCreate wires the views, sets both dates to
 * today and loads the signed-in user's report. The submit button reloads with the current dates
 * and with whichever user selectedUserId holds. fetchDMTReport keeps only items dated within the
 * range, relabels them for display and sorts them oldest first into the adapter. The search dialog
 * lists linked agents and, on a pick, stores that agent's id in selectedUserId and reloads;
 * tapping a row opens DmtRec with that row's fields.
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
import java.util.Date;
import java.util.List;
import java.util.Locale;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class AllFailed extends AppCompatActivity {

    private static final String TAG = AllFailed.class.getSimpleName();
    LoginResponse.UserData userData;
    SessionManager sessionManager;
    private ListView listView;
    private EditText startDateEditText, endDateEditText;
    private Button submitButton;
    private DMTAdapter adapter;
    /**
     * Shared "yyyy-MM-dd" format that writes the date fields and parses created_at in the sort;
     * DateFormat.parse reads only the leading text it needs, so any time part after the date is
     * ignored.
     */
    private SimpleDateFormat dateFormat;
    /**
     * One calendar serves both date fields, so a date picked in either field becomes the date the
     * next picker opens at, whichever field that picker is for.
     */
    private Calendar calendar;
    /**
     * User whose report is loaded: the signed-in user's id from onCreate, replaced by an agent id
     * chosen in the search dialog.
     */
    private String selectedUserId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_all_failed);

        // The session supplies the signed-in user, whose id becomes the default selectedUserId,
        // and the token sent with every request.
        sessionManager = new SessionManager(this);
        userData = sessionManager.getUserData();

        listView = findViewById(R.id.listView);
        // Starts empty; each fetch fills it only when its response arrives.
        adapter = new DMTAdapter(this, new ArrayList<>());
        listView.setAdapter(adapter);
        Toolbar toolbar = findViewById(R.id.toolbars);
        setSupportActionBar(toolbar);

        // Handle the navigation click (back button)
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed(); // Calls back to the previous activity
            }
        });

        startDateEditText = findViewById(R.id.startDateEditText);
        endDateEditText = findViewById(R.id.endDateEditText);
        submitButton = findViewById(R.id.submitButton);

        calendar = Calendar.getInstance();
        dateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());

        // Both fields start at today, so the first load shows only today's failed transactions.
        String currentDate = dateFormat.format(calendar.getTime());
        startDateEditText.setText(currentDate);
        endDateEditText.setText(currentDate);

        // Read once here; the submit listener reuses this same value on every later click.
        String authHeader = sessionManager.getAppToken();

        startDateEditText.setOnClickListener(v -> showDatePickerDialog(startDateEditText));
        endDateEditText.setOnClickListener(v -> showDatePickerDialog(endDateEditText));
        // The lambda reads selectedUserId when clicked, not now, so it picks up an agent chosen
        // later; the dates are likewise read inside fetchDMTReport at click time.
        submitButton.setOnClickListener(v -> fetchDMTReport(authHeader, selectedUserId, "failed"));
// Find the AgentSearch layout
        LinearLayout searchLayout = findViewById(R.id.AgentSearch);

// Get the show_search_view flag from the intent
        boolean showSearchView = getIntent().getBooleanExtra("show_search_view", false);

// Set the visibility of the AgentSearch LinearLayout based on the flag
        searchLayout.setVisibility(showSearchView ? View.VISIBLE : View.GONE);

// Find the search EditText
        EditText searchEditText = findViewById(R.id.Search);
        // Tapping the field opens the agent dialog, and the field later shows the picked entry's
        // text.
        searchEditText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Show the search dialog
                showSearchDialog();
            }
        });

// Set the item click listener for the ListView
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Get the selected transaction data
                DMTItem selectedItem = adapter.getItem(position);

                // Check if the selected item is not null
                if (selectedItem != null) {
                    // Create the Intent to start DmtRec activity
                    Intent intent = new Intent(AllFailed.this, DmtRec.class);

                    // Pass specific data to the next activity using intent extras
                    intent.putExtra("transaction_id", selectedItem.getTxnid());
                    // These extras carry the display strings built in fetchDMTReport, labels
                    // included, such as "Sender: " before the mobile; created_at is the only one
                    // passed unlabelled.
                    intent.putExtra("sender", selectedItem.getMobile());
                    intent.putExtra("amount", selectedItem.getAmount());
                    intent.putExtra("product", selectedItem.getProduct());
                    intent.putExtra("account", selectedItem.getNumber());
                    intent.putExtra("name", selectedItem.getOption2());  // Customer name
                    intent.putExtra("bank", selectedItem.getOption3());  // Bank name
                    intent.putExtra("status", selectedItem.getStatus());
                    intent.putExtra("created_at", selectedItem.getCreated_at());
                    intent.putExtra("refno", selectedItem.getRefno());
                    intent.putExtra("via", selectedItem.getVia());
                    // Start the DmtRec activity
                    startActivity(intent);
                }
            }
        });

        // Runs after the listeners are registered but before any click can be handled, so the
        // submit button first reloads the signed-in user.
        selectedUserId = String.valueOf(userData.getId());
        // First load uses the default dates, so it covers today only.
        fetchDMTReport(authHeader, selectedUserId, "failed");

    }

    private void showDatePickerDialog(final EditText dateEditText) {
        // The picker's month is zero-based and Calendar.set takes it as is, so the fifth month
        // arrives as 4 and is written back as "05".
        DatePickerDialog.OnDateSetListener dateSetListener = (view, year, month, dayOfMonth) -> {
            calendar.set(year, month, dayOfMonth);
            dateEditText.setText(dateFormat.format(calendar.getTime()));
        };

        // Open the DatePicker at the last selected date
        DatePickerDialog datePickerDialog = new DatePickerDialog(this, dateSetListener,
                calendar.get(Calendar.YEAR),
                calendar.get(Calendar.MONTH),
                calendar.get(Calendar.DAY_OF_MONTH));
        datePickerDialog.show();
    }

    /**
     * The request sends only token, user id and type, so the date range is applied here to what
     * the server returns. Results arrive later on the callback, which replaces the adapter
     * contents.
     */
    private void fetchDMTReport(String authHeader, String userId, String type) {
        String startDate = startDateEditText.getText().toString();
        String endDate = endDateEditText.getText().toString();

        AuthService authService = ApiClient.getRetrofitInstance().create(AuthService.class);
        Call<DMTResponse> call = authService.getStatement(authHeader, userId, type);

        call.enqueue(new Callback<DMTResponse>() {
            @Override
            public void onResponse(Call<DMTResponse> call, Response<DMTResponse> response) {
                // A non-2xx status shows a toast; a 2xx with no body or no data only logs, and the
                // rows already shown stay in place.
                if (response.isSuccessful()) {
                    DMTResponse dmtResponse = response.body();
                    if (dmtResponse != null && dmtResponse.getData() != null) {
                        List<DMTItem> dataList = new ArrayList<>();
                        // Items outside the range, or whose created_at cannot be parsed, are
                        // dropped, since isWithinDateRange returns false for both.
                        for (DMTItem item : dmtResponse.getData()) {
                            // Check if the transaction date is within the selected range
                            if (isWithinDateRange(item.getCreated_at(), startDate, endDate)) {
                                // A fresh item holds labelled copies for display, e.g. an amount
                                // of "500" becomes "₹ 500"; created_at stays unlabelled because
                                // the sort below parses it.
                                DMTItem dmtItem = new DMTItem();
                                dmtItem.setTxnid("Transaction Id# " + item.getTxnid());
                                dmtItem.setMobile("Sender: " + item.getMobile());
                                dmtItem.setAmount("₹ " + item.getAmount());
                                dmtItem.setVia("Via: " + item.getVia());
                                dmtItem.setProduct("Product: " + item.getProduct());
                                dmtItem.setNumber("A/C: " + item.getNumber());
                                dmtItem.setCharge(item.getCharge());
                                dmtItem.setOption2("Name: " + item.getOption2());
                                dmtItem.setOption3("Bank: " + item.getOption3());
                                dmtItem.setStatus("The transaction is " + item.getStatus());
                                dmtItem.setCreated_at(item.getCreated_at());
                                dmtItem.setRefno("Bank Ref Id: " + item.getRefno());

                                dataList.add(dmtItem);
                            }
                        }

                        // An empty result clears the list, so no earlier rows stay, and shows a
                        // toast.
                        if (dataList.isEmpty()) {
                            adapter.clear();
                            Toast.makeText(AllFailed.this, "No transactions found for the selected date range", Toast.LENGTH_SHORT).show();
                        } else {
                            // Sort the filtered dataList by date
                            Collections.sort(dataList, new Comparator<DMTItem>() {
                                @Override
                                public int compare(DMTItem o1, DMTItem o2) {
                                    // Only the calendar day is compared, so items from the same
                                    // day compare equal and, as Collections.sort is stable, keep
                                    // the server's order. A value that fails to parse also
                                    // compares equal instead of aborting the sort.
                                    try {
                                        Date date1 = dateFormat.parse(o1.getCreated_at());
                                        Date date2 = dateFormat.parse(o2.getCreated_at());
                                        return date1.compareTo(date2);
                                    } catch (ParseException e) {
                                        e.printStackTrace();
                                        return 0;
                                    }
                                }
                            });
                            // Clearing first makes the new rows replace the previous fetch's rows
                            // instead of being appended to them.
                            adapter.clear();
                            adapter.addAll(dataList);
                            adapter.notifyDataSetChanged();
                        }
                    } else {
                        Log.e(TAG, "Response body is null");
                    }
                } else {
                    Log.e(TAG, "Failed to fetch DMT report: " + response.message());
                    Toast.makeText(AllFailed.this, "Failed to fetch DMT report", Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(Call<DMTResponse> call, Throwable t) {
                // Network or conversion failures end here; the list keeps whatever it showed
                // before.
                Log.e(TAG, "Failed to fetch DMT report: " + t.getMessage());
                Toast.makeText(AllFailed.this, "Failed to fetch DMT report", Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Bounds are inclusive at day level: a transaction at 23:50 on the end day parses to that
     * day's midnight, equal to endDateTime, so it is kept.
     */
    private boolean isWithinDateRange(String dateStr, String startDate, String endDate) {
        try {
            // When only one bound is empty, it is replaced by an extreme date so that the other
            // bound still applies on its own.
            if (startDate.isEmpty() && endDate.isEmpty()) {
                return true; // No date range specified, so include all dates
            }

            if (startDate.isEmpty()) {
                startDate = "0000-01-01"; // Arbitrary start date for "no start date" case
            }
            if (endDate.isEmpty()) {
                endDate = "9999-12-31"; // Arbitrary end date for "no end date" case
            }

            // A local format is built on each call; a created_at that does not begin with a
            // yyyy-MM-dd date throws here.
            SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
            long transactionDate = dateFormat.parse(dateStr).getTime();
            long startDateTime = dateFormat.parse(startDate).getTime();
            long endDateTime = dateFormat.parse(endDate).getTime();

            return transactionDate >= startDateTime && transactionDate <= endDateTime;
        } catch (ParseException e) {
            // An unparsable date or bound excludes the item instead of failing the whole fetch.
            e.printStackTrace();
            return false;
        }
    }

    /**
     * The agent list is empty until fetchAndUpdateSearchResults gets its response, and the search
     * box filters whatever has loaded so far.
     */
    private void showSearchDialog() {
        // Inflate the search dialog layout
        View dialogView = getLayoutInflater().inflate(R.layout.dialog_search, null);
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setView(dialogView);
        AlertDialog dialog = builder.create();

        // Set up the search view and list view in the dialog
        SearchView searchView = dialogView.findViewById(R.id.dialogSearchView);
        ListView listView = dialogView.findViewById(R.id.searchListView);

        // This local adapter and list view shadow the activity's fields; they hold formatted agent
        // strings, not transactions.
        ArrayAdapter<String> adapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, new ArrayList<>());
        listView.setAdapter(adapter);

        fetchAndUpdateSearchResults(adapter);

        // Handle search query change
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                // Submitting and each keystroke both run ArrayAdapter's built-in filter over the
                // formatted agent text.
                adapter.getFilter().filter(query);
                return true;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                adapter.getFilter().filter(newText);
                return true;
            }
        });

        // Handle item click in the search results
        listView.setOnItemClickListener((parent, view, position, id) -> {
            // After filtering, getItem reads from the filtered entries, so the position matches
            // the row that was tapped.
            String selectedItem = adapter.getItem(position);
            if (selectedItem != null) {
                // Get the app token from the session
                String authHeader = sessionManager.getAppToken();

                // Show the selected item in the search field
                EditText searchEditText = findViewById(R.id.Search);
                // The search field receives the whole multi-line entry, not just the id.
                searchEditText.setText(selectedItem);

                // Extract the user ID from the selected item
                selectedUserId = extractUserIdFromSelectedItem(selectedItem);

                // Fetch statement data based on the selected user ID
                fetchDMTReport(authHeader, selectedUserId, "failed");

                // Dismiss the dialog
                dialog.dismiss();
            }
        });

        // Show the dialog
        dialog.show();
    }

    /**
     * Fills the dialog's adapter with one entry per user linked to the signed-in account; on
     * failure it shows a toast and leaves the list empty.
     */
    private void fetchAndUpdateSearchResults(ArrayAdapter<String> adapter) {
        String authHeader = sessionManager.getAppToken();

        // Fetch the users linked to the current account
        AuthService authService = ApiClient.getRetrofitInstance().create(AuthService.class);
        // Linked users are requested for the signed-in user's id, not for selectedUserId, so the
        // list is the same after an agent is picked.
        Call<AgentResponse> call = authService.getUserData(authHeader, String.valueOf(sessionManager.getUserData().getId()));

        call.enqueue(new Callback<AgentResponse>() {
            @Override
            public void onResponse(Call<AgentResponse> call, Response<AgentResponse> response) {
                if (response.isSuccessful() && response.body() != null) {
                    List<String> resultList = new ArrayList<>();

                    // Iterate through each user and format the details into a string
                    for (User user : response.body().getUsers()) {
                        // Each entry spans three lines, e.g. the name followed by " (17)", then
                        // the role line, then the mobile line; the bracketed id is what a later
                        // pick extracts.
                        String formattedItem = String.format(Locale.getDefault(),
                                "%s (%s)\nRole: %s\nMobile: %s",
                                user.getName(),
                                user.getId(),
                                user.getRole().getName(),
                                user.getMobile());

                        // Add the formatted string to the result list
                        resultList.add(formattedItem);
                    }

                    // Clear and update the adapter with the new list
                    adapter.clear();
                    // Added after the clear, so reopening the dialog does not duplicate entries.
                    adapter.addAll(resultList);
                    adapter.notifyDataSetChanged();

                } else {
                    Log.e(TAG, "Failed to fetch search results: " + response.message());
                    Toast.makeText(AllFailed.this, "Failed to fetch search results", Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(Call<AgentResponse> call, Throwable t) {
                Log.e(TAG, "Failed to fetch search results: " + t.getMessage());
                Toast.makeText(AllFailed.this, "Failed to fetch search results", Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * The id is taken from the last "(" up to the last ")". This matches the "%s (%s)" layout
     * built in fetchAndUpdateSearchResults even when the name itself holds parentheses. Text
     * with no brackets yields null, and that null is then sent as the user id.
     */
    private String extractUserIdFromSelectedItem(String selectedItem) {
        if (selectedItem.contains("(") && selectedItem.contains(")")) {
            // The +1 skips the bracket itself: in "Name (17)" start lands on '1' and end on ')',
            // so the substring is "17".
            int start = selectedItem.lastIndexOf('(') + 1;
            int end = selectedItem.lastIndexOf(')');
            return selectedItem.substring(start, end);
        }
        return null;
    }
}
