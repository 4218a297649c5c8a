/*
 * Shows reversed money-transfer transactions for one user within a date range picked on screen. On
 * open it fills both date fields with today, sets selectedUserId to the logged-in user's id and
 * requests the "reversed" statement. The request carries only the token, user id and type. The
 * device then filters the items by date, builds labelled display copies, sorts them by created_at
 * and replaces the list adapter's contents. When the launching intent asks for it, a search field
 * opens a dialog of users. Picking one refetches for that user and stores its id for later submit
 * presses, while tapping a row opens DmtRec with that row's values as extras.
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

public class AllReversed extends AppCompatActivity {

    private static final String TAG = AllReversed.class.getSimpleName();
    SessionManager sessionManager;
    LoginResponse.UserData userData;
    private ListView listView;
    private DMTAdapter adapter;
    private EditText startDateEditText, endDateEditText;
    private Button submitButton;
    /**
     * One Calendar is shared by both date pickers, so it always holds the last picked date, or
     * today if nothing was picked yet.
     */
    private Calendar calendar;
    /**
     * This formatter writes the date fields and is also used by the sort comparator, so both work
     * at day precision.
     */
    private SimpleDateFormat dateFormat;
    /**
     * Stays null until the end of onCreate. After that it holds the user whose statement the
     * submit button fetches.
     */
    private String selectedUserId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_all_reversed);
        sessionManager = new SessionManager(this);
        userData = sessionManager.getUserData();
        listView = findViewById(R.id.listView);
        // Starts empty. Each successful fetch with data clears it and fills it with new display
        // copies.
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
        // The field text is passed unchanged to isWithinDateRange as the range bounds, so this
        // pattern must match the one parsed there.
        dateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());

        String currentDate = dateFormat.format(calendar.getTime());
        startDateEditText.setText(currentDate);
        endDateEditText.setText(currentDate);

        // The token is read once here and captured by the submit listener. The search dialog reads
        // it again when a user is picked.
        String authHeader = sessionManager.getAppToken();

        startDateEditText.setOnClickListener(v -> showDatePickerDialog(startDateEditText));
        endDateEditText.setOnClickListener(v -> showDatePickerDialog(endDateEditText));

        // selectedUserId is read when the button is clicked, not when the listener is registered.
        // So it uses the default set below, or the user last picked in the search dialog.
        submitButton.setOnClickListener(v -> {
            fetchDMTReport(authHeader, selectedUserId, "reversed");
        });

        LinearLayout searchLayout = findViewById(R.id.AgentSearch);

        // Get the boolean extra from the intent
        boolean showSearchView = getIntent().getBooleanExtra("show_search_view", false);

        // Show or hide the LinearLayout based on the boolean extra
        if (showSearchView) {
            searchLayout.setVisibility(View.VISIBLE);
        } else {
            searchLayout.setVisibility(View.GONE);
        }

        EditText searchEditText = findViewById(R.id.Search);

        // Set an OnClickListener for the search EditText
        searchEditText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Show the search dialog
                showSearchDialog();
            }
        });

        // Handle item click to open DmtRec
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The adapter holds the display copies built in fetchDMTReport, so these extras
                // carry the label prefixes, such as "Transaction Id# ". Only created_at is passed
                // raw.
                DMTItem selectedItem = adapter.getItem(position);
                if (selectedItem != null) {
                    // Create an Intent to open DmtRec
                    Intent intent = new Intent(AllReversed.this, DmtRec.class);
                    intent.putExtra("transaction_id", selectedItem.getTxnid());
                    intent.putExtra("sender", selectedItem.getMobile());
                    intent.putExtra("amount", selectedItem.getAmount());
                    intent.putExtra("account", selectedItem.getNumber());
                    intent.putExtra("product", selectedItem.getProduct());
                    intent.putExtra("name", selectedItem.getOption2());
                    intent.putExtra("bank", selectedItem.getOption3());
                    intent.putExtra("status", selectedItem.getStatus());
                    intent.putExtra("created_at", selectedItem.getCreated_at());
                    intent.putExtra("refno", selectedItem.getRefno());
                    intent.putExtra("via", selectedItem.getVia());
                    startActivity(intent); // Start DmtRec
                }
            }
        });

        // Fetch DMT report for the user's ID on page load
        selectedUserId = String.valueOf(userData.getId());
        // This first fetch uses the today-to-today range set above, so at first only items created
        // today are shown.
        fetchDMTReport(authHeader, selectedUserId, "reversed");

    }

    private void showDatePickerDialog(final EditText editText) {
        DatePickerDialog.OnDateSetListener dateSetListener = (view, year, month, dayOfMonth) -> {
            // Moving the shared calendar here makes the next dialog for either field open on this
            // picked date.
            calendar.set(year, month, dayOfMonth);
            editText.setText(dateFormat.format(calendar.getTime()));
        };

        // Calendar.MONTH and the listener's month are both zero-based, so the values pass between
        // them with no conversion.
        new DatePickerDialog(
                AllReversed.this,
                dateSetListener,
                calendar.get(Calendar.YEAR),
                calendar.get(Calendar.MONTH),
                calendar.get(Calendar.DAY_OF_MONTH)
        ).show();
    }

    private void fetchDMTReport(String authHeader, String userId, String type) {
        // The dates are read once, before the asynchronous call. Editing the fields while the
        // request is running does not change this filter.
        String startDate = startDateEditText.getText().toString();
        String endDate = endDateEditText.getText().toString();
        AuthService authService = ApiClient.getRetrofitInstance().create(AuthService.class);
        // No dates go to the server. The whole reversed statement comes back and the range is
        // applied locally for each item.
        Call<DMTResponse> call = authService.getStatement(authHeader, userId, type);

        // Retrofit on Android delivers these callbacks on the main thread, so the adapter and
        // toasts can be touched directly.
        call.enqueue(new Callback<DMTResponse>() {
            @Override
            public void onResponse(Call<DMTResponse> call, Response<DMTResponse> response) {
                if (response.isSuccessful()) {
                    DMTResponse dmtResponse = response.body();

                    if (dmtResponse != null && dmtResponse.getData() != null) {
                        List<DMTItem> dataList = new ArrayList<>();
                        for (DMTItem item : dmtResponse.getData()) {
                            // Both bounds are inclusive. With start and end both set to today, an
                            // item whose created_at falls on today passes, and one from yesterday
                            // is skipped.
                            if (isWithinDateRange(item.getCreated_at(), startDate, endDate)) {
                                // The server items are left as they are. The copy gets label
                                // prefixes for display, while charge and created_at are copied
                                // without a label.
                                DMTItem dmtItem = new DMTItem();
                                dmtItem.setTxnid("Transaction Id# " + item.getTxnid());
                                dmtItem.setMobile("Sender: " + item.getMobile());
                                dmtItem.setAmount("₹ " + item.getAmount());
                                dmtItem.setVia("Via: " + item.getVia());
                                dmtItem.setNumber("A/C: " + item.getNumber());
                                dmtItem.setCharge(item.getCharge());
                                dmtItem.setOption2("Name: " + item.getOption2());
                                dmtItem.setOption3("Bank: " + item.getOption3());
                                dmtItem.setProduct("Product: " + item.getProduct());
                                dmtItem.setStatus("The transaction is " + item.getStatus());
                                dmtItem.setCreated_at(item.getCreated_at());
                                dmtItem.setRefno("Bank Ref Id: " + item.getRefno());
                                dataList.add(dmtItem);
                            }
                        }

                        // When nothing matches, the list from the previous fetch is cleared and
                        // the toast is shown.
                        if (dataList.isEmpty()) {
                            adapter.clear();
                            Toast.makeText(AllReversed.this, "No transactions found for the selected date range", Toast.LENGTH_SHORT).show();
                        } else {
                            // Sort dataList based on created_at in ascending order
                            Collections.sort(dataList, new Comparator<DMTItem>() {
                                @Override
                                public int compare(DMTItem o1, DMTItem o2) {
                                    try {
                                        Date date1 = dateFormat.parse(o1.getCreated_at());
                                        Date date2 = dateFormat.parse(o2.getCreated_at());
                                        return date1.compareTo(date2); // Sort in ascending order
                                    } catch (ParseException e) {
                                        e.printStackTrace();
                                        return 0;
                                    }
                                }
                            });

                            // Update adapter and notify data change
                            adapter.clear();
                            adapter.addAll(dataList);
                            adapter.notifyDataSetChanged();
                        }
                    } else {
                        // A null body or null data is only logged. The list keeps the previous
                        // fetch's rows and no toast is shown.
                        Log.e(TAG, "Response body is null");
                    }
                } else {
                    // Reached on a non-2xx HTTP status. The adapter is left unchanged.
                    Log.e(TAG, "Failed to fetch DMT report: " + response.message());
                    Toast.makeText(AllReversed.this, "Failed to fetch DMT report", Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(Call<DMTResponse> call, Throwable t) {
                // Reached when no response arrives at all, such as a network error. The current
                // rows stay on screen.
                Log.e(TAG, "Failed to fetch DMT report: " + t.getMessage());
                Toast.makeText(AllReversed.this, "Failed to fetch DMT report", Toast.LENGTH_SHORT).show();
            }
        });
    }

    // Utility method to check if a date is within a given date range
    private boolean isWithinDateRange(String dateStr, String startDateStr, String endDateStr) {
        try {
            // When both bounds are empty, no parsing happens, so even an item with an unparseable
            // created_at is included.
            if (startDateStr.isEmpty() && endDateStr.isEmpty()) {
                return true; // If no date range is selected, include all dates
            }

            // If start date or end date is empty, set them to minimal and maximal dates, respectively
            if (startDateStr.isEmpty()) {
                // A placeholder replaces only the missing side, so a single filled bound still
                // limits the range in one direction.
                startDateStr = "0000-01-01"; // Minimal date
            }
            if (endDateStr.isEmpty()) {
                endDateStr = "9999-12-31"; // Maximal date
            }

            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
            // SimpleDateFormat.parse(String) reads from the start of the text and may stop before
            // its end. A created_at that has a time after the date is therefore read as midnight
            // of that day, and an end bound of that day still includes it.
            long itemDate = sdf.parse(dateStr).getTime();
            long startDate = sdf.parse(startDateStr).getTime();
            long endDate = sdf.parse(endDateStr).getTime();

            // Compares epoch milliseconds. Because the end bound is midnight, only an item parsed
            // to midnight of the end day, as a date-only value is, counts as within it.
            return itemDate >= startDate && itemDate <= endDate;
        } catch (ParseException e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * A new dialog, list and adapter are built on each tap, so the user list is fetched fresh
     * every time.
     */
    private void showSearchDialog() {
        // Inflate the custom layout/view
        View dialogView = getLayoutInflater().inflate(R.layout.dialog_search, null);

        // Create the dialog builder
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setView(dialogView);

        // Create the dialog
        AlertDialog dialog = builder.create();

        SearchView searchView = dialogView.findViewById(R.id.dialogSearchView);
        // This local listView and the adapter below shadow the activity's fields. Inside this
        // method they mean the dialog's own list.
        ListView listView = dialogView.findViewById(R.id.searchListView);

        // Set up the ListView's adapter
        ArrayAdapter<String> adapter = new ArrayAdapter<>(this,
                android.R.layout.simple_list_item_1, new ArrayList<>());
        listView.setAdapter(adapter);

        // Fetch and update search results
        fetchAndUpdateSearchResults(adapter);

        // Set ListView item click listener
        listView.setOnItemClickListener((parent, view, position, id) -> {
            // After filtering, ArrayAdapter.getItem returns from the filtered list, so the
            // position matches the row that was actually tapped.
            String selectedItem = adapter.getItem(position);
            if (selectedItem != null) {
                // Fetch DMT report for the selected user
                String authHeader = sessionManager.getAppToken();
                // findViewById runs on the activity here, not on the dialog, so the whole
                // multi-line entry is shown in the page's search field.
                EditText searchEditText = findViewById(R.id.Search);
                searchEditText.setText(selectedItem);
                // Extract user ID from the selected item
                String userId = extractUserIdFromSelectedItem(selectedItem);
                // The user id is passed directly to this fetch, so the assignment below only
                // affects later submit presses. The current date fields still set the range.
                fetchDMTReport(authHeader, userId, "reversed");
                // Store the user ID for later use
                selectedUserId = userId;
                // Dismiss the dialog
                dialog.dismiss();
            }
        });

        // Set up the SearchView's query listener
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                // Filter the ListView on search submission
                adapter.getFilter().filter(query);
                return true;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                // Filter the ListView based on the new text
                adapter.getFilter().filter(newText);
                return true;
            }
        });

        // Show the dialog
        dialog.show();
    }


    private void fetchAndUpdateSearchResults(ArrayAdapter<String> adapter) {
        // The list is always requested for the logged-in user's id, never for selectedUserId. So
        // picking a user does not change who appears here.
        String authHeader = sessionManager.getAppToken();
        AuthService authService = ApiClient.getRetrofitInstance().create(AuthService.class);
        Call<AgentResponse> call = authService.getUserData(authHeader, String.valueOf(sessionManager.getUserData().getId()));
        call.enqueue(new Callback<AgentResponse>() {
            @Override
            public void onResponse(Call<AgentResponse> call, Response<AgentResponse> response) {
                if (response.isSuccessful() && response.body() != null) {
                    // Update the adapter with new data
                    List<String> resultList = new ArrayList<>();
                    for (User user : response.body().getUsers()) {
                        // The "(id)" part of this text is what extractUserIdFromSelectedItem reads
                        // back when an entry is picked.
                        String item = String.format(Locale.getDefault(), "%s (%s)\nRole: %s\nMobile: %s",
                                user.getName(), user.getId(), user.getRole().getName(), user.getMobile());
                        resultList.add(item);
                    }
                    // A late response replaces whatever the adapter held. A filter already typed
                    // in the SearchView is not applied again here.
                    adapter.clear();
                    adapter.addAll(resultList);
                    adapter.notifyDataSetChanged();
                } else {
                    Log.e(TAG, "Failed to fetch search results: " + response.message());
                    Toast.makeText(AllReversed.this, "Failed to fetch search results", Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(Call<AgentResponse> call, Throwable t) {
                Log.e(TAG, "Failed to fetch search results: " + t.getMessage());
                Toast.makeText(AllReversed.this, "Failed to fetch search results", Toast.LENGTH_SHORT).show();
            }
        });
    }

    private String extractUserIdFromSelectedItem(String selectedItem) {
        // The selected item is formatted like "Name (ID)\nRole: Role Name\nMobile: Mobile Number"
        if (selectedItem.contains("(") && selectedItem.contains(")")) {
            // The +1 skips the '(' itself, and substring stops before endIndex, so neither
            // parenthesis ends up in the id.
            int startIndex = selectedItem.lastIndexOf('(') + 1;
            int endIndex = selectedItem.lastIndexOf(')');
            // The id is taken between the last '(' and the last ')', so parentheses in the name
            // do no harm. For example, "Name (42)\nRole: ..." gives "42". Without both
            // characters this returns null, and that null is then used as the user id for the
            // fetch and stored in selectedUserId.
            return selectedItem.substring(startIndex, endIndex);
        }
        return null; // Return null if user ID cannot be extracted
    }

}
