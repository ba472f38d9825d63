/*
 * Full-screen activity that shows a parking barcode or QR code together with session details.
 * Callers build the launch intent with getIntentForBarcode. onCreate checks the required extras,
 * records an analytics event, connects each view model LiveData to an observer on its views, and
 * then asks the view model to load from the intent. Rendering happens in onBarcodeChanged whenever
 * the barcode LiveData emits. An EAN-8 code becomes a one-row matrix stretched vertically, and any
 * other format is drawn as a square QR code sized to 60% of the screen width.
 */
package co.uk.zaltevel.android.dialogs

import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.Point
import android.net.Uri
import android.os.Bundle
import android.view.MenuItem
import android.widget.ImageView
import android.widget.TextView
import androidx.annotation.Keep
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.lifecycle.ViewModelProvider
import co.uk.zaltevel.android.R
import co.uk.zaltevel.android.utils.analytics.CompositeEventTracker
import co.uk.zaltevel.android.utils.analytics.EventPropertiesBuilder
import co.uk.zaltevel.android.viewModels.ParkingBarcodeViewModel
import com.google.zxing.BarcodeFormat
import com.google.zxing.EncodeHintType
import com.google.zxing.MultiFormatWriter
import com.google.zxing.common.BitMatrix
import app.account.model.Barcode
import ctt.uk.co.api.zaltevel.rest.models.data.ParkingSession
import ctt.uk.co.api.zaltevel.rest.models.data.enums.BarcodeType
import java.util.Arrays
import java.util.EnumMap
import java.util.Locale

class ActivityDialogBarcode : AppCompatActivity() {

    @Keep
    companion object {

        val TAG: String = ActivityDialogBarcode::class.java.simpleName

        /**
         * Packs the barcode and the session details as extras. param_is_session_code is set to
         * true here, so intents from this builder take the session-code branch in onCreate, and
         * that branch needs the type and zone extras set below.
         */
        fun getIntentForBarcode(context: Context, session: ParkingSession, barcode: Barcode): Intent {
            return Intent(context, ActivityDialogBarcode::class.java)
                .apply {
                    putExtra("param_barcode", barcode)
                    putExtra("param_parking_start", session.duration?.utcStart)
                    putExtra("param_is_session_code", true)
                    putExtra(
                        "param_session_type",
                        session.type.toString().let {
                            // Upper-cases the first character and keeps the rest unchanged, so
                            // "onStreet" becomes "OnStreet".
                            it.substring(0, 1).uppercase(Locale.getDefault()) + it.substring(1)
                        }
                    )
                    putExtra("param_zone_number", session.zoneNumber)
                }
        }
    }

