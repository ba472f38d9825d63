/*
 * A compound view that shows a zone's busyness as a label, an icon and a tinted background,
 * inflated from item_availability_status into itself. Styled attributes read during construction
 * set the background tint and whether the label is shown. The public setAvailability maps a zone's
 * colour code to an AvailabilityLevel, and the private overload applies it. The view starts as
 * UNKNOWN and is therefore hidden until a zone is set.
 */
package co.uk.zaltevel.android.widgets

import android.content.Context
import android.content.res.TypedArray
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import availability.AvailabilityLevel
import co.uk.zaltevel.android.R
import co.uk.zaltevel.android.utils.DialogUtils
import ctt.uk.co.api.zaltevel.rest.models.data.Zone

class AvailabilityView(
    context: Context,
    attrs: AttributeSet?,
    defStyle: Int
) : RelativeLayout(context, attrs, defStyle) {
    private val label: TextView
    private val icon: ImageView
    private val background: ImageView

    private val defaultColor: Int
    private val attributes: TypedArray

    private val styleHelper = DialogUtils()

    constructor(context: Context, attributeSet: AttributeSet) : this(context, attributeSet, 0)

    init {
        val rootView =
            LayoutInflater.from(context).inflate(R.layout.item_availability_status, this, true)
        label = rootView.findViewById(R.id.availability_status_label)
        icon = rootView.findViewById(R.id.availability_status_image)
        background = rootView.findViewById(R.id.availability_status_background)

        defaultColor = ContextCompat.getColor(context, R.color.white)
        // Indexes 0 and 1 below are positions in the AvailabilityView styleable array: 0 is the
        // hide-label flag and 1 is the background colour.
        attributes = context.theme.obtainStyledAttributes(attrs, R.styleable.AvailabilityView, 0, 0)

        background.setColorFilter(attributes.getColor(1, defaultColor))
        // When the attribute is absent, DialogUtils decides whether the label is hidden by
        // default.
        label.visibility =
            if (attributes.getBoolean(0, styleHelper.hideLabelsByDefault(context))) View.GONE else View.VISIBLE
        // After recycle, the attributes field must not be read again.
        attributes.recycle()
        setAvailability(AvailabilityLevel.UNKNOWN)
    }

    /**
     * UNKNOWN hides the whole view and returns before touching the label and icon, so they keep
     * whatever they showed before.
     */
    private fun setAvailability(availability: AvailabilityLevel) {
        val isUnknown = availability == AvailabilityLevel.UNKNOWN
        visibility = if (!isUnknown) View.VISIBLE else View.GONE
        background.visibility = if (isUnknown) View.GONE else View.VISIBLE

        if (isUnknown) return

        label.text = label.context.getString(availability.titleId)
        icon.setImageResource(availability.icon)
        icon.clearColorFilter()
    }

    fun setAvailability(zone: Zone?) {
        // Codes 1, 2 and 3 map to busy, moderate and quiet. A null zone, a null availability or
        // any other code maps to UNKNOWN, which hides the view.
        when (zone?.availability?.colourCode) {
            1 -> setAvailability(AvailabilityLevel.BUSY)
            2 -> setAvailability(AvailabilityLevel.MODERATE)
            3 -> setAvailability(AvailabilityLevel.QUIET)
            else -> setAvailability(AvailabilityLevel.UNKNOWN)
        }
    }
}
