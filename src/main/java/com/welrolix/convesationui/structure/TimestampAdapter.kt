package com.welrolix.convesationui.structure

import com.welrolix.nanoengine.model.configuration.TimestampStyle

/**
 *
 * An interface to handle message timestamp views within the host view.
 *
 */
interface TimestampAdapter {

    /**
     * sets a timestamp to the host view element.
     *
     * @param time timestamp value in milliseconds.
     *
     */
    var time: Long

    /**
     * Sets message timestamp as visible/invisible.
     *
     * @param enable indicates if to show (true) or hide (false) the timestamp.
     *
     */
    fun enableTimestamp(enable: Boolean) {}

    /**
     * Clears any previously parsed timestamp values.
     *
     */
    fun clear() {}

    /**
     * Sets the visual style for the timestamp text by a style object.
     *
     * @param timestampStyle basic timestamp style definition.
     *
     */
    fun setTimestampStyle(timestampStyle: TimestampStyle = TimestampStyle.empty())

    /**
     * Sets the default visual style for the timestamp by a style object.
     *
     * @param defaultTimestampStyle basic timestamp style definition.
     *
     */
    fun setDefaultTimestampStyle(defaultTimestampStyle: TimestampStyle = TimestampStyle.empty())

}
