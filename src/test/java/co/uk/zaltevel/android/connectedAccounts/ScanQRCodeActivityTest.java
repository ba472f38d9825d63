/*
 * Drives the QR scanner end to end under Robolectric. The test logs in, opens connected accounts,
 * clicks scan, builds the scanner from the intent that was started, and pushes a code through the
 * CameraOnDevice shadow. A recognised code starts the connect-vehicle screen, where a vehicle row
 * is clicked and saved. The result is checked twice: by the next activity started, and by the
 * vehicles the backend returns for account 1. Setup resets the backend and grants the camera
 * before each test, and one test revokes that grant to follow the refusal path.
 */
package co.uk.zaltevel.android.connectedAccounts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.view.ViewGroup;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;

import app.api.DeleteAccountRequest2;
import co.uk.zaltevel.android.R;
import co.uk.zaltevel.android.testing.BackendTest;
import co.uk.zaltevel.android.testing.CameraOnDevice;
import co.uk.zaltevel.android.testing.Views;

/**
 * Connected accounts opens the QR scanner; the phone's camera (CameraOnDevice) shows it a
 * car's QR code, the scanner (the code scanner library over the vision SDK) reads it, and the car is
 * connected to the vehicle chosen on the stand-in backend. Then the codes the scanner does not take.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = CameraOnDevice.class)
public class ScanQRCodeActivityTest extends BackendTest {

    /**
     * Runs before every test: it starts a fresh backend, installs the camera shadow and grants the
     * camera permission, so no state carries over between tests.
     */
    @Before
    public void phoneWithCamera() {
        restartBackend();
        CameraOnDevice.install();
        shadowOf(app()).grantPermissions(Manifest.permission.CAMERA);
    }

    /**
     * Takes the activity through create, start and resume, with the given intent as its starting
     * intent.
     */
    private static <T extends Activity> T open(Class<T> screen, Intent intent) {
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    /**
     * Waits until the activity has asked to start another screen, then takes that intent off the
     * queue, so a second call sees the next one rather than the same one; it fails if none came.
     */
    private static Intent next(Activity activity) {
        idleUntil(() -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertNotNull(next);
        return next;
    }

    /** The scanner, opened from connected accounts' scan button. */
    private ScanQRCodeActivity scanner() {
        logIn();
        ConnectedAccountsActivity accounts = open(ConnectedAccountsActivity.class, new Intent(app, ConnectedAccountsActivity.class));
        // Under Robolectric the scan button only records a start request, so the scanner is built
        // from that recorded intent by hand.
        accounts.findViewById(R.id.scan_qr_code_button).performClick();
        return open(ScanQRCodeActivity.class, next(accounts));
    }

    /** Connect-vehicle screen: the vehicle with the number plate is chosen and saved. */
    private static void connect(ConnectVehicleActivity connect, String vrm) {
        ViewGroup list = connect.findViewById(R.id.vehicles_list);
        // The vehicle list fills from the backend, so the test waits until some row shows the
        // plate.
        idleUntil(() -> Views.withText(list, vrm) != null);
        // Each row that contains the plate is clicked, so if several rows show it, each one gets a
        // click.
        for (int i = 0; i < list.getChildCount(); i++) {
            if (Views.withText(list.getChildAt(i), vrm) != null) {
                list.getChildAt(i).performClick();
            }
        }
        // Saving sends the connection; with no row clicked the screen refuses it, as
        // aVehicleMustBeChosen shows.
        connect.findViewById(R.id.save_button).performClick();
    }

    @Test
    public void aScannedCarIsConnectedToTheChosenVehicle() throws Exception {
        ScanQRCodeActivity scanner = scanner();
        // An in-car web code: the scanner takes it and starts the connect-vehicle screen.
        CameraOnDevice.show(scanner, "https://connect.example-motors.example/incar/EXM-QR-0002");
        ConnectVehicleActivity connect = open(ConnectVehicleActivity.class, next(scanner));
        connect(connect, "AB12CDE");
        // Success shows first as the screen started after saving; the backend's vehicle list then
        // confirms the plate was stored.
        assertEquals(SuccessfullyConnectedActivity.class.getName(), next(connect).getComponent().getClassName());
        // Reads account 1's vehicles back through DeleteAccountRequest2, and the first one must
        // have the plate just chosen.
        assertEquals("AB12CDE", first(new DeleteAccountRequest2(app, "1").observable()).getVehicles().get(0).getVrm());
    }

    /** A dealer's code (provider, hashed account id and VIN) connects the car to that provider. */
    @Test
    public void aDealersCodeConnectsTheCar() throws Exception {
        ScanQRCodeActivity scanner = scanner();
        // The dealer code is the connecteddrive prefix and the 1 segment, then the 64-character
        // SHA-256 hex of the account id, then that of the VIN, joined by slashes.
        CameraOnDevice.show(scanner, "sample://connecteddrive/1/" + sha256("EXM-GCID-7301") + "/" + sha256("EXM00000000000001"));
        ConnectVehicleActivity connect = open(ConnectVehicleActivity.class, next(scanner));
        connect(connect, "AB12CDE");
        assertEquals(SuccessfullyConnectedActivity.class.getName(), next(connect).getComponent().getClassName());
        assertEquals("AB12CDE", first(new DeleteAccountRequest2(app, "1").observable()).getVehicles().get(0).getVrm());
    }

    /** Codes that are no car's: the scanner says so and keeps scanning. */
    @Test
    public void otherCodesAreNotRecognised() throws Exception {
        ScanQRCodeActivity scanner = scanner();
        // Three refusals: a web address outside the car's domain, a dealer path whose parts are
        // not the number and two 64-character hashes, and a path with only one short part after
        // the number.
        for (String code : new String[]{"https://www.example.com/menu", "sample://connecteddrive/dealer/abc/def", "sample://connecteddrive/1/abc"}) {
            // The toast record is cleared on each pass so that the wait below sees only this
            // code's toast.
            ShadowToast.reset();
            CameraOnDevice.show(scanner, code);
            idleUntil(() -> ShadowToast.getTextOfLatestToast() != null);
            // The code itself is the assert message, so a failure names the code that was taken.
            assertEquals(code, app.getString(R.string.qr_code_not_recognised), ShadowToast.getTextOfLatestToast());
        }
        // No screen was started and the scanner is still open, so it keeps scanning after each
        // refusal.
        assertNull(shadowOf(scanner).getNextStartedActivity());
        assertFalse(scanner.isFinishing());
    }

    /** The camera is refused when the scanner asks for it: the scanner closes. */
    @Test
    public void theScannerClosesWithoutTheCamera() {
        // Revokes the grant made in setup, so the scanner has to ask for the camera at runtime.
        shadowOf(app()).denyPermissions(Manifest.permission.CAMERA);
        ScanQRCodeActivity scanner = scanner();
        ShadowActivity.PermissionsRequest asked = shadowOf(scanner).getLastRequestedPermission();
        assertEquals(Manifest.permission.CAMERA, asked.requestedPermissions[0]);
        // Robolectric does not answer the request itself, so the denial is fed back by calling the
        // result handler with the recorded request code.
        scanner.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[]{PackageManager.PERMISSION_DENIED});
        assertTrue(scanner.isFinishing());
        // The result set is the scanner's own cancel code.
        assertEquals(ScanQRCodeActivity.RESULT_CANCELED_CODE, shadowOf(scanner).getResultCode());
    }

    /** Saving with no vehicle chosen sends nothing and asks for one. */
    @Test
    public void aVehicleMustBeChosen() throws Exception {
        ScanQRCodeActivity scanner = scanner();
        CameraOnDevice.show(scanner, "https://connect.example-motors.example/incar/EXM-QR-0002");
        ConnectVehicleActivity connect = open(ConnectVehicleActivity.class, next(scanner));
        // Save is clicked with nothing chosen in the list.
        connect.findViewById(R.id.save_button).performClick();
        assertEquals(app.getString(R.string.connected_accounts_vehicle_required), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(connect).getNextStartedActivity());
    }

    /** An in-car code that is no provider's car: the backend refuses it and nothing is connected. */
    @Test
    public void anUnknownCarIsRefused() throws Exception {
        ScanQRCodeActivity scanner = scanner();
        // This code has the in-car form but no car behind it on the backend: the scanner still
        // opens the connect screen, and the refusal only comes on save.
        CameraOnDevice.show(scanner, "https://connect.example-motors.example/incar/EXM-QR-9999");
        ConnectVehicleActivity connect = open(ConnectVehicleActivity.class, next(scanner));
        connect(connect, "AB12CDE");
        idleUntil(() -> ShadowDialog.getLatestDialog() != null);
        // The refusal text is searched for anywhere in the dialog's view tree.
        assertNotNull(Views.withText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "The code is not a vehicle of a connected-car provider"));
        // The refused connection leaves account 1 with no vehicles.
        assertEquals(0, first(new DeleteAccountRequest2(app, "1").observable()).getVehicles().size());
    }

    /**
     * Hex of SHA-256 over the UTF-8 bytes. Each of the 32 digest bytes becomes two lowercase
     * digits through %02x, so the result is 64 characters; a byte of 0x0a prints as 0a, not a.
     */
    private static String sha256(String text) throws Exception {
        StringBuilder hex = new StringBuilder();
        for (byte b : MessageDigest.getInstance("SHA-256").digest(text.getBytes(StandardCharsets.UTF_8))) {
            hex.append(String.format("%02x", b));
        }
        return hex.toString();
    }
}
