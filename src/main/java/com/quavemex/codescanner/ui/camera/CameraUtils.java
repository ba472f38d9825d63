package com.quavemex.codescanner.ui.camera;

import android.hardware.Camera;

public final class CameraUtils {
    private CameraUtils() {
    }

    /**
     * Index of the first camera with the given facing, or -1 when there is none.
     */
    public static int findCameraIndex(int facing) {
        Camera.CameraInfo info = new Camera.CameraInfo();
        for (int i = 0; i < Camera.getNumberOfCameras(); i++) {
            Camera.getCameraInfo(i, info);
            if (info.facing == facing) {
                return i;
            }
        }
        return -1;
    }
}
