/*
 * A menu screen of report shortcuts. Each of the fourteen LinearLayouts starts a different report
 * activity, and every one of them adds the boolean extra show_search_view set to true. No state is
 * kept in this class. The toolbar's navigation icon acts like the back button.
 */
package com.evleria.humaypay;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

public class NetworkReports extends AppCompatActivity {


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_network_reports);
        Toolbar toolbar = findViewById(R.id.toolbarPo);
        setSupportActionBar(toolbar);
        // Calling onBackPressed makes the toolbar arrow behave the same as the system back button,
        // which closes this menu.
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Finish the current activity
                onBackPressed();
            }
        });
        // None of these lookups is null-checked. Each id must exist in activity_network_reports,
        // or the setOnClickListener call below throws a NullPointerException.
        LinearLayout thirdButton = findViewById(R.id.third);
        LinearLayout fourButton = findViewById(R.id.four);
        LinearLayout fiveButton = findViewById(R.id.five);
        LinearLayout sixButton = findViewById(R.id.six);
        LinearLayout sevenButton = findViewById(R.id.seven);
        LinearLayout eightButton = findViewById(R.id.eight);
        LinearLayout upiButton = findViewById(R.id.upi);
        LinearLayout allButton = findViewById(R.id.allreport);
        LinearLayout allsucess = findViewById(R.id.allsucess);
        LinearLayout allfailed = findViewById(R.id.allfailed);
        LinearLayout allpending = findViewById(R.id.allpending);
        LinearLayout allrefunded = findViewById(R.id.allrefunded);
        LinearLayout allreversed = findViewById(R.id.allreversed);
        LinearLayout cmsButton = findViewById(R.id.cms);
        // The third tile opens DMTReport. This screen stays on the back stack, so pressing back
        // returns to the menu, and each tap starts a new report instance.
        thirdButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(NetworkReports.this, DMTReport.class);
                // The target reads this flag under the key show_search_view; if the key is
                // renamed, it must change in every launch below and in the reading screen.
                intent.putExtra("show_search_view", true);
                startActivity(intent);
            }
        });




        // The fourth tile opens the payout report.
        fourButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(NetworkReports.this, PayoutReports.class);
                intent.putExtra("show_search_view", true);
                startActivity(intent);
            }
        });
        // The fifth tile opens the fund request report.
        fiveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(NetworkReports.this, FundRequestReport.class);
                intent.putExtra("show_search_view", true);
                startActivity(intent);
            }
        });
        // The sixth tile opens BillPay, with the same search flag as the other reports.
        sixButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(NetworkReports.this, BillPay.class);
                intent.putExtra("show_search_view", true);
                startActivity(intent);
            }
        });
        // The seventh tile opens the recharge report.
        sevenButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(NetworkReports.this, RechargeReport.class);
                intent.putExtra("show_search_view", true);
                startActivity(intent);
            }
        });
        // The eighth tile opens Statement, the account statement screen.
        eightButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(NetworkReports.this, Statement.class);
                intent.putExtra("show_search_view", true);
                startActivity(intent);
            }
        });
        // The UPI tile opens the UPI collection report.
        upiButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(NetworkReports.this, UPICollectionReport.class);
                intent.putExtra("show_search_view", true);
                startActivity(intent);
            }
        });

        // The allreport tile opens AllReport; the next five tiles open AllSuccess, AllFailed,
        // AllPending, AllRefunded and AllReversed, one per transaction status.
        allButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(NetworkReports.this, AllReport.class);
                intent.putExtra("show_search_view", true);
                startActivity(intent);
            }
        });
        // The success tile opens AllSuccess, with the same search flag.
        allsucess.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(NetworkReports.this, AllSuccess.class);
                intent.putExtra("show_search_view", true);
                startActivity(intent);
            }
        });
        // The failed tile opens AllFailed.
        allfailed.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(NetworkReports.this, AllFailed.class);
                intent.putExtra("show_search_view", true);
                startActivity(intent);
            }
        });

        // The pending tile opens AllPending.
        allpending.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(NetworkReports.this, AllPending.class);
                intent.putExtra("show_search_view", true);
                startActivity(intent);
            }
        });

        // The refunded tile opens AllRefunded.
        allrefunded.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(NetworkReports.this, AllRefunded.class);
                intent.putExtra("show_search_view", true);
                startActivity(intent);
            }
        });

        // The reversed tile opens AllReversed.
        allreversed.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(NetworkReports.this, AllReversed.class);
                intent.putExtra("show_search_view", true);
                startActivity(intent);
            }
        });
        // The CMS tile opens CmsReport, the last of the fourteen shortcuts.
        cmsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(NetworkReports.this, CmsReport.class);
                intent.putExtra("show_search_view", true);
                startActivity(intent);
            }
        });

    }
}
