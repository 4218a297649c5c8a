/*
 * Shows a receipt screen after a payout, filled from the launching intent's extras and stamped
 * with the device's current time. Two actions leave the screen. The home button shows a progress
 * dialog, returns to MainActivity after a short delay and finishes. The share button captures the
 * visible content as an image, saves it to the shared image store, offers it through a send
 * chooser, and then finishes.
 */
package com.evleria.humaypay;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class UPIPayoutRrc extends AppCompatActivity {

    TextView accountNumberTextView,beneficiaryNameTextView,bankNameTextView,transactionAmountTextView,transactionIdTextView,transactionDateTextView;
    ProgressDialog progressDialog;
    Button buttonHome;
    Button btn_share;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_upipayout_rrc);

        progressDialog = new ProgressDialog(this);

        accountNumberTextView = findViewById(R.id.tv_account_number);
        transactionAmountTextView = findViewById(R.id.transaction_amount);
        beneficiaryNameTextView = findViewById(R.id.tv_beneficiary_name);
        bankNameTextView = findViewById(R.id.tv_bank_name);
        transactionIdTextView = findViewById(R.id.tv_transaction_id);
        transactionDateTextView = findViewById(R.id.tv_transaction_date);
        buttonHome = findViewById(R.id.btn_return_to_dashboard);
        btn_share = findViewById(R.id.btn_share);

        Intent intent = getIntent();
        if (intent != null) {
            // MOBILE goes to the account-number field, UPI_ID to the beneficiary-name field, NAME to
            // the bank field, and AMOUNT is shown after "₹ ".
            String bname = intent.getStringExtra("NAME");
            String vpa = intent.getStringExtra("UPI_ID");
            String mobile = intent.getStringExtra("MOBILE");
            String amount = intent.getStringExtra("AMOUNT");
            String txnId = intent.getStringExtra("TXN_ID");

            beneficiaryNameTextView.setText(vpa);
            accountNumberTextView.setText(mobile);
            bankNameTextView.setText(bname);
            // A missing AMOUNT extra shows as "₹ null", because string concatenation turns null
            // into the text null.
            transactionAmountTextView.setText("₹ " + amount);
            transactionIdTextView.setText(txnId);

            // The time shown is when this screen was created, not a time taken from the
            // transaction.
            String currentDateTime = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss", Locale.getDefault())
                    .format(new Date());
            transactionDateTextView.setText(currentDateTime);
        }

        buttonHome.setOnClickListener(v -> {
            progressDialog.show();
            // The navigation runs 100 ms later on the main thread, after the progress dialog has
            // been shown; the dialog is dismissed once MainActivity is started.
            buttonHome.postDelayed(() -> {
                Intent intent1 = new Intent(UPIPayoutRrc.this, MainActivity.class);
                // CLEAR_TOP finishes any activities above an existing MainActivity in the task, so
                // pressing back does not return to this receipt.
                intent1.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent1);
                progressDialog.dismiss();

                finish();
            }, 100); // 100ms delay
        });

        btn_share.setOnClickListener(v -> {
            share(screenShot(getWindow().getDecorView().findViewById(android.R.id.content)));
            // This finish runs right after the chooser is started, and also when share gave up
            // early, so the receipt closes whether or not anything was shared.
            finish();
        });

    }
    private Bitmap screenShot(View view) {
        // The bitmap matches the view's current size; a view not yet laid out has width or height
        // 0, for which createBitmap throws IllegalArgumentException.
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        view.draw(canvas);
        return bitmap;

    }


    private void share(Bitmap bitmap) {

        // insertImage returns a content URI string for the saved image, or null if saving failed,
        // which is handled just below.
        String pathofBmp = MediaStore.Images.Media.insertImage(getContentResolver(), bitmap, "title", null);
        if (pathofBmp == null) {
            Toast.makeText(this, "Unable to share the receipt", Toast.LENGTH_SHORT).show();
            return;
        }
        Uri uri = Uri.parse(pathofBmp);
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("image/*");
        intent.putExtra(Intent.EXTRA_SUBJECT, "Star App");
        intent.putExtra(Intent.EXTRA_TEXT, "");
        intent.putExtra(Intent.EXTRA_STREAM, uri);
        startActivity(Intent.createChooser(intent, "hello hello"));

    }
}
