/*
 * Describes a carousel item view with image, margins and click handling; three of its five members
 * have empty default bodies, so implementers override only what they need.
 */
package com.welrolix.convesationui.views.carousel

import android.graphics.Bitmap
import androidx.annotation.DrawableRes
import com.welrolix.convesationui.R

interface CarouselItemViewContainer {
    fun setDefaultImage(@DrawableRes resourceId: Int? = R.drawable.placeholder) {}

    fun setImage(bitmap: Bitmap?) {}

    fun setMargins(left: Int, top: Int, right: Int, bottom: Int)

    fun enableImageClick(setImageClickListener: (() -> Unit)? = null)

    fun clear() {}
}
