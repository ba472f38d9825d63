/*
 * Typing indicator contract whose text and drawable setters do nothing unless an implementation
 * overrides them.
 */
package com.welrolix.convesationui.views

import androidx.annotation.DrawableRes
import androidx.annotation.Px

interface TypingUIAdapter : FloatingTextCmpAdapter<Unit> {

    fun setText(text: String) {}
    fun setDrawable(@DrawableRes drawableRes: Int, @Px compoundDrawablePadding: Int) {}
}
