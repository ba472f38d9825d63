package com.welrolix.convesationui.structure.handlers

/**
 * Values a chat handler keeps about its chat (the input source, the queue state...), by name.
 */
class StateStorage {

    private val values: MutableMap<String, Any?> = mutableMapOf()

    fun add(key: String, value: Any?) {
        values[key] = value
    }

    /**
     * The value stored under the key; when there is none, the default is stored and returned, so
     * later changes to it are kept.
     */
    @Suppress("UNCHECKED_CAST")
    fun <T> get(key: String, defaultValue: T): T = values.getOrPut(key) { defaultValue } as T

    @Suppress("UNCHECKED_CAST")
    fun <T> get(key: String): T? = values[key] as? T

    /**
     * True when the value stored under the key is one of the given values.
     */
    fun matchesAny(key: String, vararg candidates: Any?): Boolean = values.containsKey(key) && values[key] in candidates

    fun remove(key: String) {
        values.remove(key)
    }

    fun clear() {
        values.clear()
    }
}
