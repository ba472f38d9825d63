package com.welrolix.convesationui.structure.components

/**
 * Lets the app change what the chat reads out. The callback gets the (changed) request, or null
 * to read the original text; a request that is not answered in time is read out unchanged.
 */
interface TTSReadAlterProvider {

    fun alter(readRequest: ReadRequest, callback: ReadRequest?.() -> Unit)
}
