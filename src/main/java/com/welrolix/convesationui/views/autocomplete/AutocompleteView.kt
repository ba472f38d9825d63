/*
 * Wraps an inflated autocomplete text field in a FrameLayout and passes text, focus, enabling and
 * dropdown calls on to it, while keeping a back image in step with the dropdown's state. Setting
 * listener hands it to the field as its error listener, and setAutocomplete installs a dropdown
 * listener that swaps the back image on open and dismiss and passes selections to that same
 * listener. Setting uiConfig copies it to the field and reapplies the background, padding and
 * margins through updateUI.
 */
package com.welrolix.convesationui.views.autocomplete

import android.content.Context
import android.text.Spannable
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout

import androidx.annotation.IdRes
import androidx.core.view.ViewCompat

import app.resources.ViewIds
import app.ui.viewbinding.AutocompleteViewBinding
import com.welrolix.convesationui.structure.providers.AutocompleteProvider
import com.welrolix.sdkcore.utils.findOptionalIncSelf

open class AutocompleteView : FrameLayout {

    protected var binding: AutocompleteViewBinding

    /**
     * Reading the field after the assignment means the text field always gets the newly set value,
     * including null.
     */
    open var listener: AutocompleteListener? = null
        set(value) {
            field = value
            binding.bAutocomplete.errorListener = listener
        }

    /**
     * The setter is the only caller of updateUI, so the default config's padding and margins are
     * applied only once a config is assigned.
     */
    open var uiConfig: PopupUIConfig = PopupUIConfig(context)
        set(value) {
            field = value
            binding.bAutocomplete.uiConfig = uiConfig
            updateUI()
        }

    private var imageBack: ImageView? = null

    /**
     * Moves the cursor to the end of the current text; applyText posts it so it runs after setText
     * has been processed.
     */
    val runnable = Runnable {
        binding.bAutocomplete.setSelection(getText().length)
    }

    @JvmOverloads
    constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : super(context, attrs, defStyleAttr) {
        binding = AutocompleteViewBinding.inflate(LayoutInflater.from(context), this)

        // A default is set only when the view was built without layout params, as when created in
        // code.
        if (layoutParams == null){
            layoutParams = LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        }
        @IdRes val anchorId = ViewIds.back_image

        // the anchor gets a unique id so the dropdown is anchored to this instance's back image
        imageBack = findOptionalIncSelf<ImageView>(anchorId)?.also { anchor ->
            anchor.id = ViewCompat.generateViewId()
        }
        // If no back image was found, the dropdown is anchored to the shared resource id instead
        // of a generated one.
        binding.bAutocomplete.setDropDownAnchor(imageBack?.id ?: anchorId)

    }

    private fun applyText(value: CharSequence) {

        binding.bAutocomplete.also { aTextView ->

            aTextView.removeCallbacks(runnable)

            aTextView.setText(value)

            // Any earlier pending cursor move was removed above, so fast repeated calls leave only
            // one queued.
            aTextView.postDelayed(runnable, 10)
        }
    }

    private fun updateCloseBack() {
        imageBack?.setImageDrawable(uiConfig.noPopupBackground)
    }

    private fun updateOpenBack(upperDropdown: Boolean?) {
        // A true value gives belowPopupBackground; false or null gives abovePopupBackground.
        imageBack?.setImageDrawable(if (upperDropdown == true) uiConfig.belowPopupBackground else uiConfig.abovePopupBackground)
    }

    open fun clear() {
        binding.bAutocomplete.clear()
    }

    internal fun dismissDropdown(){
        binding.bAutocomplete.dismissDropDown()
    }

    var autocompleteEnabled: Boolean
        get() = binding.bAutocomplete.autocompleteEnabled
        set(value) {
            binding.bAutocomplete.autocompleteEnabled = value
        }

    internal fun getFocused() {
        binding.bAutocomplete.requestFocus()
    }

    fun getText(): CharSequence = binding.bAutocomplete.text

    fun setText(value: CharSequence) {
        applyText(value)
    }

    fun isPopupShowing() : Boolean {
        return binding.bAutocomplete.isPopupShowing()
    }

    override fun onDetachedFromWindow() {
        // Resets the back image so it does not keep an open-dropdown background when the view is
        // attached again.
        updateCloseBack()
        super.onDetachedFromWindow()
    }

    fun removeAutocomplete() {
        binding.bAutocomplete.clear()
    }

    fun setAutocomplete(provider: AutocompleteProvider?) {

        binding.bAutocomplete.apply {
            aProvider = provider
            // A null provider removes the dropdown listener, so the back image stops following the
            // dropdown and selections are no longer passed on.
            listener = (if (provider != null)
            object : CustomedAutocompleteTextView.DropdownListener{
                override fun onDismiss() {
                    updateCloseBack()
                }

                override fun onOpen(upperDropdown: Boolean?) {
                    updateOpenBack(upperDropdown)
                }

                override fun onSelection(selected: Spannable) {
                    this@AutocompleteView.listener?.onSelection(selected)
                }
            } else null)
        }
    }

    fun setTextOnly(text: CharSequence) {
        binding.bAutocomplete.setTextOnly(text)
    }

    protected open fun updateUI() {

        updateCloseBack()

        // Padding and margins are applied only when exactly four values are given, in left, top,
        // right, bottom order; any other size leaves the current values.
        uiConfig.padding.takeIf { it.size == 4 }?.also { padding ->
            binding.inputViews.setPadding(padding[0], padding[1], padding[2], padding[3])
        }

        uiConfig.margin.takeIf { it.size == 4 }?.also { margin ->
            (layoutParams as ViewGroup.MarginLayoutParams).setMargins(margin[0], margin[1], margin[2], margin[3])
        }
        binding.bAutocomplete.uiConfig = uiConfig
    }
}
