package com.welrolix.convesationui.structure.providers

import android.text.Spannable
import com.welrolix.sdkcore.utils.DataResult
import com.welrolix.sdkcore.utils.SdkError

/**
 * The suggestions found for a typed query, or the error that stopped the search. The query is kept
 * so the input can drop results for text that has changed meanwhile.
 */
class AutocompleteResult(val query: String, data: List<Spannable>? = null, error: SdkError? = null)
    : DataResult<List<Spannable>>(data, error)
