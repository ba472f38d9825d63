/*
 * Holds a row's name and availability text views, cached in the row's tag.
 */
package com.welrolix.convesationui.bold.ui.form

import android.widget.TextView

class OptionItemHolder(var name: TextView?, var availableLabel: TextView?)
