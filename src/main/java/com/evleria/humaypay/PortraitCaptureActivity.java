package com.evleria.humaypay;

import com.journeyapps.barcodescanner.CaptureActivity;

/**
 * Adds no behavior. All scanning is inherited from CaptureActivity under a separate class name.
 */
public class PortraitCaptureActivity extends CaptureActivity {
    // This class is empty as we don't need to override any behavior
}
