/*
 * Contract for turning encoded image bytes into a Bitmap.
 */
package com.welrolix.sdkcore.utils.data

import android.graphics.Bitmap

interface BitmapDecoder {

    fun decode(bitmapData: ByteArray): Bitmap
}
