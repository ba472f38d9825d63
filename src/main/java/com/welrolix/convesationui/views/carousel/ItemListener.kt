/*
 * Callback that receives the URL of a clicked image.
 */
package com.welrolix.convesationui.views.carousel

 interface ItemListener {
    fun onImageClicked(url: String)
}
