/*
 * Shows the static terms-of-use layout; its toolbar's navigation button acts like the back button.
 */
package com.evleria.humaypay;

import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

public class TermsOfUse extends AppCompatActivity {

    @Override
    protected void onCreate( Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_terms_of_use);

        Toolbar toolbar = findViewById(R.id.toolbarterms);

        setSupportActionBar(toolbar);
        // Tapping the navigation icon goes back the same way as the system back button.
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
    }
}