    private lateinit var viewModel: ParkingBarcodeViewModel

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_dialog_barcode)

        // Without a barcode there is nothing to render, so the activity closes before the view
        // model and observers are set up.
        if (!intent.hasExtra("param_barcode")) {
            finish()
            return
        }

        viewModel = ViewModelProvider(this).get(ParkingBarcodeViewModel::class.java)

        val toolbar = findViewById<Toolbar>(R.id.toolbar)
        setSupportActionBar(toolbar)

        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.setHomeAsUpIndicator(R.drawable.ic_cross_icon)

        val isSessionCode = intent.getBooleanExtra("param_is_session_code", false)

        // A session code must carry both the type and the zone extras, because they become the
        // view_barcode event properties; other launches only record view_qr.
        if (isSessionCode) {
            if (!intent.hasExtra("param_session_type") ||
                !intent.hasExtra("param_zone_number")) {
                finish()
                return
            }

            val eventTracker = CompositeEventTracker.getInstance(this)
            val properties = EventPropertiesBuilder()
            properties.putString("Session type", intent.getStringExtra("param_session_type"))
            properties.putString("Zone number", intent.getStringExtra("param_zone_number"))
            eventTracker.track("view_barcode", properties.getParams())
        } else {
            CompositeEventTracker.getInstance(this).track("view_qr", null)
        }

        val operatorTextView = findViewById<TextView>(R.id.dialog_barcode_operator_name)
        val operatorLabelTextView = findViewById<TextView>(R.id.dialog_barcode_operator_label)
        val startTimeHeaderTextView = findViewById<TextView>(R.id.dialog_barcode_parking_start_label)
        val startTimeTextView = findViewById<TextView>(R.id.dialog_barcode_parking_start_name)
        val endHeaderTextView = findViewById<TextView>(R.id.dialog_barcode_end_label)
        val endTimeTextView = findViewById<TextView>(R.id.dialog_barcode_end_name)
        val messageTextView = findViewById<TextView>(R.id.dialog_barcode_desc)
        val barcodeCodeTextView = findViewById<TextView>(R.id.activity_dialog_barcode_code)

        viewModel.parkingStart.observe(this, ShowTextObserver(startTimeTextView, startTimeHeaderTextView))
        viewModel.parkingEnd.observe(this, TextVisibilityObserver(endTimeTextView, endHeaderTextView))
        viewModel.barcode.observe(this) { onBarcodeChanged(it) }
        viewModel.message.observe(this, TextObserver(barcodeCodeTextView))
        viewModel.zoneName.observe(this, BarcodeResultObserver(isSessionCode, this, messageTextView, operatorTextView, operatorLabelTextView))

        // Fills the LiveData observed above from the intent extras; the barcode emission then
        // drives onBarcodeChanged.
        viewModel.loadFromIntent(intent)
    }

    /**
     * The home button, shown as a cross icon, closes the activity instead of navigating up.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when(item.itemId) {
            android.R.id.home -> {
                finish()
                return true
            }
            else -> return super.onOptionsItemSelected(item)
        }
    }

    private fun onBarcodeChanged(barcode: Barcode) {
        // A barcode without a code leaves the image view untouched.
        if (barcode.code == null) {
            return
        }

        val code = barcode.code as String

        val display = windowManager.defaultDisplay
        val point = Point()
        display.getSize(point)
        // Image size is 60% of the screen width; on a 1080-pixel-wide display this gives 648
        // pixels.
        val width = (point.x * 0.6).toInt()
        val imageView = findViewById<ImageView>(R.id.activity_dialog_barcode_barcode)

        if (barcode.format == BarcodeType.EAN_EIGHT.value) {
            var bitmap: Bitmap? = null
            val codeWriter = MultiFormatWriter()
            val useCode = Uri.encode(code, "utf-8")
            try {
                // Requests a matrix one pixel high, since EAN-8 bars vary only horizontally. The
                // bitmap below takes its width from the matrix and its height from half the
                // requested width, so a width of 648 gives 324 pixels tall.
                val bitMatrix = codeWriter.encode(useCode, BarcodeFormat.EAN_8, width, 1, null)
                val barcodeBitmap = Bitmap.createBitmap(bitMatrix.getWidth(), width / 2, Bitmap.Config.ARGB_8888)
                // One column buffer, as tall as the bitmap, is reused. Each bit in matrix row 0
                // paints a whole column black or white.
                val pixels = IntArray(barcodeBitmap.height)
                for (x in 0 until barcodeBitmap.width) {
                    val imageBit = bitMatrix.get(x, 0)
                    if (imageBit) {
                        Arrays.fill(pixels, Color.BLACK)
                        barcodeBitmap.setPixels(pixels, 0, 1, x, 0, 1, barcodeBitmap.height)
                    } else {
                        Arrays.fill(pixels, Color.WHITE)
                        barcodeBitmap.setPixels(pixels, 0, 1, x, 0, 1, barcodeBitmap.height)
                    }
                }
                bitmap = barcodeBitmap
            } catch (e: Exception) {
                viewModel.showMessage(getString(R.string.barcode_dialog_barcode_error))
            }

            imageView.setImageBitmap(bitmap)
        } else {
            // A zero margin drops the quiet zone that ZXing adds around a QR code by default, so
            // the code fills the requested size.
            val hints = EnumMap<EncodeHintType, Any>(EncodeHintType::class.java)
            hints[EncodeHintType.MARGIN] = 0

            val codeWriter = MultiFormatWriter()
            val bitMatrix: BitMatrix = codeWriter.encode(code, BarcodeFormat.QR_CODE, width, width, hints)

            val bitMatrixHeight = bitMatrix.height
            val bitMatrixWidth = bitMatrix.width

            // Pixels are stored row by row at index y * width + x, which is why setPixels is given
            // the matrix width as its stride.
            val pixels = IntArray(bitMatrixWidth * bitMatrixHeight)
            for (y in 0 until bitMatrixHeight) {
                val offset = y * bitMatrixWidth

                for (x in 0 until bitMatrixWidth) {
                    pixels[offset + x] = if (bitMatrix.get(x, y)) Color.BLACK else Color.WHITE
                }
            }

            val bitmap = Bitmap.createBitmap(bitMatrixWidth, bitMatrixHeight, Bitmap.Config.ARGB_8888)
            bitmap.setPixels(pixels, 0, bitMatrixWidth, 0, 0, bitMatrixWidth, bitMatrixHeight)

            imageView.setImageBitmap(bitmap)
        }
    }
}
