package co.uk.zaltevel.android.connectedAccounts

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.PorterDuff
import android.graphics.PorterDuffXfermode
import android.util.AttributeSet
import android.util.TypedValue
import android.view.View
import androidx.annotation.Keep
import androidx.core.content.ContextCompat
import co.uk.zaltevel.android.R

/**
 * Draws the scanning overlay. Each draw clears the view's pixels with a CLEAR-mode paint, then
 * strokes four L-shaped corner marks in white at 4dp. The corner geometry is computed in
 * onSizeChanged and cached in crossHairs, so until the first size change, only the clear happens.
 */
internal class ScanQRCodeFocusAreaView(context: Context, attrs: AttributeSet) : View(context, attrs) {
	@Keep
	companion object

	/**
	 * Holds 32 floats, which are eight segments of four floats each, two per corner.
	 */
	private var crossHairs: FloatArray? = null
	private val holePaint: Paint
	private val crossHairsPaint: Paint

	init {
		// Makes sure onDraw is called even though the view has no background.
		setWillNotDraw(false)

		// CLEAR mode erases whatever lies under the view, leaving a transparent hole.
		val xfer = PorterDuffXfermode(PorterDuff.Mode.CLEAR)
		holePaint = Paint()
		holePaint.xfermode = xfer

		crossHairsPaint = Paint(Paint.ANTI_ALIAS_FLAG)
		crossHairsPaint.color = ContextCompat.getColor(context, R.color.white)
		crossHairsPaint.style = Paint.Style.STROKE
		crossHairsPaint.strokeWidth = TypedValue.applyDimension(
				TypedValue.COMPLEX_UNIT_DIP, 4f, resources.displayMetrics)
	}

	/**
	 * Writes two joined segments, (x1,y1)-(x2,y2) and (x2,y2)-(x3,y3), as eight floats starting at
	 * idx. drawLines takes separate endpoint pairs, so the shared corner point is stored twice.
	 */
	private fun fillLineVertices(vertices: FloatArray, idx: Int,
								 x1: Float, y1: Float, x2: Float, y2: Float,
								 x3: Float, y3: Float) {
		var idx = idx
		vertices[idx++] = x1
		vertices[idx++] = y1
		vertices[idx++] = x2
		vertices[idx++] = y2
		vertices[idx++] = x2
		vertices[idx++] = y2
		vertices[idx++] = x3
		vertices[idx] = y3
	}

	override fun onDraw(canvas: Canvas) {
		super.onDraw(canvas)
		canvas.drawPaint(holePaint)
		crossHairs?.let { canvas.drawLines(it, crossHairsPaint) }

	}

	override fun onSizeChanged(w: Int, h: Int, oldWidth: Int, oldHeight: Int) {
		super.onSizeChanged(w, h, oldWidth, oldHeight)

		// 30dp converted to pixels, e.g. 60px at density 2.
		val hairLength = TypedValue.applyDimension(
				TypedValue.COMPLEX_UNIT_DIP, 30f, resources.displayMetrics)

		val lines = FloatArray(8 * 4)

		// With 60px arms, the top-left corner becomes (0,60)-(0,0) and (0,0)-(60,0). For w = 500,
		// the second call gives (440,0)-(500,0) and (500,0)-(500,60). Offsets 8, 16 and 24 fill
		// the other three corners.
		fillLineVertices(lines, 0, 0f, hairLength, 0f, 0f, hairLength, 0f)
		fillLineVertices(lines, 8,
				w - hairLength, 0f, w.toFloat(), 0f, w.toFloat(), hairLength)
		fillLineVertices(lines, 16,
				0f, h - hairLength, 0f, h.toFloat(), hairLength, h.toFloat())
		fillLineVertices(lines, 24, w - hairLength,
				h.toFloat(), w.toFloat(), h.toFloat(), w.toFloat(),
				h - hairLength)

		crossHairs = lines

		// Requests a redraw so the new corner positions are used.
		invalidate()
	}

}
