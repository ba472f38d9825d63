/*
 * Nests FetchDirection, a memberless marker annotation kept only in source.
 */
package com.welrolix.convesationui.structure.history

class HistoryFetching {

    @Retention(AnnotationRetention.SOURCE)
    annotation class FetchDirection
}
