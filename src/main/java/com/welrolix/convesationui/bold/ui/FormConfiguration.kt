package com.welrolix.convesationui.bold.ui

import android.content.Context
import android.graphics.drawable.Drawable
import androidx.core.content.ContextCompat
import app.ui.R
import com.welrolix.nanoengine.model.configuration.TextStyleConfig
import sdk.ui.chat.Dimens

/**
 * How the form fields look. Unset backgrounds and styles keep the layouts' own; the option padding
 * and the availability colours default to the chat's resources.
 */
class FormConfiguration(context: Context) {

    var fieldBackground: Drawable? = null

    var fieldHintStyleRes: Int? = null

    var fieldMainTextStyle: TextStyleConfig = TextStyleConfig()

    var fieldSubTextStyle: TextStyleConfig = TextStyleConfig()

    var selectionDropdownBackground: Drawable? = null

    var selectionDropdownTitleBackground: Drawable? = null

    var ratingFieldBackground: Drawable? = null

    var optionItemPadding: Int = context.resources.getDimensionPixelSize(Dimens.form_selection_cmp_padding)

    var availableForeground: Int = ContextCompat.getColor(context, R.color.chat_status_ok)

    var unavailableForeground: Int = ContextCompat.getColor(context, R.color.chat_status_broken)
}
