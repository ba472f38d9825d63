package co.uk.zaltevel.android.connectedAccounts;

import android.hardware.Camera;

import com.quavemex.codescanner.ui.camera.FrameProcessor;

/**
 * Shared FrameProcessor instance with no behaviour of its own: it opens the default camera, as
 * CameraSource does without a processor.
 */
public final class CameraNoOpCallback implements FrameProcessor {
    /**
     * This is the single shared instance, and the private constructor prevents any others from
     * being created.
     */
    public static final CameraNoOpCallback INSTANCE = new CameraNoOpCallback();

    private CameraNoOpCallback() {
    }

    @Override
    public Camera openCamera(int facing) {
        return Camera.open();
    }
}
