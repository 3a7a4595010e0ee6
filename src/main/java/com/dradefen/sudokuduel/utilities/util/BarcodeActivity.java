/*
 * Abstract activity that launches an external barcode scanner app by intent and passes the scanned
 * text to the subclass's handleBarcode. Request code 0 both starts the scan and identifies its
 * result, so subclasses should not start other activities for result with code 0, or their results
 * would be treated as scans.
 */
package com.dradefen.sudokuduel.utilities.util;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.widget.Toast;

public abstract class BarcodeActivity extends Activity {

    public void scanBarcode() {

        Intent intent = new Intent("com.google.zxing.client.android.SCAN");
        intent.setPackage("com.google.zxing.client.android");
        intent.putExtra("SCAN_MODE", "ONE_D_MODE,QR_CODE_MODE,DATA_MATRIX_MODE");

        try {
            // If no app handles the scan intent, a toast is shown and no result ever arrives.
            startActivityForResult(intent, 0);
        } catch (ActivityNotFoundException e) {

            Toast.makeText(this, "Barcode program not found", Toast.LENGTH_LONG).show();

        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 0) {
            if (resultCode == RESULT_OK) {
                String contents = data.getStringExtra("SCAN_RESULT");
                String format = data.getStringExtra("SCAN_RESULT_FORMAT");
                // Handle successful scan
                Toast.makeText(this, "Scanned " + contents + "(" + format + ")", Toast.LENGTH_LONG).show();

                handleBarcode(contents);

            } else if (resultCode == RESULT_CANCELED) {
                // Handle cancel
                Toast.makeText(this, "Scan canceled", Toast.LENGTH_LONG).show();
            }
        }
    }

    public abstract void handleBarcode(String contents);
}
