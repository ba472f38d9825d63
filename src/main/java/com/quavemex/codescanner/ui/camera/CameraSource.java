/*
 * Drives one camera's preview and turns each NV21 preview buffer into a vision Frame for the
 * detector. The nested builder fills the fields of a single instance, and build hands back that
 * same instance, so every setting must be made before start reads it. start opens and configures
 * the camera. stop hands the camera back and clears the field, so a later start opens it again.
 * release also releases the detector.
 */
package com.quavemex.codescanner.ui.camera;

import android.content.Context;
import android.graphics.ImageFormat;
import android.hardware.Camera;
import android.view.SurfaceHolder;

import com.google.android.gms.vision.Detector;
import com.google.android.gms.vision.Frame;

import java.io.IOException;
import java.nio.ByteBuffer;

/**
 * Runs the camera preview and hands every preview frame to the detector.
 */
public class CameraSource {
    private final Detector<?> detector;
    private int rotation;
    private int requestedPreviewWidth;
    private int requestedPreviewHeight;
    private float requestedFps;
    private FrameProcessor frameProcessor;
    private String focusMode;
    private String flashMode;

    /**
     * Non-null exactly while a camera is open; start relies on this to ignore repeated calls, and
     * stop sets it back to null.
     */
    private Camera camera;

    private CameraSource(Context context, Detector<?> detector) {
        this.detector = detector;
    }

    /**
     * Opens the camera through the frame processor, starts its preview on the holder and feeds its
     * frames to the detector. Does nothing while already started.
     */
    public CameraSource start(SurfaceHolder holder) throws IOException {
        if (camera != null) {
            return this;
        }
        // With a frame processor, the back-facing camera comes from it; otherwise Camera.open()
        // picks the default camera.
        camera = frameProcessor != null ? frameProcessor.openCamera(Camera.CameraInfo.CAMERA_FACING_BACK) : Camera.open();
        Camera.Parameters parameters = camera.getParameters();
        parameters.setPreviewSize(requestedPreviewWidth, requestedPreviewHeight);
        // The Camera API takes frame rates in thousandths of a frame per second, so a requested
        // 30f becomes the range 30000 to 30000, a fixed rate.
        parameters.setPreviewFpsRange((int) (requestedFps * 1000), (int) (requestedFps * 1000));
        parameters.setPreviewFormat(ImageFormat.NV21);
        if (focusMode != null) {
            parameters.setFocusMode(focusMode);
        }
        if (flashMode != null) {
            parameters.setFlashMode(flashMode);
        }
        camera.setParameters(parameters);
        // Runs for every preview buffer; each frame is described with the requested size and
        // rotation, not with values read back from the camera.
        camera.setPreviewCallback((data, previewCamera) -> {
            Frame frame = new Frame.Builder()
                    .setImageData(ByteBuffer.wrap(data), requestedPreviewWidth, requestedPreviewHeight, ImageFormat.NV21)
                    .setRotation(rotation)
                    .build();
            detector.receiveFrame(frame);
        });
        camera.setPreviewDisplay(holder);
        camera.startPreview();
        return this;
    }

    public void stop() {
        if (camera != null) {
            camera.stopPreview();
            // Clearing the callback stops frames from reaching the detector before the camera is
            // released.
            camera.setPreviewCallback(null);
            camera.release();
            // Lets a later start open the camera again instead of returning early.
            camera = null;
        }
    }

    public void release() {
        stop();
        // After this the detector is released too, so this source cannot be started again with it.
        detector.release();
    }

    public static class CameraSourceBuilder {
        private final CameraSource cameraSource;

        public CameraSourceBuilder(Context context, Detector<?> detector) {
            cameraSource = new CameraSource(context, detector);
        }

        public CameraSourceBuilder setRotation(int rotation) {
            cameraSource.rotation = rotation;
            return this;
        }

        public CameraSourceBuilder setRequestedPreviewSize(int width, int height) {
            cameraSource.requestedPreviewWidth = width;
            cameraSource.requestedPreviewHeight = height;
            return this;
        }

        public CameraSourceBuilder setRequestedFps(float fps) {
            cameraSource.requestedFps = fps;
            return this;
        }

        public CameraSourceBuilder setFrameProcessor(FrameProcessor frameProcessor) {
            cameraSource.frameProcessor = frameProcessor;
            return this;
        }

        public CameraSourceBuilder setFocusMode(String focusMode) {
            cameraSource.focusMode = focusMode;
            return this;
        }

        public CameraSourceBuilder setFlashMode(String flashMode) {
            cameraSource.flashMode = flashMode;
            return this;
        }

        /**
         * Returns the instance the setters have been filling, not a copy, so builder calls made
         * after build still change it.
         */
        public CameraSource build() {
            return cameraSource;
        }
    }
}
