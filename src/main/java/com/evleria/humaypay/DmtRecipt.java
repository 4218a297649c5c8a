package com.evleria.humaypay;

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

/**
 * Shows a money-transfer receipt built from the launching Intent's string extras, stamped with the
 * time this screen opened, and can share a screenshot of itself.
 */
public class DmtRecipt extends AppCompatActivity {

    // UI components for displaying transaction details
    private TextView recipientNameTextView;
    private TextView accountNumberTextView;
    private TextView bankNameTextView;
    private TextView amountTextView;
    private TextView mobileNumberTextView;

    private Button buttonHome;

    private TextView textviewdate; // Displays the current date and time

    private Button btn_share; // Button to share receipt

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Set the layout for the activity
        setContentView(R.layout.activity_dmt_recipt);

        // Initialize UI components
        recipientNameTextView = findViewById(R.id.tv_beneficiary_name);
        accountNumberTextView = findViewById(R.id.tv_account_number);
        bankNameTextView = findViewById(R.id.tv_bank_name);
        amountTextView = findViewById(R.id.transaction_amount);
        mobileNumberTextView = findViewById(R.id.tv_sender_number);
        textviewdate = findViewById(R.id.tv_transaction_date);
        buttonHome = findViewById(R.id.btn_return_to_dashboard);
        btn_share = findViewById(R.id.btn_share);



        // Retrieve data passed via Intent using getStringExtra()
        String beneficiaryName = getIntent().getStringExtra("beneficiaryName");
        // A missing extra comes back as null, so its field shows no text.
        String accountNumber = getIntent().getStringExtra("accountNumber");
        String bankName = getIntent().getStringExtra("bankName");
        String amount = getIntent().getStringExtra("amount");
        String mobileNumber = getIntent().getStringExtra("mobileNumber");

        // Set the retrieved data to the respective TextViews
        recipientNameTextView.setText(beneficiaryName);
        accountNumberTextView.setText(accountNumber);
        bankNameTextView.setText(bankName);
        amountTextView.setText(amount);
        mobileNumberTextView.setText(mobileNumber);

        // Get current date and time
        String currentDateTime = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss", Locale.getDefault()).format(new Date());


        // Set the current date and time to TextView
        textviewdate.setText(currentDateTime);

        // Set up Button's click listener
        buttonHome.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DmtRecipt.this.finish();
            }
        });


        // The share chooser is started before finish(), so it still opens after this receipt
        // closes.
        btn_share.setOnClickListener(v -> {

            // Captures only the layout set by setContentView. createBitmap needs a non-zero width
            // and height, which the content view has once it is on screen and tappable.
            share(screenShot(getWindow().getDecorView().findViewById(android.R.id.content)));
            finish();

        });




    }



    // Method to take a screenshot of the current view
    private Bitmap screenShot(View view) {
        // Create a bitmap with the same dimensions as the view
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);

        // Create a canvas with the bitmap to draw the view onto
        Canvas canvas = new Canvas(bitmap);

        // Draw the view onto the canvas (screen)
        view.draw(canvas);

        // Return the captured bitmap
        return bitmap;
    }


    /**
     * Each share saves a new image into the device's MediaStore images collection and sends its
     * content URI to the chosen app.
     */
    private void share(Bitmap bitmap){

        String pathofBmp = MediaStore.Images.Media.insertImage(getContentResolver(),
                bitmap,"title",null);
        if (pathofBmp == null) {
            Toast.makeText(this, "Unable to share the receipt", Toast.LENGTH_SHORT).show();
            return;
        }

        Uri uri = Uri.parse(pathofBmp);

        Intent intent = new Intent(Intent.ACTION_SEND);
        // A wildcard image type lets any app that accepts images appear in the chooser.
        intent.setType("image/*");
        intent.putExtra(Intent.EXTRA_SUBJECT,"Star App");
        intent.putExtra(Intent.EXTRA_TEXT,"");
        intent.putExtra(Intent.EXTRA_STREAM,uri);

        startActivity(Intent.createChooser(intent,"hello hello"));

    }


}
