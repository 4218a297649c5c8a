/*
 * Shows a receipt after a transaction and lets the user share it or return home. onCreate copies
 * the amount, account, bank, beneficiary and mobile extras into the views and stamps the moment
 * the screen opened as the transaction date. The home button shows a progress dialog, then after
 * 100 ms restarts MainActivity and finishes. The share button draws the content view into a
 * bitmap, stores it in the device image store and hands its URI to a share chooser.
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
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class TransactionSuccessActivity extends AppCompatActivity {

    TextView transactionAmountTextView, accountNumberTextView, beneficiaryNameTextView, bankNameTextView, mobileNumberTextView, transactionDateTextView;
    Button  buttonHome,btn_share;
    ImageView statusImageView;
    TextView statusTextView;
    ProgressDialog progressDialog;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_transaction_success);

        // Initialize TextViews
        accountNumberTextView = findViewById(R.id.tv_account_number);
        transactionAmountTextView = findViewById(R.id.transaction_amount);
        beneficiaryNameTextView = findViewById(R.id.tv_beneficiary_name);
        bankNameTextView = findViewById(R.id.tv_bank_name);
        mobileNumberTextView = findViewById(R.id.tv_sender_number);
        transactionDateTextView = findViewById(R.id.tv_transaction_date);
        buttonHome=findViewById(R.id.btn_return_to_dashboard);
        btn_share =findViewById(R.id.btn_share_transaction);
        statusImageView =findViewById(R.id.sccessone);
        statusTextView=findViewById(R.id.sucess);
        // Not cancelable, so the user cannot dismiss it during the short delay before leaving for
        // MainActivity.
        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage("Please wait...");
        progressDialog.setCancelable(false);


        // Get transaction details from intent
        Intent intent = getIntent();
        if (intent != null) {
            String transactionAmount = intent.getStringExtra("transaction_amount");
            String accountNumber = intent.getStringExtra("account_number");
            String bankName = intent.getStringExtra("bank_name");
            String beneficiaryName = intent.getStringExtra("beneficiary_name");
            String mobileNumber = intent.getStringExtra("mobile_number");

            // A missing amount extra shows as "₹ null", because string concatenation turns null
            // into "null"; the other views get null text.
            transactionAmountTextView.setText("₹ " + transactionAmount);
            accountNumberTextView.setText(accountNumber);
            bankNameTextView.setText(bankName);
            beneficiaryNameTextView.setText(beneficiaryName);
            mobileNumberTextView.setText(mobileNumber);

            // Get current date and time
            SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss", Locale.getDefault());
            String currentDateTime = sdf.format(new Date());
            transactionDateTextView.setText(currentDateTime);
        }

        buttonHome.setOnClickListener(v-> {
            progressDialog.show();
            // The 100 ms delay gives the progress dialog a chance to appear before navigation.
            buttonHome.postDelayed(() -> {
            Intent homeIntent = new Intent( TransactionSuccessActivity.this, MainActivity.class);
            // With CLEAR_TOP, an existing MainActivity in the task is brought forward and the
            // screens above it are removed.
            homeIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(homeIntent);
            progressDialog.dismiss();
            finish();
            }, 100);
        });
        btn_share.setOnClickListener(v->{
            // The capture covers only the app's content view, not the status bar. The button is
            // tapped only after layout, so the view already has a non-zero size.
            Bitmap bitmap =screenShot(getWindow().getDecorView().findViewById(android.R.id.content));
            share(bitmap);
            // finish runs right after share returns, whether or not the image could be stored, so
            // coming back from the chooser does not return to this screen.
            finish();
        });
    }

    private Bitmap screenShot(View view){
        // The bitmap matches the view's current pixel size, and view.draw paints the view and its
        // children into it.
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        view.draw(canvas);
        return bitmap;
    }

    private void share(Bitmap bitmap){
        // insertImage saves the bitmap to the device image store and returns a content URI string,
        // or null when it cannot.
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
        // The chooser lets the user pick the target app; the stored image travels as EXTRA_STREAM.
        startActivity(Intent.createChooser(shareIntent, "Share Transaction"));
    }
}
