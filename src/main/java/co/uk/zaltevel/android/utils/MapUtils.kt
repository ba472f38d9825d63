/*
 * Map helpers: one draws a drawable resource into a bitmap marker icon, the other finds the
 * largest whole zoom level at which a latitude/longitude box fits a view of a given pixel size,
 * using a Mercator latitude conversion and 256-pixel tiles.
 */
package co.uk.zaltevel.android.utils

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.drawable.Drawable
import androidx.annotation.Keep
import androidx.core.content.ContextCompat
import com.google.android.gms.maps.model.BitmapDescriptor
import com.google.android.gms.maps.model.BitmapDescriptorFactory
import com.google.android.gms.maps.model.LatLng
import kotlin.math.PI
import kotlin.math.ln
import kotlin.math.max
import kotlin.math.min
import kotlin.math.sin

class MapUtils {
    private fun latitudeToMercatorY(latitude: Double): Double {
        val latToRad = latitude * PI / 180
        val sin = sin(latToRad)
        // 0.5·ln((1+sin)/(1−sin)) is the Mercator y in radians, clamped to ±π and then halved:
        // latitude 0 gives 0, and at ±90 the log is infinite, so the clamp leaves ±π/2.
        return max(
            PI.unaryMinus(),
            (0.5 * ln((1 + sin) / (1 - sin))).coerceAtMost(PI)
        ) / 2.0
    }

    @Keep
    companion object {
        private const val TILE_SIZE = 256.0
        private const val MAX_ZOOM = 21.0
    }

    fun createBitmapDescriptor(context: Context, resId: Int): BitmapDescriptor {
        // The !! throws if the resource can't be loaded, and createBitmap rejects a zero or
        // negative intrinsic width or height.
        val vectorDrawable: Drawable = ContextCompat.getDrawable(context, resId)!!
        vectorDrawable.setBounds(
            0, 0, vectorDrawable.intrinsicWidth, vectorDrawable.intrinsicHeight
        )
        val bitmap = Bitmap.createBitmap(
            vectorDrawable.intrinsicWidth, vectorDrawable.intrinsicHeight, Bitmap.Config.ARGB_8888
        )
        val canvas = Canvas(bitmap)
        vectorDrawable.draw(canvas)
        return BitmapDescriptorFactory.fromBitmap(bitmap)
    }

    fun calculateZoomLevel(northEast: LatLng, southWest: LatLng, width: Int, height: Int): Int {
        val latFraction = (latitudeToMercatorY(northEast.latitude) - latitudeToMercatorY(southWest.latitude)) / PI
        var lngDiff = northEast.longitude - southWest.longitude
        // A negative difference means the box crosses the 180° meridian: NE at -170 and SW at 170
        // give -340, plus 360 = 20 degrees.
        lngDiff += if (lngDiff < 0) 360 else 0
        val lngFraction = lngDiff / 360

        // Zoom levels needed for the latitude and longitude spans to fit on the map
        val latZoom = ln(height / TILE_SIZE / latFraction) / ln(2.0)
        val lngZoom = ln(width / TILE_SIZE / lngFraction) / ln(2.0)
        // Example: width 512 and lngFraction 0.5 give log2(512/256/0.5) = 2. A zero span makes the
        // zoom infinite, so MAX_ZOOM caps it at 21; toInt truncates, so 2.9 becomes 2 and the box
        // still fits.
        return Math.min(min(MAX_ZOOM, latZoom), lngZoom).toInt()
    }
}
