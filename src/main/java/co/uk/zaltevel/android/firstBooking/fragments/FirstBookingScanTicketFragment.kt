/*
 * Runs a camera barcode scanner to read a parking ticket code, then hands the first usable result
 * to a ticket-lookup dialog. In onViewCreated the child BarcodeCaptureFragment gets a camera
 * factory, a scan processor and scanCallback. Each detection is filtered by an inset screen
 * rectangle and a minimum length, then posted as message 1 to a main-looper Handler, whose
 * callback logs analytics and navigates with the code. The handler and binding are cleared in
 * onDestroyView, and a permission denial or a low-storage warning returns the user to manual
 * ticket entry.
 */
package co.uk.zaltevel.android.firstBooking.fragments

import android.content.pm.PackageManager
import android.graphics.Rect
import android.hardware.Camera
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.util.DisplayMetrics
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.annotation.Keep
import androidx.core.os.bundleOf
import androidx.fragment.app.Fragment
import androidx.fragment.app.activityViewModels
import androidx.navigation.fragment.findNavController
import camera.CameraFactory
import camera.CameraUtils
import co.uk.zaltevel.android.R
import co.uk.zaltevel.android.firstBooking.FirstBookingViewModel
import com.google.android.gms.vision.barcode.Barcode
import com.quavemex.codescanner.BarcodeCaptureFragment
import databinding.FragmentFirstBookingScanTicketBinding
import dialogs.AppDialog
import extensions.safeNavigate
import scanner.BarcodeScannerListener
import scanner.ScanProcessor

/**
 * Attempts to scan the ticket barcode.
 */
class FirstBookingScanTicketFragment : Fragment() {
    /**
     * Non-null only between onCreateView and onDestroyView; the !! reads assume calls happen in
     * that window.
     */
    private var binding: FragmentFirstBookingScanTicketBinding? = null

    /**
     * Child scanner found in the layout; if it is absent, toggling the flash does nothing and no
     * listener is set.
     */
    private var barcodeFragment: BarcodeCaptureFragment? = null

    private val viewModel: FirstBookingViewModel by activityViewModels()

    /**
     * Detections are routed through this main-looper Handler so that handling and navigation run
     * on the main thread and repeated detections can be collapsed.
     */
    private var handler: Handler? = null

    /**
     * Screen area that a barcode's bounding box must lie inside; it is null when no display was
     * available, which disables the check.
     */
    private var previewRect: Rect? = null

    private fun onBackClick(view: View) {
        findNavController().navigate(R.id.action_scanTicketPage_to_enterTicketPage)
    }

    /**
     * Handles only messages with what == 1 and returns false for any other, leaving them
     * unhandled. A blank code still counts as handled but does not navigate.
     */
    private fun handleBarcodeMessage(message: Message): Boolean {
        if (message.what == 1) {
            val barcode = message.obj as Barcode
            val code = barcode.rawValue

            if (!code.isBlank()) {
                val barcodeType = if (barcode.format == Barcode.QR_CODE) "QR" else "Barcode"

                viewModel.logAnalyticsEvent(
                    "Scan & Pay:  Scan",
                    "CodeType" to barcodeType,
                    "Flashlight" to if (barcodeFragment?.isFlashOn() == true) "Yes" else "No",
                )

                findNavController().safeNavigate(
                    R.id.firstBookingScanTicketFragment,
                    R.id.action_scanTicketPage_to_findingTicketDialog,
                    bundleOf("TicketCode" to code),
                )
            }

            return true
        }

        return false
    }

    /**
     * Insets the full display size by NEW_MARGIN_DP on every side. For example, at density 2.0 the
     * margin is 32 px, so a 1080 x 1920 display gives Rect(32, 32, 1048, 1888).
     */
    private fun computePreviewRect(): Rect? {
        return activity?.windowManager?.defaultDisplay?.let {
            val metrics = DisplayMetrics().apply(it::getMetrics)
            val screenHeight = metrics.heightPixels
            val screenWeight = metrics.widthPixels

            val margin = TypedValue
                .applyDimension(
                    TypedValue.COMPLEX_UNIT_DIP,
                    FirstBookingScanTicketFragment.NEW_MARGIN_DP, resources.displayMetrics,
                )
                .toInt()

            Rect(margin, margin, screenWeight - margin, screenHeight - margin)
        }
    }

