/*
 * Hosts a barcode-capture fragment from the layout and configures it to autofocus, to open cameras
 * through openCamera, and to report events to scannerListener. Each detected barcode's raw value
 * is posted as message 1 to a Handler backed by QrResultHandler. A denied permission ends the
 * activity with RESULT_CANCELED_CODE, and low storage shows a dialog whose dismissal goes to
 * ScanQRDismissFinishListener. An open event is tracked only when the activity has an intent.
 */
package co.uk.zaltevel.android.connectedAccounts

import android.hardware.Camera
import android.os.Bundle
import android.os.Handler
import android.os.Message
import androidx.annotation.Keep
import androidx.appcompat.app.AppCompatActivity
import co.uk.zaltevel.android.R
import co.uk.zaltevel.android.binding.QrCodeScannerBinding
import co.uk.zaltevel.android.dialogs.PopupDialog
import co.uk.zaltevel.android.utils.analytics.CompositeEventTracker
import com.google.android.gms.vision.barcode.Barcode
import com.quavemex.codescanner.BarcodeCaptureFragment
import com.quavemex.codescanner.CameraEventListener
import com.quavemex.codescanner.CameraPermissionState
import com.quavemex.codescanner.ui.camera.CameraUtils

internal class ScanQRCodeActivity : AppCompatActivity() {
	@Keep
	companion object {
		const val RESULT_CANCELED_CODE = 0

		/**
		 * Maps the fragment's camera id to a device index; -1 means no match, and the
		 * RuntimeException propagates out of the processor lambda into the fragment.
		 */
		private fun openCamera(cameraId: Int): Camera {
			val cameraIndex = CameraUtils.findCameraIndex(cameraId)
			if (cameraIndex == -1) {
				throw RuntimeException("Could not find requested camera.")
			}
			return Camera.open(cameraIndex)
		}
	}

	private lateinit var binding: QrCodeScannerBinding
	private lateinit var eventTracker: CompositeEventTracker

	private val scannerListener = object : CameraEventListener {

		override fun onLowStorage() {
			val builder = PopupDialog.PopupDialogBuilder(this@ScanQRCodeActivity)
			builder.setMessage(R.string.qr_code_scanner_low_storage_error)
			builder.setPositiveButton(R.string.ok, null)
			builder.dismissListener = ScanQRDismissFinishListener(this@ScanQRCodeActivity)
			builder.cancelable = true
			builder.show()
		}

		override fun onBarcodeDetected(barcode: Barcode) {
			// The message uses what 1 and carries the raw value as obj; it is handled on the
			// looper of the Handler below, not on the thread calling the listener.
			Message.obtain(handler, 1, barcode.rawValue).sendToTarget()
		}

		override fun onPermissionDenied() {
			setResult(RESULT_CANCELED_CODE)
			finish()
		}

	}

	/**
	 * Handler(Callback) binds to the looper of the thread that constructs the activity;
	 * scannerListener only reaches this field inside its callbacks, after construction.
	 */
	private val handler: Handler = Handler(QrResultHandler(this))

	override fun onCreate(savedInstanceState: Bundle?) {
		super.onCreate(savedInstanceState)
		binding = QrCodeScannerBinding.inflate(layoutInflater)
		eventTracker = CompositeEventTracker.getInstance(this)

		// A missing intent ends the activity before any content view is set.
		if (intent == null) {
			setResult(RESULT_CANCELED_CODE)
			finish()
		} else {
			setContentView(binding.root)
			setSupportActionBar(binding.toolbar)
			supportActionBar?.setDisplayHomeAsUpEnabled(true)

			// If the fragment is not found, scanner setup is skipped, and the screen shows no
			// active scanner.
			val scanner = supportFragmentManager.findFragmentById(R.id.fragment_barcode_scanner) as BarcodeCaptureFragment?
			if (scanner != null) {
				scanner.setAutoFocus(true)
				scanner.setFacing(256)
				scanner.setProcessor { cameraId -> openCamera(cameraId) }
				scanner.setPermissionState(CameraPermissionState())
				scanner.setListener(scannerListener)
			}

			eventTracker.track("open_qr_code_scanner", null)

		}
	}
}
