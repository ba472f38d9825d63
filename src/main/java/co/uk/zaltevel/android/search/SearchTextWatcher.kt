/*
 * Reacts to each edit of the search text through SearchActivity's static helpers. Without location
 * permission, non-empty text only shows the no-results view. Otherwise the view is hidden and the
 * view model searches using the current location and the autocomplete setting. Separately,
 * non-empty text marks search as active and shows the cross icon, and empty text shows the search
 * icon.
 */
package co.uk.zaltevel.android.search

import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import co.uk.zaltevel.android.R
import h.h.b.a

class SearchTextWatcher  internal constructor( private val searchActivity: SearchActivity) : TextWatcher{
    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
    }

    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {        }

    override fun afterTextChanged(s: Editable?) {
        // Empty text still reaches the search branch even without permission, because this
        // condition also needs non-empty text.
        if (!SearchActivity.hasLocationPermissionStatic(searchActivity) && s.toString().isNotEmpty()) {
            SearchActivity.updateNoResultsVisibility(searchActivity, true)
        } else {
            SearchActivity.updateNoResultsVisibility(searchActivity, false)
            // The !! throws if SearchActivity has no view model yet when an edit arrives.
            SearchActivity.getViewModel(searchActivity)!!.search(s.toString(), SearchActivity.getCurrentLatLng(searchActivity), SearchActivity.isAutocompleteEnabled(searchActivity))
        }

        // action search button according to text entered
        if (!TextUtils.isEmpty(s.toString())) {
            SearchActivity.setSearchActive(searchActivity, true)
            SearchActivity.getSearchButtonImageView(searchActivity)!!.setImageDrawable(a.d(searchActivity, R.drawable.ic_cross_grey))
        } else {
            SearchActivity.setSearchActive(searchActivity, false)
            SearchActivity.getSearchButtonImageView(searchActivity)!!.setImageDrawable(a.d(searchActivity, R.drawable.ic_search_grey))
        }
    }
}
