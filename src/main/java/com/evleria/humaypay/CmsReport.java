/*
 * Shows a CMS statement for the signed-in user or for another user chosen in a search dialog.
 * onCreate sets both date fields to today, wires the pickers, submit button and list, and fetches
 * once for the session user. fetchDMTReport gets the whole statement for selectedUserId, keeps
 * rows whose creation date falls in the field range, relabels them for display and sorts them by
 * date. The search dialog lists users; picking one stores its parsed id in selectedUserId and
 * refetches, so later submits use that user too. Tapping a row opens DmtRec with its values.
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

public class CmsReport extends AppCompatActivity {
    private static final String TAG = CmsReport.class.getSimpleName();
    SessionManager sessionManager;
    LoginResponse.UserData userData;
    private ListView listView;
    private DMTAdapter adapter;
    private EditText startDateEditText, endDateEditText;
    private Button submitButton;
    /**
     * Shared by both date pickers: each pick moves it, so the next picker opens at the last chosen
     * date, whichever field it belongs to.
     */
    private Calendar calendar;
    /**
     * Also used by the sort comparator, so the shown dates and the sort key follow the same
     * yyyy-MM-dd pattern.
     */
    private SimpleDateFormat dateFormat;
    /**
     * User whose statement is fetched; starts as the session user and is replaced when a row in
     * the search dialog is picked.
     */
    private String selectedUserId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cms_report);

        sessionManager = new SessionManager(this);
        userData = sessionManager.getUserData();

        listView = findViewById(R.id.listView);
        adapter = new DMTAdapter(this, new ArrayList<>());
        listView.setAdapter(adapter);

        // Setup Toolbar
        Toolbar toolbar = findViewById(R.id.toolbarcms);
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

        // Set default date values to today's date
        String today = dateFormat.format(calendar.getTime());
        startDateEditText.setText(today);
        endDateEditText.setText(today);

        // The token is read once here and captured by the submit listener, so every submit reuses
        // this value for the life of the screen.
        String authHeader = sessionManager.getAppToken();

        startDateEditText.setOnClickListener(v -> showDatePickerDialog(startDateEditText));
        endDateEditText.setOnClickListener(v -> showDatePickerDialog(endDateEditText));

        // selectedUserId here is the field, read at click time, so a submit after a search pick
        // fetches that user's statement.
        submitButton.setOnClickListener(v -> fetchDMTReport(authHeader, selectedUserId, "cms"));

        LinearLayout AgentSearch = findViewById(R.id.AgentSearch);

        // The agent search row is hidden unless the caller passes show_search_view as true.
        boolean showSearchView = getIntent().getBooleanExtra("show_search_view", false);

        AgentSearch.setVisibility(showSearchView ? View.VISIBLE : View.GONE);

        EditText searchEditText = findViewById(R.id.Search);
        // A tap on the search field opens the picker dialog; the field's text is later set from
        // the chosen row.
        searchEditText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showSearchDialog();
            }
        });

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Get the selected DMTItem object from the adapter
                DMTItem selectedItem = adapter.getItem(position);

                // The adapter holds the relabelled copies built in fetchDMTReport, so DmtRec
                // receives display strings such as "Sender: ..." rather than raw values; only
                // created_at arrives without a prefix.
                if (selectedItem != null) {
                    // Create an Intent to start the DmtRec activity
                    Intent intent = new Intent(CmsReport.this, DmtRec.class);

                    // Put all necessary data into the Intent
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

                    // Start the new activity
                    startActivity(intent);
                }
            }
        });

        // Set before the first fetch so the submit button, which reads this field, has a user id
        // from the start.
        selectedUserId = String.valueOf(userData.getId());
        fetchDMTReport(authHeader, selectedUserId , "cms");
    }

    private void showDatePickerDialog(final EditText editText) {
        // The picker opens on the shared calendar's current date, which is today until an earlier
        // pick has moved it.
        DatePickerDialog datePickerDialog = new DatePickerDialog(this,
                (view, year, monthOfYear, dayOfMonth) -> {
                    calendar.set(year, monthOfYear, dayOfMonth);
                    editText.setText(dateFormat.format(calendar.getTime()));
                },
                calendar.get(Calendar.YEAR),
                calendar.get(Calendar.MONTH),
                calendar.get(Calendar.DAY_OF_MONTH)
        );
        datePickerDialog.show();
    }

    private void fetchDMTReport(String authHeader, String selectedUserId, String service) {
        // Both dates are read before sending and captured by the callback, so changing the fields
        // while the call is pending does not alter the filter applied to its result.
        String startDate = startDateEditText.getText().toString();
        String endDate = endDateEditText.getText().toString();

        AuthService authService = ApiClient.getRetrofitInstance().create(AuthService.class);
        // The request carries no dates: the server returns the user's whole statement for the
        // service, and the range is applied on the device below.
        Call<DMTResponse> call = authService.getStatement(authHeader, selectedUserId, service);
        call.enqueue(new Callback<DMTResponse>() {
            @Override
            public void onResponse(Call<DMTResponse> call, Response<DMTResponse> response) {
                if (response.isSuccessful()) {
                    DMTResponse dmtResponse = response.body();
                    // A null body or null data only logs, so the list keeps whatever rows it
                    // showed before and the user sees no message.
                    if (dmtResponse != null && dmtResponse.getData() != null) {
                        List<DMTItem> dataList = new ArrayList<>();
                        for (DMTItem item : dmtResponse.getData()) {
                            // Rows outside the range, or whose created_at cannot be parsed, are
                            // dropped here.
                            if (isWithinDateRange(item.getCreated_at(), startDate, endDate)) {
                                // Each kept row is copied with display prefixes instead of being
                                // edited in place; created_at stays raw because the comparator
                                // parses it, and charge is also copied without a label.
                                DMTItem dmtItem = new DMTItem();
                                dmtItem.setTxnid("Transaction Id# " + item.getTxnid());
                                dmtItem.setMobile("Sender: " + item.getMobile());
                                dmtItem.setAmount("₹ " + item.getAmount());
                                dmtItem.setVia("Via: " + item.getVia());
                                dmtItem.setNumber("A/C: " + item.getNumber());
                                dmtItem.setCharge(item.getCharge());
                                dmtItem.setProduct("Product: " + item.getProduct());
                                dmtItem.setOption2("Name: " + item.getOption2());
                                dmtItem.setOption3("Bank: " + item.getOption3());
                                dmtItem.setStatus("The transaction is " + item.getStatus());
                                dmtItem.setCreated_at(item.getCreated_at());
                                dmtItem.setRefno("Bank Ref Id: " + item.getRefno());
                                dataList.add(dmtItem);
                            }
                        }

                        // When nothing matches, the adapter's previous rows are cleared and the
                        // toast is shown.
                        if (dataList.isEmpty()) {
                            // If the list is empty, show a message
                            adapter.clear();
                            Toast.makeText(CmsReport.this, "No transactions found for the selected date range", Toast.LENGTH_SHORT).show();
                        } else {
                            // Sort the data list in ascending order based on creation date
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

                            // Clear the adapter and add the sorted data
                            adapter.clear();
                            adapter.addAll(dataList);
                            adapter.notifyDataSetChanged(); // Refresh the ListView
                        }
                    } else {
                        Log.e(TAG, "Response body is null");
                    }
                } else {
                    Log.e(TAG, "Failed to fetch DMT report: " + response.message());
                    Toast.makeText(CmsReport.this, "Failed to fetch DMT report", Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(Call<DMTResponse> call, Throwable t) {
                Log.e(TAG, "Failed to fetch DMT report: " + t.getMessage());
                Toast.makeText(CmsReport.this, "Failed to fetch DMT report", Toast.LENGTH_SHORT).show();
            }
        });
    }


    private boolean isWithinDateRange(String dateStr, String startDate, String endDate) {
        try {
            // Both fields empty means no filtering at all, and dateStr is not even parsed, so a
            // row with a malformed created_at is kept.
            if (startDate.isEmpty() && endDate.isEmpty()) {
                return true; // No date range provided, return true for all dates
            }

            if (startDate.isEmpty()) {
                startDate = "0000-01-01"; // Use a very early date as a fallback
            }

            if (endDate.isEmpty()) {
                endDate = "9999-12-31"; // Use a very late date as a fallback
            }

            // A local formatter with the same pattern as the field; parse reads from the start of
            // the text and ignores anything after the date, so a created_at with a trailing time
            // compares by its day alone.
            SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
            long date = dateFormat.parse(dateStr).getTime();
            long start = dateFormat.parse(startDate).getTime();
            long end = dateFormat.parse(endDate).getTime();

            // Both ends are inclusive and all three values are the start of their day, so a row
            // dated on the end day is kept; with start and end set to the same day, every row from
            // that day passes.
            return date >= start && date <= end;
        } catch (ParseException e) {
            e.printStackTrace();
            return false;
        }
    }

    private void showSearchDialog() {
        // The dialog content is inflated fresh each time, so every opening starts with an empty
        // query and reloads the user list.
        View dialogView = getLayoutInflater().inflate(R.layout.dialog_search, null);
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setView(dialogView);

        AlertDialog dialog = builder.create();

        SearchView searchView = dialogView.findViewById(R.id.dialogSearchView);
        ListView listView = dialogView.findViewById(R.id.searchListView);

        // Starts empty and is filled asynchronously by fetchAndUpdateSearchResults, so the dialog
        // can show no rows until that call returns.
        ArrayAdapter<String> adapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, new ArrayList<>());
        listView.setAdapter(adapter);

        // Fetch and update search results
        fetchAndUpdateSearchResults(adapter);

        // Submit and each text change both run the adapter's built-in filter, which narrows the
        // shown rows by the query text.
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                adapter.getFilter().filter(query);
                return true;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                adapter.getFilter().filter(newText);
                return true;
            }
        });

        // position indexes the filtered rows, and getItem reads from that same filtered set, so
        // the picked text matches the row tapped.
        listView.setOnItemClickListener((parent, view, position, id) -> {
            String selectedItem = adapter.getItem(position);
            if (selectedItem != null) {
                // Handle the selected item
                String authHeader = sessionManager.getAppToken();
                // Looked up on the activity, not on dialogView, because the Search field lives in
                // the activity layout.
                EditText searchEditText = findViewById(R.id.Search);
                searchEditText.setText(selectedItem);  // Set the text to the EditText
                // Overwriting the field before the refetch makes later submits use this user as
                // well.
                selectedUserId = extractUserIdFromSelectedItem(selectedItem); // Extract user ID from the selected item
                fetchDMTReport(authHeader, selectedUserId, "cms");
                dialog.dismiss();
            }
        });

        dialog.show();
    }
    private void fetchAndUpdateSearchResults(ArrayAdapter<String> adapter) {
        String authHeader = sessionManager.getAppToken();
        AuthService authService = ApiClient.getRetrofitInstance().create(AuthService.class);
        // The user list is requested for the session user, not for selectedUserId, so the choices
        // stay the same after a pick.
        Call<AgentResponse> call = authService.getUserData(authHeader, String.valueOf(sessionManager.getUserData().getId()));

        call.enqueue(new Callback<AgentResponse>() {
            @Override
            public void onResponse(Call<AgentResponse> call, Response<AgentResponse> response) {
                if (response.isSuccessful() && response.body() != null) {
                    List<String> resultList = new ArrayList<>();
                    for (User user : response.body().getUsers()) {
                        // Each row puts the id in parentheses after the name, the form
                        // extractUserIdFromSelectedItem parses back out; the role and mobile lines
                        // follow after newlines.
                        String item = String.format(Locale.getDefault(), "%s (%s)\nRole: %s\nMobile: %s",
                                user.getName(), user.getId(), user.getRole().getName(), user.getMobile());
                        resultList.add(item);
                    }
                    adapter.clear();
                    adapter.addAll(resultList);
                    adapter.notifyDataSetChanged();
                } else {
                    Log.e(TAG, "Failed to fetch search results: " + response.message());
                    Toast.makeText(CmsReport.this, "Failed to fetch search results", Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(Call<AgentResponse> call, Throwable t) {
                Log.e(TAG, "Failed to fetch search results: " + t.getMessage());
                Toast.makeText(CmsReport.this, "Failed to fetch search results", Toast.LENGTH_SHORT).show();
            }
        });
    }
    /**
     * Takes the text between the last "(" and the last ")": "X (42)\nRole: ..." gives "42".
     * Returns null when either parenthesis is missing.
     */
    private String extractUserIdFromSelectedItem(String selectedItem) {
        // Extract the user ID from the selected item, given in the format "(userID)"
        if (selectedItem.contains("(") && selectedItem.contains(")")) {
            // The + 1 skips the "(" itself; for "X (42)" start is 3 and end is 5.
            int start = selectedItem.lastIndexOf('(') + 1;
            int end = selectedItem.lastIndexOf(')');
            return selectedItem.substring(start, end);
        }
        return null;
    }
}
