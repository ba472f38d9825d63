package co.uk.zaltevel.android.connectedAccounts;

import com.quavemex.codescanner.ui.camera.FrameProcessor;

/**
 * Shared FrameProcessor instance with no behaviour of its own.
 */
public final class CameraNoOpCallback implements FrameProcessor {
    /**
     * This is the single shared instance, and the private constructor prevents any others from
     * being created.
     */
    public static final CameraNoOpCallback INSTANCE = new CameraNoOpCallback();

    private CameraNoOpCallback() {
    }
}
