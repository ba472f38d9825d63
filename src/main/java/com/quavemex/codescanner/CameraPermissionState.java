/*
 * Empty marker; the capture fragment checks only whether one was set.
 */
package com.quavemex.codescanner;

public class CameraPermissionState {
}
