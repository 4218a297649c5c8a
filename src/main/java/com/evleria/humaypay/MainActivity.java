/*
 * Hosts the logged-in screen: a toolbar with a navigation drawer whose menu either swaps the home
 * fragment into the frame or starts other activities. The drawer header shows the stored user's
 * name and email, refreshed on every resume. The network-report entry is hidden for the "Retailer"
 * role. Logout sends the stored app token to the server; a server reply of either kind clears the
 * session and returns to LoginActivity, while a network failure only shows a toast.
 */
package com.evleria.humaypay;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.google.android.material.navigation.NavigationView;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class MainActivity extends AppCompatActivity {

    private DrawerLayout drawerLayout;
    private NavigationView navigationView;
    private ActionBarDrawerToggle actionBarDrawerToggle;
    private Toolbar toolbar;
    private static final String PREF_NAME = "login_prefs";
    private static final String KEY_NAME = "name";
    private static final String KEY_EMAIL = "email";
    private static final String KEY_AUTH_TOKEN = "auth_token";
    private TextView headerName;
    private TextView headerEmail;
    /**
     * Package-private, unlike the other fields; it is created first in onCreate because
     * setNetworkReportVisibility and onResume read it.
     */
    SessionManager sessionManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        // Initialize the SessionManager
        sessionManager = new SessionManager(this);

        // Initialize views
        drawerLayout = findViewById(R.id.drawer_layout);
        navigationView = findViewById(R.id.nav_view);
        toolbar = findViewById(R.id.toolbar);

        setSupportActionBar(toolbar);

        // Set up drawer toggle
        actionBarDrawerToggle = new ActionBarDrawerToggle(
                this,
                drawerLayout,
                toolbar,
                R.string.open_nav,
                R.string.close_nav
        );
        drawerLayout.addDrawerListener(actionBarDrawerToggle);
        actionBarDrawerToggle.syncState();

        // Set up navigation item selected listener
        navigationView.setNavigationItemSelectedListener(item -> {
            int id = item.getItemId();
            switch (id) {
                // Opens the payout screen inline, where the other activity entries go through
                // helper methods.
                case R.id.nav_Bank:
                    startActivity(new Intent(this, PayOut.class));
                    break;
                case R.id.nav_about:
                    navigateToAbout();
                    break;
                case R.id.nav_analytics:
                    navigateToAnalytics();
                    break;
                case R.id.nav_commission:
                    navigateToCommission();
                    break;
                case R.id.nav_home:
                    replaceFragment(new HomeFragment());
                    break;
                case R.id.nav_logout:
                    logout();
                    break;
                case R.id.nav_networkreport:
                    navigateToNetworkReports();
                    break;
                case R.id.nav_profile:
                    navigateToProfileActivity();
                    break;
                case R.id.nav_report:
                    navigateToReports();
                    break;
                case R.id.nav_terms:
                    navigateToTerms();
                    break;
            }
            drawerLayout.closeDrawers();
            return true;
        });

        // Find views in the header
        headerName = navigationView.getHeaderView(0).findViewById(R.id.header_name);
        headerEmail = navigationView.getHeaderView(0).findViewById(R.id.header_email);

        // Set network report visibility
        setNetworkReportVisibility();

        // Adds the home fragment only on a first launch; after recreation the fragment manager
        // restores the existing fragment, so adding here would create a duplicate.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.frame_layout, new HomeFragment())
                    .commit();
            navigationView.setCheckedItem(R.id.nav_home);
        }
    }

    /**
     * Called once from onCreate, so a role change in the session shows up only after the activity
     * is recreated.
     */
    void setNetworkReportVisibility() {
        MenuItem networkReportItem = navigationView.getMenu().findItem(R.id.nav_networkreport);
        // Get the user's role from SessionManager
        String userRole = sessionManager.getUserRole();
        System.out.println("Role : " + userRole);

        // Check if the role is "Retailer" and hide the nav_networkreport item if it is
        if ("Retailer".equalsIgnoreCase(userRole)) {
            networkReportItem.setVisible(false);
        } else {
            // Ensure that the network report item is visible for non-retailers
            networkReportItem.setVisible(true);
        }
    }

    private void navigateToReports() {
        Intent intent = new Intent(this, Reports.class);
        startActivity(intent);
    }

    private void navigateToNetworkReports() {
        Intent intent = new Intent(this, NetworkReports.class);
        startActivity(intent);
    }

    private void navigateToAnalytics() {
        Intent intent = new Intent(this, Dashboard.class);
        startActivity(intent);
    }

    private void navigateToProfileActivity() {
        Intent intent = new Intent(this, ProfileActivity.class);
        startActivity(intent);
    }

    private void navigateToTerms() {
        Intent intent = new Intent(this, TermsOfUse.class);
        startActivity(intent);
    }

    private void navigateToCommission() {
        Intent intent = new Intent(this, MyCommission.class);
        startActivity(intent);
    }

    private void navigateToAbout() {
        Intent intent = new Intent(this, NeedActivity.class);
        startActivity(intent);
    }

    /**
     * Runs after onCreate and again whenever the user comes back from another screen, so edits
     * saved to the session appear in the header.
     */
    @Override
    protected void onResume() {
        super.onResume();
        displayUserDetails(); // Display user details in the navigation header
    }

    /**
     * Relies on LoginActivity having stored user data before navigating here; name and email are
     * shown exactly as stored.
     */
    private void displayUserDetails() {
        // Retrieve user details from SessionManager
        LoginResponse.UserData userData = sessionManager.getUserData();
        String name = userData.getName();
        String email = userData.getEmail();

        // Set the user details in the navigation header
        headerName.setText(name);
        headerEmail.setText(email);
    }

    /**
     * Can be reached from both the drawer item and the options menu, and each call sends a
     * separate request.
     */
    private void logout() {

        // Get the token from SessionManager
        String authHeader = sessionManager.getAppToken();

        // Initialize the API service
        AuthService apiService = ApiClient.getRetrofitInstance().create(AuthService.class);

        // Create the call with the token
        Call<LogoutResponse> call = apiService.logout(authHeader);

        call.enqueue(new Callback<LogoutResponse>() {
            @Override
            public void onResponse(@NonNull Call<LogoutResponse> call, @NonNull Response<LogoutResponse> response) {
                if (response.isSuccessful() && response.body() != null) {
                    LogoutResponse logoutResponse = response.body();
                    logoutResponse.getStatus();
                    String message = logoutResponse.getMessage();

                    // Show the message using a Toast
                    Toast.makeText(MainActivity.this, message, Toast.LENGTH_LONG).show();

                    // Clear the user session data
                    sessionManager.logout();
                    // Navigate to the login screen
                    Intent intent = new Intent(MainActivity.this, LoginActivity.class);
                    startActivity(intent);
                    finish(); // Finish current activity to prevent going back
                } else {
                    // The server refused the token (e.g. it expired): the session here ends all the same
                    Toast.makeText(MainActivity.this, "Logout failed", Toast.LENGTH_SHORT).show();
                    sessionManager.logout();
                    startActivity(new Intent(MainActivity.this, LoginActivity.class));
                    finish();
                }
            }

            // No session data is cleared on a network failure, so the user stays logged in here
            // and can try again.
            @Override
            public void onFailure(@NonNull Call<LogoutResponse> call, @NonNull Throwable t) {
                // Handle network errors
                Toast.makeText(MainActivity.this, "Network error", Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Used only by the home menu item; the new fragment replaces whatever fragment is in the frame
     * and is not added to the back stack.
     */
    private void replaceFragment(Fragment fragment) {
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        fragmentTransaction.replace(R.id.frame_layout, fragment);
        fragmentTransaction.commit();
    }

    /**
     * The logout item is checked first so it never reaches the drawer toggle, which consumes the
     * toolbar's drawer-button tap before the default handling runs.
     */
    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        if (item.getItemId() == R.id.nav_logout) {
            logout();
            return true;
        }
        if (actionBarDrawerToggle.onOptionsItemSelected(item)) {
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
