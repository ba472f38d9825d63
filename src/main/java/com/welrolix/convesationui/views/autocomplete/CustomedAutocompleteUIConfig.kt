/*
 * Holds the look of the autocomplete field: input text style, hint colour, the above/below popup
 * backgrounds and a nested config for suggestion rows. The context constructor loads defaults from
 * app resources. The copy constructor shares the same objects instead of cloning them. Rows are
 * built and filled through a SuggestionFactory, which by default inflates the autocomplete row
 * layout and writes text and style into its inner TextView.
 */
package com.welrolix.convesationui.views.autocomplete

import android.content.Context
import android.graphics.Typeface
import android.graphics.drawable.Drawable
import android.text.Spannable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.annotation.NonNull
import androidx.core.content.ContextCompat
import app.resources.ColorIds
import app.resources.FileIconResources
import app.resources.LayoutIds
import app.resources.ViewIds
import com.welrolix.convesationui.structure.providers.ChatElementLayout
import com.welrolix.convesationui.structure.setStyleConfig
import com.welrolix.nanoengine.model.configuration.TextStyleConfig
import com.welrolix.sdkcore.utils.findOptionalIncSelf

open class CustomedAutocompleteUIConfig {

    var suggestionUIConfig: SuggestionUIConfig
    var inputStyleConfig: TextStyleConfig
    /**
     * First is used when the popup sits above the field, second otherwise, as getDropdownDrawable
     * maps them.
     */
    var popupBackground: Pair<Drawable?, Drawable?>
    var hintColor: Int

    constructor(context: Context) {
        suggestionUIConfig = SuggestionUIConfig(context)
        // Input text defaults to size 16, while suggestion rows below default to 14.
        inputStyleConfig = TextStyleConfig(16, ContextCompat.getColor(context, ColorIds.autocomplete_input), Typeface.DEFAULT)

        popupBackground = Pair(ContextCompat.getDrawable(context, FileIconResources.autocomplete_rounded_top),
                ContextCompat.getDrawable(context, FileIconResources.autocomplete_rounded_bottom))
        hintColor = ContextCompat.getColor(context, ColorIds.autocomplete_hint)
    }

    /**
     * Copies references, so mutating suggestionUIConfig or inputStyleConfig through the copy also
     * changes the original.
     */
    constructor(uiConfig: CustomedAutocompleteUIConfig) {
        suggestionUIConfig = uiConfig.suggestionUIConfig
        inputStyleConfig = uiConfig.inputStyleConfig
        popupBackground = uiConfig.popupBackground
        hintColor = uiConfig.hintColor
    }

    class SuggestionUIConfig(context: Context) {

        interface SuggestionFactory {
            fun create(@NonNull context: Context, @NonNull parent: ViewGroup) : View
            fun update(@NonNull view: View, text: Spannable?, style: TextStyleConfig?)
        }

        var rowStyleConfig: TextStyleConfig = TextStyleConfig(14, ContextCompat.getColor(context, ColorIds.autocomplete_input), Typeface.DEFAULT)
        /**
         * Replace this to build custom rows. create makes the view and update fills it with each
         * suggestion.
         */
        var overrideFactory : SuggestionFactory = DefaultSuggestionFactory()

        companion object {
            // Exposes the row layout and inner text view id that the default factory relies on.
            fun internal_info() = SuggestionUIConfig.suggestionView
            private val suggestionView = ChatElementLayout(LayoutIds.autocomplete_row, ViewIds.auto_row)
        }

        class DefaultSuggestionFactory: SuggestionFactory {

            override fun create(context: Context, parent: ViewGroup): View {
                // Not attached to the parent, leaving placement to the list that asked for the
                // row.
                return LayoutInflater.from(context).inflate(internal_info().layoutRes, parent, false)
            }

            override fun update(view: View, text: Spannable?, style: TextStyleConfig?) {
                (view.findOptionalIncSelf(internal_info().innerActiveViewId) as? TextView)?.let {
                    it.text = text
                    style?.apply { it.setStyleConfig(this)  }
                }
            }
        }
    }
}
