package com.welrolix.convesationui.structure

import com.welrolix.nanoengine.model.configuration.TextStyleConfig
import com.welrolix.nanoengine.model.configuration.TimestampStyle

/**
 * An interface to handle message status views within the host view.
 *
 */
interface StatusbarAdapter : TimestampAdapter, ElementStatusAdapter {

    /**
     * Sets the visual style for the status bar alignment by an alignment flag.
     *
     * @param alignment basic alignment flag definition.
     *
     */
    fun setStatusbarAlignment(alignment: Int) {}

    /**
     * Modifies the status view margins to the default params.
     *
     * @param left left margin value in pixels.
     * @param top top margin value in pixels.
     * @param right right margin value in pixels.
     * @param bottom bottom margin value in pixels.
     *
     */
    fun setStatusMargins(left: Int, top: Int, right: Int, bottom: Int) {}

    /**
     * Sets the visual style for the status text by a style object.
     *
     * @param textStyle basic text style definition.
     *
     */
    fun setStatusTextStyle(textStyle: TextStyleConfig) {}

    /**
     * Sets the visual style for the timestamp by a style object.
     *
     * @param timestampStyle basic timestamp style definition.
     *
     */
    override fun setTimestampStyle(timestampStyle: TimestampStyle) {}

    /**
     * Sets the default visual style for the timestamp by a style object.
     *
     * @param defaultTimestampStyle basic timestamp style definition.
     *
     */
    override fun setDefaultTimestampStyle(defaultTimestampStyle: TimestampStyle) {}

    /**
     * Sets message status bar to the related view.
     *
     * @param enable indicates if to show (true) or hide (false) the status bar.
     *
     */
    fun enableStatusbar(enable: Boolean) {}

    /**
     * Clears any previously parsed timestamp values.
     *
     */
    override fun clear() {}

}