    private fun bindClickListeners(): Unit = with(binding!!) {
        enterTicketButton.setOnClickListener(::onBackClick)
        flashButton.setOnClickListener(::onFlashToggleClick)
    }

    /**
     * Flips the flash, then sets the button from the scanner's reported flash state rather than
     * from the requested value.
     */
    private fun onFlashToggleClick(view: View) {
        barcodeFragment?.let {
            it.setFlashOn(!it.isFlashOn())

            binding!!.flashButton.isActivated = it.isFlashOn()
        }
    }

    private fun initHandler() {
        handler =
            Handler(Looper.getMainLooper(), Handler.Callback { msg -> return@Callback handleBarcodeMessage(msg) })
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        binding = FragmentFirstBookingScanTicketBinding.inflate(layoutInflater)
        return binding!!.root
    }

    override fun onDestroyView() {
        super.onDestroyView()

        binding = null
        handler = null
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        bindClickListeners()
        initHandler()
        previewRect = computePreviewRect()

        // The flash button is made visible only when the device reports a camera flash.
        val hasFlash = context?.packageManager?.hasSystemFeature(PackageManager.FEATURE_CAMERA_FLASH) ?: false
        if (hasFlash) {
            binding!!.flashButton.visibility = View.VISIBLE
        }

        viewModel.logAnalyticsEvent(
            "Scan & Pay: Page Identification",
            "Page" to "Scan",
        )

        barcodeFragment = (childFragmentManager.findFragmentById(R.id.barcodeScannerFragment) as BarcodeCaptureFragment?)?.apply {
            setCameraFactory(CameraFactory { openCamera(it) })

            setScanProcessor(ScanProcessor())

            setAutoFocus(true)

            setBarcodeListener(scanCallback)
        }
    }

    private val scanCallback = object : BarcodeScannerListener {
        override fun onLowStorage() {
            context?.let {
                AppDialog.Builder(it)
                    .setCancelable(true)
                    .setMessage(R.string.qr_code_scanner_low_storage_error)
                    .setPositiveButton(R.string.ok, null)
                    .setOnDismissListener { _ ->
                        findNavController().navigate(R.id.action_scanTicketPage_to_enterTicketPage)
                    }
                    .show()
            }
        }

        override fun onPermissionDenied() {
            viewModel.logAnalyticsEvent(
                "Scan & Pay: Permission",
                "Allow" to "No",
            )
            findNavController().navigate(R.id.action_scanTicketPage_to_enterTicketPage)
        }

        override fun onBarcodeDetected(barcode: Barcode) {
            // When previewRect is null the comparison yields null rather than false, so the
            // barcode is not rejected here.
            if (previewRect?.contains(barcode.boundingBox) == false) return

            // Codes shorter than 10 characters are dropped. The hasMessages(1) check keeps at most
            // one pending message, so a burst of detections causes one navigation. After
            // onDestroyView the handler is null and detections are ignored.
            if (barcode.rawValue.length >= 10) {
                handler?.let { handler ->
                    if (!handler.hasMessages(1)) {
                        val msg = Message.obtain(handler, 1, barcode)
                        msg.sendToTarget()
                    }
                }
            }
        }

        override fun onPermissionGranted() {
            viewModel.logAnalyticsEvent(
                "Scan & Pay: Permission",
                "Allow" to "Yes",
            )
        }
    }

    /**
     * Looks up a camera for the requested facing; a result of -1 means none was found and throws a
     * RuntimeException instead of opening a camera.
     */
    private fun openCamera(facing: Int): Camera {
        val cameraId = CameraUtils.findCameraId(facing)
        if (cameraId == -1) {
            throw RuntimeException("Could not find camera.")
        }
        return Camera.open(cameraId)
    }

    @Keep
    companion object {
        private const val NEW_MARGIN_DP = 16f
    }
}
