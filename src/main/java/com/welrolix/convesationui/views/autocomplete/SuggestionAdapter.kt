/*
 * Serves autocomplete suggestions from its own list instead of ArrayAdapter's storage, so count,
 * items and clearing all read that list. update replaces the list wholesale and notifies
 * observers, and an empty list invalidates the data set. The filter does no matching: it hands
 * back the current list for any non-null constraint. Rows are built and refreshed by the
 * configured factory.
 */
package com.welrolix.convesationui.views.autocomplete

import android.content.Context
import android.text.Spannable
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.Filter

internal class SuggestionAdapter(context: Context, resource: Int) : ArrayAdapter<Spannable>(context, resource) {

    internal var uiConfig : CustomedAutocompleteUIConfig.SuggestionUIConfig = CustomedAutocompleteUIConfig.SuggestionUIConfig(context)

    private var suggestions: ArrayList<Spannable> = ArrayList()

    override fun clear() {
        suggestions.clear()
        notifyDataSetChanged()
    }

    override fun getCount(): Int {
        return suggestions.size
    }

    override fun getFilter(): Filter {
        return object : Filter() {
            override fun performFiltering(constraint: CharSequence?): FilterResults {
                // A null constraint leaves count at 0, which publishResults turns into an
                // invalidation.
                return FilterResults().apply {
                    constraint?.let {
                        values = suggestions
                        count = suggestions.size
                    }
                }
            }
            override fun publishResults(constraint: CharSequence?, results: FilterResults?) {
                if ((results?.count ?: 0) > 0)
                    notifyDataSetChanged()
                else
                    notifyDataSetInvalidated()
            }
        }
    }

    override fun getView(pos: Int, view: View?, parent: ViewGroup): View {
        val item = getItem(pos)

        // A recycled row is reused and only updated; the factory creates one only when none is
        // passed in.
        return (view ?: uiConfig.overrideFactory.create(context, parent)).also { v ->
            uiConfig.overrideFactory.update(v, item, uiConfig.rowStyleConfig)
        }
    }

    @Synchronized
    fun update(suggestions: List<Spannable>) {
        this.suggestions.clear()
        this.suggestions.addAll(suggestions)

        if (suggestions.isEmpty())
            notifyDataSetInvalidated()
        else
            notifyDataSetChanged()
    }

    override fun getItem(pos: Int): Spannable? {
        val last = suggestions.size

        // Out-of-range positions, such as 3 in a list of three, give null instead of throwing.
        return if (pos < 0 || last <= pos) null
        else suggestions[pos]
    }

    override fun getItemId(pos: Int): Long {
        return pos.toLong()
    }

}
