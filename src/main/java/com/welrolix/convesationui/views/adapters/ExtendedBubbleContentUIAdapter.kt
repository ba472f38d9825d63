/*
 * Bubble content adapter that also requires a text background setter, which has no default body.
 */
package com.welrolix.convesationui.views.adapters

import android.graphics.drawable.Drawable

interface ExtendedBubbleContentUIAdapter: BubbleContentUIAdapter {

    fun setTextBackground(background: Drawable?)

}
