package co.uk.zaltevel.android.widgets

import android.content.Context
import android.view.View
import co.uk.zaltevel.android.ui.ColoredLinkSpan

/**
 * A link span whose click does nothing.
 */
class NoOpClickableSpan : ColoredLinkSpan {

    constructor(context: Context) : super(context)

    /**
     * The body is empty, so the span keeps ColoredLinkSpan's look while a click does nothing.
     */
    override fun onClick(widget: View) {}
}
