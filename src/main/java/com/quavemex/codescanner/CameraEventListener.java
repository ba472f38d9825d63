/*
 * Callbacks that the barcode capture fragment reports its camera events to.
 */
package com.quavemex.codescanner;

import com.google.android.gms.vision.barcode.Barcode;

public interface CameraEventListener {

    void onLowStorage();

    void onPermissionDenied();

    void onBarcodeDetected(Barcode barcode);
}
