/*
 * Registers a customer through Aadhaar eKYC using a USB fingerprint scanner. The user can show the
 * first attached USB device, then launch the registered-device capture intent; onActivityResult
 * stores the result in piddata. submitDetails sends that PID data with the Aadhaar and mobile
 * numbers as an "ekyc" request. A capture is needed before submitting, because piddata starts
 * empty and is set only by a successful capture result. A "TXN" status code opens the Dmt screen
 * and closes this one, and any other reply only shows its message.
 */
package com.evleria.humaypay;

import android.content.Context;
import android.content.Intent;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import java.util.HashMap;
import java.util.regex.Pattern;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class AddDmtNew extends AppCompatActivity {

    /**
     * deviceInfoInput and pidDataInput display the USB device summary and the captured PID XML;
     * submitDetails does not read what is typed into them.
     */
    private EditText  MobileNumberInput, deviceInfoInput, pidDataInput, aadhaarNumberInput;
    private Button checkDeviceButton, scanDeviceButton, submitButton;

    /**
     * Matched in onActivityResult to recognise the reply from the capture app.
     */
    private static final int MANTRA_RD_REQUEST_CODE = 100;

    /**
     * Set only by a capture result with a non-null PID_DATA extra, and kept across later failed or
     * canceled captures.
     */
    private String piddata = "";

    Context mContext;

    private AuthService authService;

    SessionManager sessionManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_dmt_new);

        mContext = this;
        sessionManager = new SessionManager(this);

        MobileNumberInput = findViewById(R.id.number);
        deviceInfoInput = findViewById(R.id.firstname_input);
        aadhaarNumberInput = findViewById(R.id.adharnumber);
        pidDataInput = findViewById(R.id.secondname_input);

        checkDeviceButton = findViewById(R.id.checkdevice);
        scanDeviceButton = findViewById(R.id.scandevice);
        submitButton = findViewById(R.id.submit_button);

        authService = ApiClient.getRetrofitInstance().create(AuthService.class);

        // Set up the toolbar
        Toolbar toolbar = findViewById(R.id.toolbarn);
        setSupportActionBar(toolbar); // Set the toolbar as the app bar

        // Set custom back arrow click listener
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Handle back arrow click here
                onBackPressed();
            }
        });

        // Check Device
        checkDeviceButton.setOnClickListener(v -> checkDevice());

        // Scan Fingerprint Device
        scanDeviceButton.setOnClickListener(v -> capturePIDData());

        // Submit Button
        submitButton.setOnClickListener(v -> submitDetails());
    }

    /**
     * Reports only the first device the USB device map yields; with several devices attached,
     * which one appears depends on the HashMap's iteration order.
     */
    private void checkDevice() {
        UsbManager usbManager = (UsbManager) getSystemService(USB_SERVICE);

        if (usbManager != null) {
            HashMap<String, UsbDevice> deviceList = usbManager.getDeviceList();

            if (!deviceList.isEmpty()) {
                UsbDevice device = deviceList.values().iterator().next();

                // Get device details
                String deviceName = device.getDeviceName(); // e.g., /dev/bus/usb/001/003
                String manufacturerName = device.getManufacturerName();
                String productName = device.getProductName();

                // Concatenate details
                String connectedDeviceInfo = "Device: " + deviceName;
                // The manufacturer and product names can be null, so each is added only when
                // present; a device with neither shows just "Device: " and its bus path.
                if (manufacturerName != null) {
                    connectedDeviceInfo += ", Manufacturer: " + manufacturerName;
                }
                if (productName != null) {
                    connectedDeviceInfo += ", Model: " + productName;
                }

                // Display in the EditText and as a toast
                deviceInfoInput.setText(connectedDeviceInfo);
                Toast.makeText(this, connectedDeviceInfo, Toast.LENGTH_SHORT).show();
            } else {
                // No devices connected
                Toast.makeText(this, "No device connected. Please connect a device.", Toast.LENGTH_SHORT).show();
            }
        } else {
            // Failed to access USB Manager
            Toast.makeText(this, "Unable to access USB Manager.", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Needs at least one USB device before launching the capture intent, but does not check which
     * device it is.
     */
    private void capturePIDData() {
        UsbManager usbManager = (UsbManager) getSystemService(USB_SERVICE);

        // Check if a device is connected
        if (usbManager != null && !usbManager.getDeviceList().isEmpty()) {
            try {
                Intent intent = new Intent("in.gov.uidai.rdservice.fp.CAPTURE");
                intent.putExtra("PID_OPTIONS", getPIDOptions());
                // startActivityForResult throws ActivityNotFoundException when no installed app
                // handles the capture action, and the catch below turns that into a toast.
                startActivityForResult(intent, MANTRA_RD_REQUEST_CODE);
            } catch (Exception e) {
                Toast.makeText(this, "Mantra RD Service app not installed.", Toast.LENGTH_SHORT).show();
            }
        } else {
            Toast.makeText(this, "No device connected. Please connect a device first.", Toast.LENGTH_SHORT).show();
        }
    }


    /**
     * Returns the same fixed options XML on every call, so every capture asks for the same
     * settings.
     */
    private String getPIDOptions() {
        return "<?xml version=\"1.0\" encoding=\"UTF-8\" standalone=\"yes\"?>" +
                "<PidOptions ver=\"1.0\">" +
                "   <Opts env=\"P\" fCount=\"1\" fType=\"0\" iCount=\"0\" iType=\"0\" pCount=\"0\" pType=\"0\" " +
                "format=\"0\" pidVer=\"2.0\" timeout=\"10000\" otp=\"\" wadh=\"18f4CEiXeXcfGXvgWA/blxD+w2pw7hfQPY45JMytkPw=\"/>" +
                "   <Demo/>" +
                "   <CustOpts/>" +
                "</PidOptions>";
    }

    /**
     * Sends the eKYC request only when the Aadhaar number is valid and a PID capture exists; the
     * mobile number is sent as typed, with only trimming.
     */
    private void submitDetails() {
        // Get the entered values
        String aadharno = aadhaarNumberInput.getText().toString().trim();
        String mobile = MobileNumberInput.getText().toString().trim();

        // Validate Aadhaar number and ensure fingerprint has been scanned
        if (validateAadhaar(aadharno) && !piddata.isEmpty()) {

            String authHeader = sessionManager.getAppToken();
            // Needs a logged-in user in the session, because getUserData() is dereferenced
            // directly.
            String userId = String.valueOf(sessionManager.getUserData().getId());

            Call<PdmtTransactionResponse> call = authService.performPdmtTransaction(authHeader, userId, "ekyc",
                    piddata, aadharno, mobile);

            // Call the API
            call.enqueue(new Callback<PdmtTransactionResponse>() {
                @Override
                public void onResponse(Call<PdmtTransactionResponse> call, Response<PdmtTransactionResponse> response) {
                    if (response.isSuccessful() && response.body() != null) {
                        PdmtTransactionResponse transactionResponse = response.body();
                        // The check ignores case, so "txn" also counts as success; any other code
                        // leaves the user on this screen to try again.
                        if ("TXN".equalsIgnoreCase(transactionResponse.getStatuscode())) {
                            showToast(transactionResponse.getMessage());
                            navigateToDmtPage();
                        } else {
                            showToast(transactionResponse.getMessage());
                        }
                    } else {
                        showToast("Failed to submit details. Please try again.");
                    }
                }

                @Override
                public void onFailure(Call<PdmtTransactionResponse> call, Throwable t) {
                    showToast("API call failed: " + t.getMessage());
                }
            });
        } else {
            showToast("Please provide valid Aadhaar number and capture PID data.");
        }
    }

    // Aadhaar validation
    private boolean validateAadhaar(String aadhaarNumber) {
        // Pattern.matches requires the whole string to match, so only exactly 12 digits pass; for
        // example "123456789012" passes, while "1234 5678 9012" or an 11-digit number fails.
        return Pattern.matches("\\d{12}", aadhaarNumber);
    }

    private void showToast(String message) {
        Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
    }

    private void navigateToDmtPage() {
        Intent intent = new Intent(this, Dmt.class);
        startActivity(intent);
        // Finishing after starting Dmt takes this screen off the back stack, so going back from
        // Dmt does not return here.
        finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == MANTRA_RD_REQUEST_CODE) {
            // An OK result whose PID_DATA is null changes nothing and shows no message.
            if (resultCode == RESULT_OK && data != null) {
                String pid = data.getStringExtra("PID_DATA");
                if (pid != null) {
                    piddata = pid;
                    pidDataInput.setText(piddata);
                    showToast("PID Data captured successfully.");
                }
            } else {
                showToast("Fingerprint capture canceled or failed.");
            }
        }
    }
}
