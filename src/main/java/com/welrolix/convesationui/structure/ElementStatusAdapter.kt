package com.welrolix.convesationui.structure

import com.welrolix.convesationui.views.StatusIconSet

/**
 * An interface to handle message status views within the host view element.
 *
 */
interface ElementStatusAdapter {

    /**
     * Sets message status to the related view.
     *
     * @param status message status.
     * @param statusText optional status text to present within the status icon.
     *
     */
    fun setStatus(status: Int, statusText: String? = null) {}

    /**
     * Clears any previously parsed status values.
     *
     */
    fun clear() {}

    /**
     * Sets the visual config for the status icon by a style id.
     * Use only if a predefined style is relevant otherwise use [setStatusIconConfig].
     *
     * @param statusIconStyle status icon style definition.
     *
     */
    fun setStatusIconConfig(statusIconStyle: Int) {}

    /**
     * Sets the visual config for the status icon by an object.
     * Use only if a style should be constructed manually otherwise use [setStatusIconConfig].
     *
     * @param statusIcon status icon content object.
     * the object should contain specific icon images and styles for each possible status appearance.
     *
     */
    fun setStatusIconConfig(statusIcon: StatusIconSet?) {}

    /**
     * Sets message status to be show or hidden.
     *
     * @param enable indicates if to show (true) or hide (false) the status icon.
     *
     */
    fun enableStatus(enable: Boolean) {}

}
