/*
 * Autocomplete result holding the query and its answers, with both defaulting to empty.
 */
package com.welrolix.nanoengine.channel

class AutocompleteResponse (val query:String = "", val answers: List<AutocompleteAnswer> = listOf())
