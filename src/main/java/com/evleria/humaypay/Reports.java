package com.evleria.humaypay;

import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

/**
 * The user's own report menu (drawer nav_report). Each tile opens the same report screen as
 * NetworkReports, but without "show_search_view", so the agent search stays hidden and the report
 * covers only the logged-in user.
 */
public class Reports extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reports);
        Toolbar toolbar = findViewById(R.id.toolbarPo);
        setSupportActionBar(toolbar);
        toolbar.setNavigationOnClickListener(v -> onBackPressed());

        open(R.id.third, DMTReport.class);
        open(R.id.four, PayoutReports.class);
        open(R.id.five, FundRequestReport.class);
        open(R.id.six, BillPay.class);
        open(R.id.seven, RechargeReport.class);
        open(R.id.eight, Statement.class);
        open(R.id.upi, UPICollectionReport.class);
        open(R.id.allreport, AllReport.class);
        open(R.id.allsucess, AllSuccess.class);
        open(R.id.allfailed, AllFailed.class);
        open(R.id.allpending, AllPending.class);
        open(R.id.allrefunded, AllRefunded.class);
        open(R.id.allreversed, AllReversed.class);
        open(R.id.cms, CmsReport.class);
    }

    private void open(int tileId, Class<?> report) {
        findViewById(tileId).setOnClickListener(v -> startActivity(new Intent(this, report)));
    }
}
