package com.quavemex.codescanner;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import co.uk.zaltevel.android.R;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.vision.Detector;
import com.google.android.gms.vision.MultiProcessor;
import com.google.android.gms.vision.barcode.Barcode;
import com.quavemex.codescanner.ui.camera.CameraSource;
import com.quavemex.codescanner.ui.camera.CameraSourcePreview;

import java.io.IOException;

/**
 * Uses the barcode detector to display a preview and process detected barcodes.
 * The fragment reads layout attributes to initialize detector options.
 */

public class BarcodeCaptureFragment extends CameraFragmentBase
{
    private static final String TAG = BarcodeCaptureFragment.class.getSimpleName();

    private CameraSource cameraSource;
    private CameraSourcePreview preview;

    /**
     * Initializes the detector, its processor and the camera source.
     */
    private void startCamera(final boolean autoFocus, final boolean flashEnabled)
    {
        // Initialize the underlying detector.
        Detector<Barcode> detector = getDetector();
        // Attach an adapter to process detected items.
        ScanCallbackListener factory = new ScanCallbackListener(BarcodeCaptureFragment.this);
        // The callback holds this fragment, so each detection reaches the fragment's listener.
        detector.setProcessor(new MultiProcessor.Builder<>(factory).build());

        // Low storage is checked only while the detector is not operational.
        if (!detector.isOperational()) {
            // The detector is not operational yet; report low storage to the listener.
            IntentFilter lowStorageFilter = new IntentFilter(Intent.ACTION_DEVICE_STORAGE_LOW);
            // Registering a null receiver returns the sticky storage-low intent, which is non-null
            // only while storage is low.
            boolean hasLowStorage = getActivity().registerReceiver(null, lowStorageFilter) != null;

            if (hasLowStorage) {
                listener.onLowStorage();
            }
        }

        // Get the dimensions of the screen.
        DisplayMetrics dm = new DisplayMetrics();
        ((Activity)getContext()).getWindowManager().getDefaultDisplay().getMetrics(dm);
        // The context must be an Activity, or the cast above throws.
        int height = dm.heightPixels;
        int width = dm.widthPixels;


        // Build the camera source from the detector and the fragment's options.
        CameraSource.CameraSourceBuilder builder = new CameraSource.CameraSourceBuilder(getContext(), detector)
                .setRotation(getRotation())
                .setRequestedPreviewSize(height, width)
                .setRequestedFps(15.0f)
                .setFrameProcessor(getProcessor())
                .setFocusMode(autoFocus ? Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE : null)
                .setFlashMode(flashEnabled ? Camera.Parameters.FLASH_MODE_TORCH : null );

        // Built but not started here. onResume starts it through the preview whenever it is
        // non-null.
        cameraSource = builder.build();
    }

    /**
     * Starts the camera when the camera permission is granted, otherwise requests it.
     */
    private void checkPermissionAndStart(boolean usePermissionRequest)
    {
        // True starts the camera at once. False asks for the camera permission.
        if (usePermissionRequest) {
            boolean autoFocus = isAutoFocus();
            boolean useFlash = isFlashEnabled();
            startCamera(autoFocus, useFlash);
        } else {
            // Camera permission is not granted. Request permission first.
            // 3034 must match the code checked in onRequestPermissionsResult.
            requestPermissions(new String[]{Manifest.permission.CAMERA}, 3034);
        }
    }

    //==============================================================================================
    // Camera Source Preview
    //==============================================================================================

    /**
     * Restarts the camera.
     */
    @Override
    public void onResume() {
        super.onResume();
        // Check that the device has Play Services available.
        final int isAvailable = GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(getContext());
        // Missing Play Services only shows an error dialog with request code 9001. Starting the
        // preview still goes ahead.
        if (isAvailable != ConnectionResult.SUCCESS)
            GoogleApiAvailability.getInstance().getErrorDialog(getActivity(), isAvailable, 9001).show();

        if (cameraSource != null) {
            try {
                // On failure the source is released and cleared. Later resumes skip starting until
                // startCamera builds a new one.
                preview.start(cameraSource);
            } catch (IOException e) {
                Log.e(TAG, "Unable to start camera source.", e);
                cameraSource.release();
                cameraSource = null;
            }
        }
    }

    /**
     * Stops the camera.
     */
    @Override
    public void onPause() {
        super.onPause();
        // Stops without releasing, so the next onResume can start the same source again.
        if (preview != null) preview.stop();
    }

    /**
     * Releases the camera preview.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        // The preview may be null if no view was ever created.
        if (preview != null) preview.release();
    }

    /**
     * Starts the camera if the camera permission was granted, otherwise notifies the listener.
     *
     * @param requestCode  The request code passed in {@link #requestPermissions(String[], int)}.
     * @param permissions  The requested permissions.
     * @param grantResults The grant results for the corresponding permissions
     *                     which is either {@link PackageManager#PERMISSION_GRANTED}
     *                     or {@link PackageManager#PERMISSION_DENIED}.
     * @see #requestPermissions(String[], int)
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults)
    {
        // Any other request code is reported as a denial.
        boolean cameraPermissionGranted = requestCode == 3034;
        if (!cameraPermissionGranted) {
            listener.onPermissionDenied();

            return;
        }

        // Only the first entry is checked. Empty results, as from an interrupted request, count as
        // denied.
        if (grantResults.length != 0 && Manifest.permission.CAMERA.equals(permissions[0]) && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            boolean autoFocus = isAutoFocus();
            boolean useFlash = isFlashEnabled();
            startCamera(autoFocus, useFlash);
            return;
        }

        listener.onPermissionDenied();
    }

    //==============================================================================================
    // Lifecycle
    //==============================================================================================

    /**
     * Checks the camera permission and starts the camera.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        CameraPermissionState permissionState = getPermissionState();
        // With no permission state the permission is requested. Otherwise the camera starts only
        // when the check reports it as granted.
        if (null == permissionState)
            checkPermissionAndStart(false);
        else checkPermissionAndStart(ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment's view is attached by the fragment manager.
        return inflater.inflate(R.layout.fragment_preview, container, false);
    }

    /**
     * Looks up the camera preview view.
     */
    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The layout must contain a CameraSourcePreview with id preview. onResume and onPause rely
        // on this field.
        preview = (CameraSourcePreview)view.findViewById(R.id.preview);
    }

}
