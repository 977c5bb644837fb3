/*
 * Stand-in for the barcode scanner's scan result, not the real library: the real one is not
 * served to this build. It holds the scanned text that IntentIntegrator read from the activity
 * result.
 */
package com.google.zxing.integration.android;

public class IntentResult {

    private final String contents;

    IntentResult(String contents) {
        this.contents = contents;
    }

    /**
     * The scanned text, or null when the scan was cancelled.
     */
    public String getContents() {
        return contents;
    }
}
