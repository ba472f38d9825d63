/*
 * An autocomplete text field that asks an AutocompleteProvider for suggestions as the user types
 * and shows them in a dropdown styled from a UI config. Each text change runs through
 * onTextChanged to aProvider.produce. The callback moves results to the main thread and applies
 * them only if the field still holds the queried text. A shared discardText flag, set by
 * replaceText, setTextOnly and onRestoreInstanceState, makes the next text change skip the
 * provider. The autocompleteEnabled switch pauses the provider and detaches the adapter, and
 * DropdownListener hears selections, dismissals and whether the popup opened above the field.
 */
package com.welrolix.convesationui.views.autocomplete

import android.content.Context
import android.graphics.drawable.Drawable
import android.graphics.drawable.StateListDrawable
import android.os.Bundle
import android.os.Parcelable
import android.text.Spannable
import android.util.AttributeSet
import android.view.ViewGroup
import androidx.annotation.NonNull
import androidx.annotation.Nullable
import androidx.appcompat.widget.AppCompatAutoCompleteTextView
import app.resources.LayoutIds
import com.welrolix.convesationui.structure.providers.AutocompleteProvider
import com.welrolix.convesationui.structure.setStyleConfig
import com.welrolix.nanoengine.ErrorListener
import com.welrolix.sdkcore.utils.isPortraitMode
import com.welrolix.sdkcore.utils.runMain
import kotlin.properties.Delegates

