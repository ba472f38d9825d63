/*
 * One autocomplete suggestion: the words offered and the id of the article it points to.
 */
package com.welrolix.nanoengine.channel

data class AutocompleteAnswer (val words: String) {
    var articleId : String = "0"
    get() {
        // Surrounding double quotes are stripped on read, so a stored value of "12" with its
        // quotes reads back as 12.
        return field.removeSurrounding("\"")
    }
}
