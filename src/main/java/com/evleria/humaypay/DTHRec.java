/*
 * Builds a transaction receipt screen from three string extras (MOBILE, AMOUNT, PROVIDER_NAME)
 * plus the time the screen was created. The home button just closes the screen. The share button
 * first draws the whole content view into a bitmap, then saves that bitmap to the shared media
 * store and hands its URI to a system share chooser, and finally closes the screen.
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
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class DTHRec extends AppCompatActivity {

    private TextView textViewMobile;
    private TextView textViewAmount;
    private TextView textViewProviderName;

    private TextView textviewdate;

    private Button buttonHome;

    private Button btn_share;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dthrec);

        textViewMobile = findViewById(R.id.tv_account_number);
        textViewAmount = findViewById(R.id.transaction_amount);
        textViewProviderName = findViewById(R.id.tv_bank_name);
        textviewdate = findViewById(R.id.tv_transaction_date);

        buttonHome = findViewById(R.id.btn_return_to_dashboard);

        btn_share = findViewById(R.id.btn_share);

        // Retrieve intent extras and populate UI
        if (getIntent() != null) {
            // getStringExtra returns null when a key is missing, so string concatenation then
            // shows text such as "Mobile: null" rather than failing.
            String mobileNumber = getIntent().getStringExtra("MOBILE");
            String amount = getIntent().getStringExtra("AMOUNT");
            String providerName = getIntent().getStringExtra("PROVIDER_NAME");

            // Populate text views
            textViewMobile.setText("Mobile: " + mobileNumber);
            textViewAmount.setText("Amount: " + amount);
            textViewProviderName.setText("Provider: " + providerName);

            // Get the current date and time
            String currentDateTime = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss", Locale.getDefault()).format(new Date());
            textviewdate.setText(currentDateTime);
        }

        // Close this screen on clicking the home button
        buttonHome.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish(); // Return to previous activity
            }
        });
        btn_share.setOnClickListener(v -> {
            // android.R.id.content is the container holding the layout set by setContentView, so
            // the capture excludes the status and navigation bars. finish() right after starting
            // the chooser is fine, because the chooser runs as its own activity.
            share(screenShot(getWindow().getDecorView().findViewById(android.R.id.content)));
            finish();
        });
    }
    /**
     * Needs a laid-out view, since createBitmap rejects a zero width or height, which is the case
     * by the time a click arrives. ARGB_8888 uses 4 bytes per pixel, so a 1080x1920 view takes
     * about 8.3 MB.
     */
    private Bitmap screenShot(View view) {
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        view.draw(canvas);
        return bitmap;
    }

    private void share(Bitmap bitmap) {
        // Every share inserts a new image into the shared media store. The result is a content URI
        // in string form, or null when the image could not be saved.
        String pathofBmp = MediaStore.Images.Media.insertImage(getContentResolver(), bitmap, "title", null);
        if (pathofBmp == null) {
            Toast.makeText(this, "Unable to share the receipt", Toast.LENGTH_SHORT).show();
            return;
        }
        Uri uri = Uri.parse(pathofBmp);
        final Intent shareIntent = new Intent(android.content.Intent.ACTION_SEND);
        shareIntent.setType("image/*");
        shareIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, "Star App");
        shareIntent.putExtra(android.content.Intent.EXTRA_TEXT, "");
        // The receiving app reads the image through this content URI, which is why the bitmap is
        // saved to the media store first instead of being sent directly.
        shareIntent.putExtra(android.content.Intent.EXTRA_STREAM, uri);
        startActivity(Intent.createChooser(shareIntent, "hello hello"));
    }


}
