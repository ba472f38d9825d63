/*
 * Observable Boolean property that, the first time it becomes true, inflates a marquee TextView
 * into the strip's container and leaves it invisible so that later messages can reveal it. Setting
 * it back to false does not remove the marquee.
 */
package com.welrolix.convesationui.views

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.widget.TextView
import app.resources.LayoutIds
import kotlin.properties.ObservableProperty
import kotlin.reflect.KProperty

class ShowNotificationsDelegate(
    initialValue: Boolean,
    initial: Boolean,
    private val strip: UploadsStrip,
    private val context: Context?
) : ObservableProperty<Boolean>(initial) {
    override fun afterChange(property: KProperty<*>, oldValue: Boolean, newValue: Boolean) {

        // The null check makes inflation happen only once, and later true assignments reuse the
        // existing marquee.
        if (newValue && strip.marquee == null) {
            strip.marquee = LayoutInflater.from(context!!)
                .inflate(LayoutIds.marquee_text, strip.stripContainer, false) as TextView
            strip.marquee?.apply {
                this.visibility = View.INVISIBLE
                strip.stripContainer.addView(this)
            }
        }
    }
}
