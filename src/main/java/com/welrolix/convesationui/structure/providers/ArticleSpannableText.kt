/*
 * Spannable text builder that carries the identifier of an article.
 */
package com.welrolix.convesationui.structure.providers

import android.text.SpannableStringBuilder

internal class ArticleSpannableText(val articleId: String): SpannableStringBuilder() {
}
