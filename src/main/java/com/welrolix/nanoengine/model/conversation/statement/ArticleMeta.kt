/*
 * Holds an article's visibility bitmask, chat escalation action, title and optional attachment
 * URLs, and checks the mask against the VisibilityFlags bits.
 */
package com.welrolix.nanoengine.model.conversation.statement

data class ArticleMeta(
    val visibility: Int = 0,
    val chatEscalationAction: Int = 0,
    val transformedTitle: String = "",
    val attachmentUrls: ArrayList<String>? = null,
) {
    internal object VisibilityFlags {
        const val online = 1
        const val search = 2
        const val supportCenter = 4
        const val faq = 8
        const val directLink = 16
        const val linkToArticle = 32
        const val agentInterfaces = 64
        const val conversational = 128
        const val supportCenterRobotsTxt = 256
        const val supportCenterSitemapXml = 512
        const val all = 255
        const val defaultValue = all


        @JvmStatic
        fun hasVisibility(value: Int, visibilityType: Int) = value and visibilityType == visibilityType
    }

    fun hasVisibility(visibilityType: Int) = VisibilityFlags.hasVisibility(visibility, visibilityType)
}
