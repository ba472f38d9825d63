/*
 * Nests CustomText, a memberless marker annotation kept only in source.
 */
package com.welrolix.convesationui.structure

class ChatCustomText {

    @Retention(AnnotationRetention.SOURCE)
    annotation class CustomText
}
