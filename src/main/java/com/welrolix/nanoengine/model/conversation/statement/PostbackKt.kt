/*
 * Classifies postback strings by their prefix and extracts an article id from them.
 */
@file:JvmName("PostbackKt")

package com.welrolix.nanoengine.model.conversation.statement

import android.text.TextUtils

internal fun String.postbackKind(): String? =
    when {
        this.startsWith("SELECT:") -> "select"
        this.startsWith("ARTICLE:") -> "article"
        this.startsWith("ARTICLE_VARIATION:") -> "article"
        this.startsWith("CONVERSATION:TREE") -> "tree"
        this.startsWith("CONVERSATION_PERSIST") -> "persistent"
        this.isBlank() -> null
        else -> "other"
    }

/**
 * Only other, article or select postbacks qualify. The first all-digit piece after splitting on
 * colon, comma or bar is used, so ARTICLE:42|7 gives 42. Anything else gives 0.
 */
internal fun getArticleId(postback: String?): Long {
    return postback?.takeIf { kind ->
        kind.postbackKind().let { it == "other" || it == "article" || it == "select" }
    }?.split(":", ",", "|")?.find { TextUtils.isDigitsOnly(it) }?.toLongOrNull() ?: 0L
}
