/*
 * Shows a money transfer receipt built from string extras and lets the user share it as an image.
 * onCreate binds each extra to its text view and picks a status icon and label from the status
 * text. Sharing draws the content view into a bitmap and stores it through MediaStore. It then
 * offers the image to other apps through a chooser and closes the screen.
 */
package com.evleria.humaypay;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

public class DmtRec extends AppCompatActivity {
    private Button btn_share, btnReturnToDashboard;
    private ImageView img;
    /**
     * Each view shows one extra exactly as passed, with no formatting; a missing extra leaves its
     * view empty, since setText of null shows nothing.
     */
    private TextView transaction_amount, tvTransactionId, tvAccountNumber, tvBankName, tvBeneficiaryName, tvSenderNumber, tvproduct, tvTransactionDate, tvVendorResponse, tvRrn, tvsucess;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dmt_rec);

        // Initialize views
        img = findViewById(R.id.sucessone);
        transaction_amount = findViewById(R.id.transaction_amount);
        tvTransactionId = findViewById(R.id.tv_transaction_id);
        tvAccountNumber = findViewById(R.id.tv_account_number);
        tvBankName = findViewById(R.id.tv_bank_name);
        tvBeneficiaryName = findViewById(R.id.tv_beneficiary_name);
        tvSenderNumber = findViewById(R.id.tv_sender_number);
        tvproduct = findViewById(R.id.productone);
        tvTransactionDate = findViewById(R.id.tv_transaction_date);
        tvVendorResponse = findViewById(R.id.tv_vendor_response);
        tvRrn = findViewById(R.id.tv_rrn);
        tvsucess = findViewById(R.id.sucess);
        btnReturnToDashboard = findViewById(R.id.btn_return_to_dashboard);
        btn_share = findViewById(R.id.btn_share);

        // Get data from intent and set it to corresponding views
        Intent intent = getIntent();
        if (intent != null) {
            String transactionId = intent.getStringExtra("transaction_id");
            String accountNumber = intent.getStringExtra("account");
            String bankName = intent.getStringExtra("bank");
            String amount = intent.getStringExtra("amount");
            String productName = intent.getStringExtra("product");
            String beneficiaryName = intent.getStringExtra("name");
            String senderNumber = intent.getStringExtra("sender");
            String transactionDate = intent.getStringExtra("created_at");
            String vendorResponse = intent.getStringExtra("status");
            String rrn = intent.getStringExtra("refno");

            // Bind values to the views
            tvTransactionId.setText(transactionId);
            tvAccountNumber.setText(accountNumber);
            tvBankName.setText(bankName);
            tvBeneficiaryName.setText(beneficiaryName);
            tvSenderNumber.setText(senderNumber);
            tvproduct.setText(productName);
            tvTransactionDate.setText(transactionDate);
            tvVendorResponse.setText(vendorResponse);
            tvRrn.setText(rrn);
            // The amount is shown after one leading space, so "500" appears as " 500"; a missing
            // amount shows " null".
            transaction_amount.setText(" " + amount);

            // Handle vendor response and update UI accordingly
            if (vendorResponse != null) {
                switch (vendorResponse.toLowerCase().trim()) {
                    case "the transaction is success":
                        img.setImageResource(R.drawable.ic_verify);  // Success tick icon
                        tvsucess.setText("sucess");
                        break;
                    case "the transaction is pending":
                        img.setImageResource(R.drawable.ic_pending);  // Pending icon
                        tvsucess.setText("pending");
                        break;
                    case "the transaction is failed":
                        img.setImageResource(R.drawable.ic_delete);  // Failed icon
                        tvsucess.setText("failed");
                        break;
                    case "the transaction is reversed":
                        img.setImageResource(R.drawable.ic_revere);  // Reversed icon
                        tvsucess.setText("reversed");
                        break;
                    case "the transaction is refunded":
                        img.setImageResource(R.drawable.ic_refund);  // Refund icon
                        tvsucess.setText("refunded");
                        break;
                }
            }

        }

        // Return to dashboard button
        btnReturnToDashboard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish(); // Finish the activity and return to the previous one
            }
        });

        // Share button functionality
        btn_share.setOnClickListener(v -> {
            // Captures the activity's content area, which excludes the system bars. The activity
            // finishes right after starting the chooser, so the user lands on the previous screen
            // once sharing ends.
            share(screenShot(getWindow().getDecorView().findViewById(android.R.id.content)));  // Share recipt
            finish(); // Finish the activity after sharing
        });
    }

    // Helper method to capture a screenshot of the receipt view
    private Bitmap screenShot(View view) {
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        view.draw(canvas);
        return bitmap;
    }

    // Helper method to share the screenshot
    private void share(Bitmap bitmap) {
        String pathofBmp = MediaStore.Images.Media.insertImage(getContentResolver(), bitmap, "title", null);
        if (pathofBmp == null) {
            Toast.makeText(this, "Unable to share the receipt", Toast.LENGTH_SHORT).show();
            return;
        }
        Uri uri = Uri.parse(pathofBmp);
        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.setType("image/*");
        shareIntent.putExtra(Intent.EXTRA_SUBJECT, "Star App");
        shareIntent.putExtra(Intent.EXTRA_TEXT, "");
        shareIntent.putExtra(Intent.EXTRA_STREAM, uri);
        startActivity(Intent.createChooser(shareIntent, "Share Transaction Details"));
    }
}
