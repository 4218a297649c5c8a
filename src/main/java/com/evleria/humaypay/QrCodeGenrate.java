package com.evleria.humaypay;

import android.content.Context;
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

import com.squareup.picasso.Picasso;

public class QrCodeGenrate extends AppCompatActivity {
    Context mContext;
    SessionManager sessionManager;
    TextView tvName, tvUPIId;
    ImageView qrCodeImageView;

    Button btnShareQr;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_qr_code_genrate);
        mContext = this;
        sessionManager = new SessionManager(mContext);

        tvName = findViewById(R.id.tvName);
        qrCodeImageView = findViewById(R.id.qrCodeImageView);
        btnShareQr = findViewById(R.id.btnShareQr);

        tvName.setText(sessionManager.getUserData().getName());

        String vpaAccount = sessionManager.getUserData().getVpa_account();

        generateQRCode(vpaAccount, qrCodeImageView);

        btnShareQr.setOnClickListener(view -> {
            Bitmap b=screenShot(getWindow().getDecorView().findViewById(android.R.id.content));
            share(b);
            // finish() runs even when share() returned early after its toast, so a failed save
            // still closes this screen.
            finish();
        });
    }

    private void generateQRCode(String vpaAccount, ImageView imageView) {
        // The QR web service's address is a setting: by default the one of ApiClient's backend
        // (the stand-in draws the image); "humaypay.qrUrl" overrides it.
        String baseUrl = System.getProperty("humaypay.qrUrl", ApiClient.getBaseUrl() + "v1/create-qr-code/?data=");
        String encodedVpaAccount = "upi://pay?pa=" + vpaAccount;

        String qrCodeUrl = baseUrl + encodedVpaAccount;
        // Picasso loads the image asynchronously, so a share tapped before it arrives captures the
        // screen without the QR code.
        Picasso.get().load(qrCodeUrl).into(imageView);
    }

    private Bitmap screenShot(View view)
    {
        // The view must already be laid out, because createBitmap throws IllegalArgumentException
        // for a zero width or height; ARGB_8888 takes four bytes per pixel.
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        view.draw(canvas);
        return bitmap;
    }

    private void share(Bitmap b) {
        // Each share adds a new image entry to the media store. The returned string is the content
        // URI to attach, or null when the image could not be saved.
        String pathofBmp = MediaStore.Images.Media.insertImage(getContentResolver(), b, "title", null);
        if (pathofBmp == null) {
            Toast.makeText(this, "Unable to share the QR code", Toast.LENGTH_SHORT).show();
            return;
        }
        // The content URI of the saved image is what the receiving app reads through EXTRA_STREAM.
        Uri uri = Uri.parse(pathofBmp);

        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.setType("image/*");
        shareIntent.putExtra(Intent.EXTRA_SUBJECT, "Star App");
        shareIntent.putExtra(Intent.EXTRA_TEXT, "");
        shareIntent.putExtra(Intent.EXTRA_STREAM, uri);

        startActivity(Intent.createChooser(shareIntent, "hello hello"));
    }
}
