package com.quavemex.codescanner;

import java.util.Objects;

abstract class ScanCallbackBase implements j.d.a.d.h.c.b {

    // Forwards each detected barcode to the fragment's listener.
    @Override
    public j.d.a.d.h.d a(final Object obb) {

        // Any subclass other than ScanCallbackListener fails this cast.
        BarcodeCaptureFragment fragment = ((ScanCallbackListener) this).fragment;

        final j.d.a.d.h.e.a item = (j.d.a.d.h.e.a) obb;
        Objects.requireNonNull(fragment);
        fragment.listener.onBarcodeDetected(item);

        // A new result object is returned for every detection.
        return new j.d.a.d.h.d();
    }
}
