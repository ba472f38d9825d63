/*
 * Lets a view accept an options adapter; by default the adapter is ignored.
 */
package com.welrolix.convesationui.views.chatelement

import com.welrolix.convesationui.adapter.OptionsAdapter

interface ElementOptionsHandler  {
    fun setOptionsAdapter(adapter: OptionsAdapter) {}
}
