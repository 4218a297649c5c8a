/*
 * Displays a payment receipt built from Intent extras and the current time, with one button to
 * return to MainActivity and one to share the receipt as an image. onCreate binds the views, fills
 * the labels from the AMOUNT, BENEFICIARY_NAME, ACCOUNT_NUMBER and BANK_NAME string extras, and
 * wires both buttons. Sharing runs screenShot, which renders the content view into a bitmap, and
 * then share, which stores the bitmap in the media store and offers it through a chooser before
 * the activity finishes. The dashboard button shows a progress dialog that cannot be cancelled and
 * navigates after a short delay.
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

public class ReceiptActivity extends AppCompatActivity {

    TextView amountText, beneficiaryText, accountText, bankText, transactionDateTextView,statusTextView;
    ImageView statusImageView;
    ProgressDialog progressDialog;

    Button buttonHome, btn_share;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_receipt);

        amountText = findViewById(R.id.transaction_amount);
        beneficiaryText = findViewById(R.id.tv_bank_name);
        accountText = findViewById(R.id.tv_account_number);
        bankText = findViewById(R.id.tv_beneficiary_name);
        transactionDateTextView = findViewById(R.id.tv_transaction_date);
        buttonHome = findViewById(R.id.btn_return_to_dashboard);
        btn_share = findViewById(R.id.btn_share_transaction);
        statusImageView = findViewById(R.id.sccessone);
        statusTextView = findViewById(R.id.sucess);

        // Initialize ProgressDialog
        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage("Please wait...");
        progressDialog.setCancelable(false); // Prevent dismissing by tapping outside

        // Get the transaction details from the Intent
        String amount = getIntent().getStringExtra("AMOUNT");
        String beneficiaryName = getIntent().getStringExtra("BENEFICIARY_NAME");
        String accountNumber = getIntent().getStringExtra("ACCOUNT_NUMBER");
        String bankName = getIntent().getStringExtra("BANK_NAME");

        // Set TextViews
        amountText.setText("Amount: ₹" + amount);
        // A missing extra arrives as null and concatenation prints it as text, so a missing
        // BANK_NAME gives "Bank: null"; the amount gets only a rupee sign prefix and no number
        // formatting.
        beneficiaryText.setText("Beneficiary: " + beneficiaryName);
        accountText.setText("Account: " + accountNumber);
        bankText.setText("Bank: " + bankName);

        // Set current Date and Time
        String currentDateTime = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss", Locale.getDefault()).format(new Date());
        // The time shown is when this screen was created, not a value from the Intent; the pattern
        // gives day/month/year with a 24-hour clock.
        transactionDateTextView.setText(currentDateTime);

        // Set onClickListener for the "Return to Dashboard" button
        buttonHome.setOnClickListener(v -> {
            progressDialog.show(); // Show progress dialog

            // Wait briefly before navigating back to the dashboard
            buttonHome.postDelayed(() -> {
                Intent intent = new Intent(ReceiptActivity.this, MainActivity.class);
                // With CLEAR_TOP, an existing MainActivity in the task is brought forward and
                // every activity above it, this one included, is removed.
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK); // Clear previous activities if exist
                startActivity(intent);
                // The dialog is dismissed before finish() so it is not left attached to a window
                // that is closing.
                progressDialog.dismiss(); // Dismiss the dialog
                finish(); // Close the current activity
            }, 100); // Delay for 100 ms
        });
        btn_share.setOnClickListener(view -> {
            // android.R.id.content is the root of this layout, so the capture leaves out the
            // status bar and the action bar.
            Bitmap b = screenShot(getWindow().getDecorView().findViewById(android.R.id.content));
            share(b);
            // finish() also runs when share() returned early after its toast, so a failed save
            // still closes the receipt.
            finish();
        });


    }
    private Bitmap screenShot(View view)
    {
        // The width and height must be non-zero, which holds once the view has been laid out, as
        // it has been by the time a button is tapped.
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        view.draw(canvas);
        return bitmap;
    }

    private void share(Bitmap b) {
        // Each share adds another image named "title" to the media store; a null result means the
        // bitmap could not be saved.
        String pathofBmp = MediaStore.Images.Media.insertImage(this.getContentResolver(), b, "title", null);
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

        // The chooser lets the user pick the target app; the subject and the empty text go along
        // with the image stream.
        startActivity(Intent.createChooser(shareIntent, "Share Transaction"));
    }

}
