package com.quavemex.codescanner;

/**
 * Scanner events delivered by BarcodeCaptureFragment and ScanCallbackBase.
 */
public interface CameraEventListener {

    void onLowStorage();

    void onPermissionDenied();

    void onBarcodeDetected(j.d.a.d.h.e.a barcode);
}
