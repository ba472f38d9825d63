/*
 * Holds the fragment whose listener the base factory notifies for each new barcode.
 */
package com.quavemex.codescanner;

class ScanCallbackListener extends ScanCallbackBase {

    final BarcodeCaptureFragment fragment;

    ScanCallbackListener(BarcodeCaptureFragment codeScanner) {
        this.fragment = codeScanner;
    }
}
