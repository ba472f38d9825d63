package com.welrolix.convesationui.structure.providers

import android.content.Context
import com.welrolix.convesationui.views.ViewStyleConfig

/**
 * The ArticleUIProvider holds the UI resources and configuration for the article.
 * @param context: The application Context.
 */
class ArticleUIProvider(context: Context): ElementUIProvider<Unit, Unit, Unit>() {

    /**
     * Reuses the quick-options provider, whose factory maps channel types to default images.
     */
    val channelsUIProvider = QuickOptionUIProvider()

    var articleUIConfig: ViewStyleConfig? = ViewStyleConfig(context)
    /**
     * Unit: this provider has no factory to override.
     */
    override var overrideFactory = Unit
}
