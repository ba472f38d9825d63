/*
 * Decodes image bytes into a Bitmap shrunk to fit within 70% of the screen's width and height.
 * decode first reads only the bounds, converts them with toPx, picks a power-of-two sample size
 * through calculateInSampleSize, then decodes for real with those options.
 */
package com.welrolix.sdkcore.utils.data

import android.content.res.Resources
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import com.welrolix.sdkcore.utils.toPx

class SampledBitmapDecoder : BitmapDecoder {

    private fun calculateInSampleSize(options: BitmapFactory.Options, reqWidth: Int, reqHeight: Int): Int {
        val (outHeight: Int, outWidth: Int) = options.run { outHeight to outWidth }

        var inSampleSize = 1

        // Example: outHeight 2000, reqHeight 700, width under its limit: 2 gives 1000, 4 gives
        // 500, so 4 is returned; doubling stops only when both divided sides fall below their
        // limits.
        if (outHeight >= reqHeight || outWidth >= reqWidth) {

            do {
                inSampleSize *= 2
            } while ( outHeight/inSampleSize >= reqHeight || outWidth/inSampleSize >= reqWidth)
        }
        return inSampleSize
    }

    override fun decode(bitmapData: ByteArray): Bitmap {
        val options = BitmapFactory.Options()

        options.inJustDecodeBounds = true
        options.inScreenDensity = Resources.getSystem().displayMetrics.densityDpi
        options.inTargetDensity = options.inScreenDensity
        // With inDensity 160 and target set to the screen density, the final decode scales pixels
        // by densityDpi/160.
        options.inDensity = 160

        BitmapFactory.decodeByteArray(bitmapData, 0, bitmapData.size, options)

        val (maxW, maxH) = (Resources.getSystem().displayMetrics.widthPixels * 0.7).toInt() to (Resources.getSystem().displayMetrics.heightPixels * 0.7).toInt()

        // outWidth and outHeight stay -1 when the bounds could not be read, and are then left
        // unconverted.
        if (options.outWidth > -1)
            options.outWidth = toPx(options.outWidth)
        if (options.outHeight > -1)
            options.outHeight = toPx(options.outHeight)

        "BitmapDecoder:decode: outWidth to outHeight = ${options.outWidth to options.outHeight}, maxW to maxH = ${maxW to maxH}"

        options.inSampleSize = calculateInSampleSize(options, maxW, maxH)
        options.inJustDecodeBounds = false

        return BitmapFactory.decodeByteArray(bitmapData, 0, bitmapData.size, options)
            ?: throw IllegalArgumentException("Bitmap data could not be decoded")
    }

}
