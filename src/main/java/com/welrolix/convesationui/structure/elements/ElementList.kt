/*
 * Search helpers over lists of chat elements, matching by timestamp, eId, type or predicate; all
 * use indexOfLast, so the match nearest the end wins and a miss gives -1 or null.
 */
package com.welrolix.convesationui.structure.elements

fun ArrayList<ChatElement>.clean(predicate: ((element: ChatElement) -> Boolean)) {
    this.removeAll(predicate)
}

fun List<ChatElement?>.findElement(timestamp: Long): Int = this.indexOfLast { it?.timestamp() == timestamp }

fun List<ChatElement?>.findElement(id: String): Int = this.indexOfLast { it?.eId == id }

fun List<ChatElement?>.findIndexOfLast(predicate: ((element: ChatElement?) -> Boolean)): Int = this.indexOfLast(predicate)

/**
 * Returns the index only if the last element of this type has this eId; with type-3 eIds a then b,
 * ("a", 3) gives -1.
 */
fun List<ChatElement?>.findIndexedLastElement(id:String, type:Int) = findIndexedElement { it?.elementType() == type }.let { if (it != null && it.second?.eId == id) it.first else -1 }

fun List<ChatElement?>.findIndexedElement(id: String): Pair<Int,ChatElement?>? =
    findIndexedElement{ it?.eId == id }

fun List<ChatElement?>.findIndexedElement(timestamp: Long): Pair<Int,ChatElement?>? =
    findIndexedElement{ it?.timestamp() == timestamp }

fun List<ChatElement?>.findIndexedElement(predicate: ((element: ChatElement?) -> Boolean)): Pair<Int,ChatElement?>? {
    val index = this.indexOfLast(predicate)
    return if (index != -1) Pair(index, this[index]) else null
}
