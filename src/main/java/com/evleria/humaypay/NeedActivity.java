/*
 * A contact screen with five buttons. Each button passes a fixed address, URL, email address or
 * phone number to a helper, which builds an implicit intent and hands it to the system. Only the
 * maps helper checks that an app can handle its intent before starting it.
 */
package com.evleria.humaypay;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import androidx.appcompat.app.AppCompatActivity;

public class NeedActivity extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_need);
        Button navigateRegisteredOffice = findViewById(R.id.navigate_registered_office);
        // Both office buttons pass the same address text; its embedded line breaks are
        // percent-encoded later by Uri.encode.
        navigateRegisteredOffice.setOnClickListener(v -> openGoogleMaps("1st Floor, No. 12 Sample Street, Sample Colony,\n" +
                " Sample Town, Sample District,Sample State,\n" +
                "000000"));

        Button navigateCorporateOffice = findViewById(R.id.navigate_corporate_office);
        navigateCorporateOffice.setOnClickListener(v -> openGoogleMaps("1st Floor, No. 12 Sample Street, Sample Colony,\n" +
                " Sample Town, Sample District,Sample State,\n" +
                "000000"));

        Button visitWebsite = findViewById(R.id.visit_website);
        visitWebsite.setOnClickListener(v -> openWebsite("https://payapp.example/"));

        Button sendEmail = findViewById(R.id.send_email);
        sendEmail.setOnClickListener(v -> sendEmail("support@payapp.example"));

        Button whatsappSupport = findViewById(R.id.whatsapp_support);
        whatsappSupport.setOnClickListener(v -> sendWhatsAppMessage("5550100000"));
    }

    private void openGoogleMaps(String address) {
        // The geo:0,0?q= form asks the maps app to search for the text instead of opening fixed
        // coordinates. Uri.encode escapes the spaces, commas and newlines in the address.
        Uri gmmIntentUri = Uri.parse("geo:0,0?q=" + Uri.encode(address));
        Intent mapIntent = new Intent(Intent.ACTION_VIEW, gmmIntentUri);
        // The intent is limited to the Google Maps package. If that app is missing,
        // resolveActivity returns null and the tap does nothing.
        mapIntent.setPackage("com.google.android.apps.maps");
        if (mapIntent.resolveActivity(getPackageManager()) != null) {
            startActivity(mapIntent);
        }
    }

    private void openWebsite(String url) {
        Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        startActivity(browserIntent);
    }

    private void sendEmail(String email) {
        // ACTION_SENDTO with a mailto URI limits the choices to email apps, and the chooser asks
        // the user each time.
        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.fromParts("mailto", email, null));
        startActivity(Intent.createChooser(intent, "Send email..."));
    }

    private void sendWhatsAppMessage(String phoneNumber) {
        Intent sendIntent = new Intent(Intent.ACTION_VIEW);
        // The number is put into the phone query parameter unchanged. The https link can be opened
        // by WhatsApp or by a browser, whichever the system picks.
        String url = "https://api.whatsapp.com/send?phone=" + phoneNumber;
        sendIntent.setData(Uri.parse(url));
        startActivity(sendIntent);
    }
}
