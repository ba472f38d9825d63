package co.uk.zaltevel.android.testing;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.ImageFormat;
import android.hardware.Camera;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowCamera;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

/**
 * The phone's back camera, for tests (a device: Robolectric's camera, which sees nothing by itself).
 * It remembers the camera the app opens and shows it a picture: show() puts a QR code of the given
 * text in front of the lens, as one NV21 preview frame of the size the app set, handed to the app's
 * preview callback. The screen's preview surface appears first, as the display system would make
 * it. Use with @Config(shadows = CameraOnDevice.class) after install().
 */
@Implements(Camera.class)
public class CameraOnDevice extends ShadowCamera {

    private static Camera opened;
    private static final Set<SurfaceHolder> surfaces = new HashSet<>();

    /** The phone has one camera, facing back; none is open yet. */
    public static void install() {
        ShadowCamera.clearCameraInfo();
        Camera.CameraInfo back = new Camera.CameraInfo();
        back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        ShadowCamera.addCameraInfo(0, back);
        opened = null;
        surfaces.clear();
    }

    @Implementation
    protected static Camera open(int cameraId) {
        opened = ShadowCamera.open(cameraId);
        return opened;
    }

    /** The camera, pointed at a QR code of the text, gives the app one preview frame. */
    public static void show(Activity screen, String text) throws WriterException {
        surfaceAppears(screen.getWindow().getDecorView());
        if (opened == null) {
            throw new AssertionError("the app has not opened the camera");
        }
        Camera.Size size = opened.getParameters().getPreviewSize();
        int width = size.width;
        int height = size.height;
        byte[] frame = new byte[width * height * ImageFormat.getBitsPerPixel(ImageFormat.NV21) / 8];
        Arrays.fill(frame, 0, width * height, (byte) 0xFF);
        Arrays.fill(frame, width * height, frame.length, (byte) 0x80);
        int side = Math.min(width, height);
        BitMatrix code = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, side, side);
        int left = (width - side) / 2;
        int top = (height - side) / 2;
        for (int y = 0; y < side; y++) {
            for (int x = 0; x < side; x++) {
                if (code.get(x, y)) {
                    frame[(top + y) * width + left + x] = 0;
                }
            }
        }
        shadowOf(opened).invokePreviewCallback(frame);
    }

    /** Each preview surface on the screen is created, once. */
    private static void surfaceAppears(View view) {
        if (view instanceof SurfaceView && surfaces.add(((SurfaceView) view).getHolder())) {
            SurfaceHolder holder = ((SurfaceView) view).getHolder();
            for (SurfaceHolder.Callback callback : shadowOf((SurfaceView) view).getFakeSurfaceHolder().getCallbacks()) {
                callback.surfaceCreated(holder);
            }
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                surfaceAppears(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
