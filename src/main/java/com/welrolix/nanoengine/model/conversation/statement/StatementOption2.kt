/*
 * A StatementOption that also carries an optional search-result statement and an arbitrary value.
 */
package com.welrolix.nanoengine.model.conversation.statement

import com.welrolix.sdkcore.model.SearchResult

class StatementOption2 @JvmOverloads constructor(
        text: String,
        type: String,
        kind: String,
        var statement: SearchResult? = null,
        var value: Any? = null)
    : StatementOption(text, type, kind)
