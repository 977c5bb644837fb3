/*
 * Stand-in for the barcode scanner's integration, not the real library: the real one is not
 * served to this build. initiateScan asks a camera scanner app, through an action intent, for a
 * result; the scanner hands the scanned text back in the activity result's SCAN_RESULT extra,
 * which parseActivityResult reads.
 */
package com.google.zxing.integration.android;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;

public class IntentIntegrator {

    /**
     * Request code of the scan. It fits in 16 bits, as a support Fragment's request codes must.
     */
    public static final int REQUEST_CODE = 0x5CA;

    private static final String SCAN_ACTION = "com.google.zxing.client.android.SCAN";
    private static final String SCAN_RESULT = "SCAN_RESULT";
    private static final String BEEP_ENABLED = "BEEP_ENABLED";

    private final Fragment fragment;
    private boolean beepEnabled = true;

    private IntentIntegrator(Fragment fragment) {
        this.fragment = fragment;
    }

    /**
     * The scan's result goes to this fragment's onActivityResult.
     */
    public static IntentIntegrator forSupportFragment(Fragment fragment) {
        return new IntentIntegrator(fragment);
    }

    /**
     * Tells the scanner app whether to beep on a scan.
     */
    public IntentIntegrator setBeepEnabled(boolean beepEnabled) {
        this.beepEnabled = beepEnabled;
        return this;
    }

    public void initiateScan() {
        Intent intent = new Intent(SCAN_ACTION);
        intent.putExtra(BEEP_ENABLED, beepEnabled);
        fragment.startActivityForResult(intent, REQUEST_CODE);
    }

    /**
     * Never null. The contents are the scanned text of a successful scan, else null.
     */
    public static IntentResult parseActivityResult(int requestCode, int resultCode, Intent intent) {
        String contents = null;
        if (requestCode == REQUEST_CODE && resultCode == Activity.RESULT_OK) {
            contents = intent.getStringExtra(SCAN_RESULT);
        }
        return new IntentResult(contents);
    }
}
