/*
 * Contract for factories that describe a chat element's layout as a ChatElementLayout.
 */
package com.welrolix.convesationui.structure.providers

interface UIInfoFactory {
    fun info(): ChatElementLayout
}
