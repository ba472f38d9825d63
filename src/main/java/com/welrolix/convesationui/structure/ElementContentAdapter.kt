package com.welrolix.convesationui.structure

import android.graphics.drawable.Drawable
import android.text.method.MovementMethod
import com.welrolix.nanoengine.model.configuration.TextStyleConfig
import com.welrolix.nanoengine.model.configuration.TimestampStyle

/**
 * An interface to change the behavior and appearance of a message view element.
 */
interface ElementContentAdapter : StatusbarAdapter{

    /**
     * Implementers must supply text, textBackground and the inherited time. Every function here
     * defaults to a no-op, so settings an implementation does not override are silently ignored.
     */
    var text : CharSequence?

    /**
     * The background of the set text.
     */
    var textBackground: Drawable?

    /**
     * Sets the text alignment for the element.
     * Implementations are responsible to apply the flag to the inner text view.
     *
     * @param alignment text alignment flag.
     */
    fun setTextAlignment(alignment: Int) {}

    /**
     * Assigns style for the text and timestamp by [TextStyleConfig] and [TimestampStyle] respectively.
     *
     * @param textStyle binding object for style and colors for the text.
     * @param timestampStyle binding object for style and colors for the timestamp.
     */
    fun setStyle(textStyle: TextStyleConfig = TextStyleConfig.empty(), timestampStyle: TimestampStyle = TimestampStyle.empty()) {}

    /**
     * Assigns style for the text and timestamp by [TextStyleConfig] and [TimestampStyle] respectively.
     * Should be used for setting default view values.
     *
     * @param defaultTextStyle binding object for style and colors for the text.
     * @param defaultTimestampStyle binding object for style and colors for the timestamp.
     */
    fun setDefaultStyle(defaultTextStyle: TextStyleConfig = TextStyleConfig.empty(), defaultTimestampStyle: TimestampStyle = TimestampStyle.empty()) {}

    /**
     * Modifies the text view in the element.
     *
     * @param movement the movement method to use for the text.
     * <br></br> For example, to make the element text clicked for link opening use [android.text.method.LinkMovementMethod].
     */
    fun setMovementMethod(movement: MovementMethod?) {}

    /**
     * Sets the link text color.
     *
     * @param color element text link.
     */
    fun setLinkTextColor(color: Int) {}

    /**
     * Inner spacing of the element; the default implementation ignores it.
     */
    fun setPadding(left: Int, top: Int, right: Int, bottom: Int) {}

    /**
     * Outer spacing around the element; like the other setters, the default does nothing.
     */
    fun setMargins(left: Int, top: Int, right: Int, bottom: Int) {}

}