internal class CustomedAutocompleteTextView @JvmOverloads constructor(@NonNull context: Context, @Nullable attrs: AttributeSet? = null,
                                            defStyleAttr: Int = 0) : AppCompatAutoCompleteTextView(context, attrs, defStyleAttr) {

    /**
     * Only assigning a new config reapplies styles through updateUI; changing fields inside the
     * current config object does nothing until reassigned.
     */
    var uiConfig: CustomedAutocompleteUIConfig = CustomedAutocompleteUIConfig(context)
        set(value) {
            field = value
            updateUI()
        }

    /**
     * Null while disableAutocomplete has removed the adapter, so every use of it must tolerate
     * null.
     */
    private val autoAdapter: SuggestionAdapter? get() {
        return adapter as? SuggestionAdapter
    }

    var aProvider: AutocompleteProvider? = null
        set(value) {
            // Setting null clears suggestions; clear() then assigns null again, but the field
            // already equals null, so it does not recurse.
            if (value != field) {
                field = value
                if (value == null)
                    clear()
            }
        }

    /**
     * When true, the next onTextChanged is swallowed once and the flag resets, so programmatic
     * text never reaches the provider.
     */
    private var discardText: Boolean = false

    var listener: DropdownListener? = null

    interface DropdownListener {
        fun onSelection(selected: Spannable)
        fun onOpen(upperDropdown: Boolean?)
        fun onDismiss()
    }

    var errorListener: ErrorListener? = null

    init {
        setAnimation(null)

        dropDownHeight = ViewGroup.LayoutParams.WRAP_CONTENT

        // left is read before the view has been laid out.
        dropDownHorizontalOffset = left

        dropDownVerticalOffset = 0

        // One typed character is enough for the superclass to filter and show the dropdown.
        threshold = 1

        setAutocompleteAdapter(context)

        setListeners()

        setDropDownBackgroundDrawable(getDropdownDrawable(context, uiConfig.popupBackground))

        setStyleConfig(uiConfig.inputStyleConfig)

        setHintTextColor(uiConfig.hintColor)
    }

    internal fun clearSuggestions() {
        autoAdapter?.clear()
        try {
            dismissDropDown()
        } catch (e: Exception) {
        }
    }

    private fun disableAutocomplete() {
        clearSuggestions()
        setAdapter(null)
        // A paused provider makes the autocompleteEnabled getter return false.
        aProvider?.run { paused = true }
    }

    private fun enableAutocomplete() {
        aProvider?.run { paused = false }
        // The adapter is rebuilt only if disableAutocomplete removed it.
        if (adapter == null)
            setAutocompleteAdapter(context)
    }

    private fun setAutocompleteAdapter(context: Context) {
        SuggestionAdapter(context, LayoutIds.autocomplete_row).apply {
            uiConfig = this@CustomedAutocompleteTextView.uiConfig.suggestionUIConfig
            setAdapter(this)
        }
    }

    private fun setListeners() {
        setOnDismissListener {
            // Resetting to null lets the next showDropDown report its placement again, because the
            // observer only reacts to a change to a non-null value.
            isPopupAboveAnchor = null
            listener?.onDismiss()
        }

        setOnItemClickListener { parent, view, position, id ->

            val item = adapter.getItem(position)
            (item as? Spannable)?.apply { listener?.onSelection(this) }
            clearSuggestions()
        }
    }

    /**
     * Example: null to true calls onOpen(true) and lifts the dropdown by 2; true to true does
     * nothing; any value to null is not reported.
     */
    var isPopupAboveAnchor: Boolean? by Delegates.observable(null) { _, oldValue, newValue ->
        if (newValue != oldValue && newValue != null) {
            listener?.onOpen(newValue)
            dropDownVerticalOffset = if (newValue == true) -2 else 0
        }
    }

    internal fun setSuggestions(suggestions: List<Spannable>) {
        autoAdapter?.update(suggestions)
    }

    private fun updateUI() {
        uiConfig.let {
            setStyleConfig(it.inputStyleConfig)
            autoAdapter?.uiConfig = it.suggestionUIConfig
            setDropDownBackgroundDrawable(getDropdownDrawable(context, it.popupBackground))
            setHintTextColor(it.hintColor)
        }
    }

    fun clear() {
        clearSuggestions()
        aProvider = null
    }

    override fun onRestoreInstanceState(state: Parcelable?) {
        when (state) {
            is Bundle -> {
                super.onRestoreInstanceState(null)
                // When the saved dropdown was closed, the setText below skips the provider. When
                // the key is missing (saved outside portrait) or the dropdown was open, restoring
                // the text queries again.
                discardText = state.containsKey(DropdownState) && !state.getBoolean(DropdownState)

                setText(state.getString(TextState))
            }
            else -> super.onRestoreInstanceState(state)
        }
    }

    override fun onSaveInstanceState(): Parcelable {
        Bundle().run {
            putParcelable(InstanceState, super.onSaveInstanceState())
            putString(TextState, text.toString())
            // The dropdown state is saved only in portrait.
            if (isPortraitMode(context)) {
                putBoolean(DropdownState, isPopupShowing)
            }
            return this
        }
    }

    override fun onWindowFocusChanged(hasWindowFocus: Boolean) {
        // Skip Superclass onWindowFocusChanged
    }

    override fun onTextChanged(text: CharSequence?, start: Int, lengthBefore: Int, lengthAfter: Int) {

        if (discardText) {
            discardText = false
            return
        }

        // True for null or blank text. Deleting down to empty (lengthAfter 0) clears the rows,
        // while typing only spaces keeps the old rows and sends no query.
        if (text?.isBlank() != false) {
            if (lengthAfter == 0) {
                autoAdapter?.clear()
            }
            return
        }

        // The callback may arrive on another thread, so UI work below is wrapped in runMain.
        aProvider?.produce(text.toString()) { result ->

            result.error?.let {
                errorListener?.onError(it)
                // On error the data is ignored and the dropdown is emptied.
                runMain { clearSuggestions() }
                return@produce
            }

            runMain {
                result.data?.let { suggestions ->
                    if (this@CustomedAutocompleteTextView.text.toString() == result.query) {
                        setSuggestions(suggestions)
                    }
                }
            }
        }
    }

    var useSelectedTextOnSelection: Boolean = false
    override fun replaceText(text: CharSequence?) {
        // Picking a suggestion calls replaceText. The flag stops the inserted text from starting a
        // new query, and by default the field is emptied instead of filled.
        discardText = true

        super.replaceText(if (useSelectedTextOnSelection) text else "")
    }

    /**
     * Puts text in the field without querying the provider and moves the cursor to the end.
     */
    fun setTextOnly(text: CharSequence) {
        clearSuggestions()
        this.discardText = true
        setText(text)
        setSelection(text.length)
    }

    override fun showDropDown() {
        if (!isPopupShowing) {
        }

        // Also blocks the dropdown when no provider is set, since the getter then returns false.
        if (!autocompleteEnabled) {
            return
        }

        super.showDropDown()

        // Placement is read after super.showDropDown so the popup has decided whether it sits
        // above the field.
        isPopupAboveAnchor = internalPopup(this)?.isAboveAnchor
    }

    var autocompleteEnabled: Boolean
    get() {
        // A null provider yields false regardless of the flag.
        return autocompleteEnabledFlag && aProvider?.paused == false
    }
    set(value) {

        // Compares against the combined getter. With no provider, setting false returns early and
        // leaves the flag untouched, while setting true stores the flag and reinstalls the
        // adapter.
        if (autocompleteEnabled == value) {
            return
        }

        autocompleteEnabledFlag = value
        if (!value) {
            disableAutocomplete()
        } else {
            enableAutocomplete()
        }
    }

    private var autocompleteEnabledFlag = true

    companion object {
        const val InstanceState = "instanceState"
        const val TextState = "textState"
        const val DropdownState = "dropdownState"

        /**
         * StateListDrawable uses the first matching state. The empty state matches everything, so
         * it must be added after state_above_anchor or the above drawable would never show.
         */
        fun getDropdownDrawable(context: Context, drawables: Pair</*above*/Drawable?, /*below*/Drawable?>): StateListDrawable {

            return StateListDrawable().run {
                addState(intArrayOf(android.R.attr.state_above_anchor), drawables.first)
                addState(intArrayOf(), drawables.second)
                this
            }
        }
    }
}
