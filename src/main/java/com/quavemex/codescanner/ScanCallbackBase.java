/*
 * Multi-processor factory that reports each newly tracked barcode to the fragment's listener once,
 * when that barcode's tracker is created.
 */
package com.quavemex.codescanner;

import com.google.android.gms.vision.MultiProcessor;
import com.google.android.gms.vision.Tracker;
import com.google.android.gms.vision.barcode.Barcode;

import java.util.Objects;

abstract class ScanCallbackBase implements MultiProcessor.Factory<Barcode> {

    // Forwards each detected barcode to the fragment's listener.
    @Override
    public Tracker<Barcode> create(final Barcode barcode) {

        // The cast assumes the subclass is ScanCallbackListener; any other subclass throws
        // ClassCastException.
        BarcodeCaptureFragment fragment = ((ScanCallbackListener) this).fragment;

        Objects.requireNonNull(fragment);
        fragment.listener.onBarcodeDetected(barcode);

        return new Tracker<>();
    }
}
