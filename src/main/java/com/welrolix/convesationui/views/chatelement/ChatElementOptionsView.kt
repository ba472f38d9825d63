/*
 * Shows a row of statement options as a horizontally scrolling RecyclerView, centred inside a
 * FrameLayout. Callers attach an OptionsAdapter first and then push items through setItems, which
 * forwards them to that adapter. Clear scrolls back to the start and empties the list. Selecting
 * an option requests a new layout so the row can resize.
 */
package com.welrolix.convesationui.views.chatelement

import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.resources.ViewIds
import com.welrolix.convesationui.adapter.OptionsAdapter
import com.welrolix.convesationui.views.OptionActionListener
import com.welrolix.nanoengine.model.conversation.statement.StatementOption

open class ChatElementOptionsView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0)
    : FrameLayout(context, attrs, defStyleAttr), ChatElementOptionsAdapter {

    init {
        this.id = ViewIds.carousel_options_view

        // A default of full width, wrapped height and centred gravity is set only when no params
        // exist yet, so params given earlier are kept.
        if (layoutParams == null) {
            layoutParams = FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT).apply { gravity = Gravity.CENTER }
        }
    }

    protected var recyclerView: RecyclerView = RecyclerView(context).apply {
        layoutParams = FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT).apply { gravity = Gravity.CENTER }
        // With splitting off, multi-touch events are not divided among several option children at
        // the same time.
        isMotionEventSplittingEnabled = false
        isLongClickable = false
        layoutManager = LinearLayoutManager(context, RecyclerView.HORIZONTAL, false)
    }

    private fun addViews() {
        addView(recyclerView)
    }

    /**
     * This block must stay below the recyclerView declaration, because Kotlin runs initializers in
     * source order and an earlier call would find recyclerView not yet set.
     */
    init {
        addViews()
    }

    private val onOptionSelection: OptionActionListener = object : OptionActionListener {
        override fun onSelected(option: StatementOption, position: Int) = view.requestLayout()
    }

    override fun setOptionsAdapter(adapter: OptionsAdapter) {
        recyclerView.apply {
            // The selection listener is registered on the adapter before the adapter is attached
            // to the list.
            adapter.addOptionSelectedListener(onOptionSelection)
            setAdapter(adapter)
        }
    }

    override fun setItems(items: Array<out StatementOption>?) = setItems(items?.asList())

    /**
     * Does nothing when no OptionsAdapter is attached; null items become an empty list.
     */
    override fun setItems(dataItems: List<StatementOption>?) {
        (recyclerView.adapter as? OptionsAdapter)?.setItems(dataItems ?: arrayListOf())

    }

    override fun clear() {
        recyclerView.scrollToPosition(0)
        // The cast selects the List overload, because a bare null would match both setItems
        // signatures.
        setItems(null as List<StatementOption>?)
    }
}
