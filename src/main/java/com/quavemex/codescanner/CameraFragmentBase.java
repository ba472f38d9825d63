/*
 * Base fragment that keeps capture options and the event listener for its subclass, and lazily
 * builds one barcode detector from them. Options come from layout attributes in onInflate or from
 * chained setters. The value named facing must be set before getDetector is first called, because
 * the detector is built once and then reused.
 */
package com.quavemex.codescanner;

import android.content.Context;
import android.content.res.TypedArray;
import android.os.Bundle;
import android.util.AttributeSet;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import com.google.android.gms.vision.Detector;
import com.google.android.gms.vision.barcode.Barcode;
import com.google.android.gms.vision.barcode.BarcodeDetector;
import com.quavemex.codescanner.ui.camera.FrameProcessor;

public abstract class CameraFragmentBase extends Fragment{

    private int rotation;
    protected CameraEventListener listener;

    private int facing;
    private boolean autoFocus;
    private boolean flashEnabled;
    private BarcodeDetector detector;

    private FrameProcessor processor;
    private CameraPermissionState permissionState;

    public int getRotation() { return rotation; }

    public FrameProcessor getProcessor() { return processor; }

    public Detector<Barcode> getDetector () {
        if (detector == null) {
            BarcodeDetector.Builder builder = new BarcodeDetector.Builder(getContext());
            // The value stored as facing is passed here as the barcode format mask.
            builder.setBarcodeFormats(facing);
            detector = builder.build();
        }

        return detector;
    }
    /**
     * A null state makes the capture fragment request the camera permission; a non-null one makes
     * it check the current grant first.
     */
    public CameraPermissionState getPermissionState() { return permissionState; }

    public boolean isAutoFocus() { return autoFocus; }

    public boolean isFlashEnabled() { return flashEnabled; }

    public CameraFragmentBase setFacing(int facing) {
        this.facing = facing;
        return this;
    }

    public CameraFragmentBase setAutoFocus(boolean autoFocus) {
        this.autoFocus = autoFocus;
        return this;
    }

    public CameraFragmentBase setProcessor(FrameProcessor frameProcessor) {
        this.processor = frameProcessor;
        return this;
    }

    public CameraFragmentBase setPermissionState(CameraPermissionState permissionState) {
        this.permissionState = permissionState;
        return this;
    }

    /**
     * Must be set before permission results or detections arrive, because the capture fragment
     * calls the listener without a null check.
     */
    public void setListener(CameraEventListener listener) {
        this.listener = listener;
    }

    @Override
    public void onInflate(@NonNull Context context, @NonNull AttributeSet attrs, Bundle savedInstanceState)
    {
        super.onInflate(context, attrs, savedInstanceState);

        // Values are read by their index in ScannerAttrs.attrs.
        TypedArray a = context.obtainStyledAttributes(attrs, ScannerAttrs.attrs);
        // Indices follow the order of ScannerAttrs.attrs: 0 autofocus, 1 rotation, 2 facing, 3
        // flash. Flash and rotation have no setter, so only layout attributes set them.
        flashEnabled = a.getBoolean(3, false);
        autoFocus = a.getBoolean(0, false);
        facing = a.getInt(2, 0);
        rotation = a.getInt(1, 0);
        // The TypedArray must be recycled once read, so it is released after the last read.
        a.recycle();
    }
}
