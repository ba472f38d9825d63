package com.quavemex.codescanner.ui.camera;

import android.hardware.Camera;

/**
 * Opens the camera that frames are taken from, for the facing value the scanner asks for.
 */
public interface FrameProcessor {
    Camera openCamera(int facing);
}
