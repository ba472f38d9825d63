/*
 * Small helpers for the chat UI: start or stop animated drawables, place and tint compound
 * drawables on a TextView, detach a view from its parent, apply a text style with fallbacks, and
 * turn stored elements into chat elements. None of them keeps state; each acts only on the
 * receiver and arguments it is given.
 */
@file:JvmName("ChatViewExtensionsKt")

package com.welrolix.convesationui.structure

import android.graphics.PorterDuff
import android.graphics.drawable.AnimatedVectorDrawable
import android.graphics.drawable.AnimationDrawable
import android.graphics.drawable.Drawable
import android.graphics.drawable.StateListDrawable
import android.util.TypedValue
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.vectordrawable.graphics.drawable.AnimatedVectorDrawableCompat
import com.welrolix.convesationui.structure.elements.ChatElement
import com.welrolix.convesationui.structure.elements.StorableChatElement
import com.welrolix.convesationui.structure.elements.StoredElement
import com.welrolix.nanoengine.model.configuration.TextStyleConfig

/**
 * A StateListDrawable is unwrapped to the drawable for its current state and handled again; any
 * other drawable type is left alone.
 */
internal fun animate(icon: Drawable?, start: Boolean) {
    when (icon) {
        is StateListDrawable -> animate(icon.current, start)
        is AnimationDrawable -> if (start) icon.start() else icon.stop()
        is AnimatedVectorDrawable -> if (start) icon.start() else icon.stop()
        is AnimatedVectorDrawableCompat -> if (start) icon.start() else icon.stop()
    }
}

/**
 * The index follows setCompoundDrawables order: 0 left, 1 top, 2 right, 3 bottom. The other three
 * slots are cleared, and an index outside 0..3 throws.
 */
internal fun TextView.placeDrawable(drawable: Drawable?, index: Int) {
    val drawableArray = arrayOfNulls<Drawable>(4).apply {
        set(index, drawable)
    }
    // setCompoundDrawables uses each drawable's existing bounds, so they must be set before this
    // call.
    setCompoundDrawables(drawableArray[0], drawableArray[1], drawableArray[2], drawableArray[3])
}

// ConstraintSet.START
val ConstraintStartCompat = 6
// ConstraintSet.END
val ConstraintEndCompat = 7

internal fun View.removeViewFromParent() {
    (parent as? ViewGroup)?.removeView(this)
}

/**
 * The index uses the same left, top, right, bottom order; an empty slot does nothing.
 */
internal fun TextView.setCompoundDrawableColor(index: Int, color: Int) {
    compoundDrawables[index]?.let { drawable ->
        // -666 marks "no color": the filter is removed
        if (color == -666) {
            drawable.clearColorFilter()
        } else {
            drawable.setColorFilter(color, PorterDuff.Mode.SRC_ATOP)
        }
    }
}

/**
 * Each property falls back to defaultStyle only when the styleConfig value is null. A -1 size
 * still yields a non-null Unit, so the default is skipped. Sizes are cut to whole sp, so 15.7
 * applies as 15.
 */
internal fun TextView.setStyleConfig(styleConfig: TextStyleConfig, defaultStyle: TextStyleConfig = TextStyleConfig.empty()) {
    // a size of -1 and a color of -666 leave the view's current values
    styleConfig.size?.let {size-> if(size.toInt() != -1) setTextSize(TypedValue.COMPLEX_UNIT_SP, size.toInt().toFloat()) }
            ?: defaultStyle.size?.let { size -> if (size.toInt() != -1) setTextSize(TypedValue.COMPLEX_UNIT_SP, size.toInt().toFloat()) }

    // Color works the same way: a -666 in styleConfig keeps the current color and does not consult
    // defaultStyle.
    styleConfig.color?.let { if (it.toInt() != -666) setTextColor(it.toInt()) }
            ?: defaultStyle.color?.let { if (it.toInt() != -666) setTextColor(it.toInt()) }

    (styleConfig.font ?: defaultStyle.font)?.let{ typeface = it }
}

/**
 * An element that is already a ChatElement is returned as is; any other is wrapped in
 * StoredElement.
 */
fun StorableChatElement.toChatElement(): ChatElement {
    return this as? ChatElement ?: StoredElement(this)
}
