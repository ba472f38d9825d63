/*
 * Shows one article from the bot in a WebView, using view-model state shared at activity scope.
 * When the view is created it either requests the article through the view model or shows the
 * stored response as it is. updateArticleDisplay then sets the title and wraps the body in an HTML
 * page whose CSS comes from the UI config. It also fills a horizontal channel list and, when the
 * view model holds a feedback element, adds a feedback view. Link clicks, channel picks and
 * feedback choices all go back as events through the view model, and several of them also pop this
 * fragment.
 */
package com.welrolix.convesationui.fragments

import android.annotation.SuppressLint
import android.annotation.TargetApi
import android.os.Build
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.View.GONE
import android.view.View.VISIBLE
import android.view.ViewGroup
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import com.welrolix.convesationui.adapter.ChannelListener
import com.welrolix.convesationui.adapter.ChannelingAdapter
import com.welrolix.convesationui.bot.FeedbackManager
import com.welrolix.convesationui.structure.ChatFeatures
import com.welrolix.convesationui.structure.elements.FeedbackElement
import com.welrolix.convesationui.structure.feedback.FeedbackOption
import com.welrolix.convesationui.structure.feedback.FeedbackUIAdapter
import com.welrolix.convesationui.structure.feedback.FeedbackViewHolder
import com.welrolix.convesationui.structure.setStyleConfig
import com.welrolix.convesationui.utils.FontTextStyle
import com.welrolix.convesationui.utils.linkedArticleId
import com.welrolix.convesationui.viewholder.controllers.UIElementController
import com.welrolix.convesationui.views.ViewStyleConfig.BodyStyle
import com.welrolix.nanoengine.FeedbackConfig
import com.welrolix.nanoengine.HtmlLinkProcessor
import com.welrolix.nanoengine.channel.Channel
import com.welrolix.nanoengine.channel.ChannelsHolder
import com.welrolix.nanoengine.channel.ChatChannel
import com.welrolix.nanoengine.model.conversation.statement.ArticleStatement
import com.welrolix.nanoengine.model.conversation.statement.BaseStatement
import com.welrolix.nanoengine.model.conversation.statement.BotStatement
import com.welrolix.nanoengine.model.conversation.statement.OnStatementResponse
import com.welrolix.nanoengine.model.conversation.statement.getChannels
import com.welrolix.sdkcore.model.NotificationScope
import com.welrolix.sdkcore.utils.Event
import com.welrolix.sdkcore.utils.EventListener
import com.welrolix.sdkcore.utils.IdAndTimeGenerator
import com.welrolix.sdkcore.utils.SdkError
import app.chat.action.ChatAction
import app.chat.action.MessageEvent
import app.chat.action.StatementAction
import app.ui.viewbinding.ArticleFragmentBinding

class ArticleFragment : ViewBindingFragment<ArticleFragmentBinding>() {

    /**
     * Replaced only when an update carries a non-empty channel list; otherwise the previous
     * adapter stays attached.
     */
    private var channelingAdapter: ChannelingAdapter? = null
    private var feedbackHolder: FeedbackViewHolder? = null

    /**
     * Read only once, by the lazy articleViewModel, so a replacement must be assigned before that
     * first read; the default throws if the fragment has no activity.
     */
    var viewModelProvider: () -> ViewModelProvider = { ViewModelProvider(activity!!) }

    internal val articleViewModel: ArticleViewModel by lazy { viewModelProvider().get(ArticleViewModel::class.java) }

    var listener: EventListener? = null

    /**
     * Configures the close button, paddings, backgrounds and title style as side effects and
     * returns the CSS for the page; with no config it returns only the table rules. Padding lists
     * are read as left, top, right, bottom in setPadding order and need at least four entries.
     */
    private fun applyUIConfig(): String {

        return articleViewModel.articleUIProvider.articleUIConfig?.let {

            binding.closeView.run {

                uiConfig = it.closeUIConfig

                setOnClickListener {
                    popBack()
                }
            }

            it.contentPadding?.run {
                binding.articleBody.setPadding(get(0), get(1), get(2), get(3))
            }

            it.padding?.run {
                binding.root.setPadding(get(0), get(1), get(2), get(3))
            }

            binding.articleBody.background = it.background

            with(binding.articleTitle) {

                setStyleConfig(it.title.font)

                background = it.title.background
            }

            buildCss(it.body)

        } ?: buildCss(null)
    }

    // formats a color as #RRGGBB, dropping the alpha part
    private val hexFormatter : (Int)->String ={String.format("#%06X", 0xFFFFFF and it)}

    /**
     * Starts from the table rules and appends separate body rules; CSS merges them, so each
     * property applies. For example, background 0xFF336699 becomes "#336699" because the mask
     * drops the alpha byte.
     */
    private fun buildCss(body: BodyStyle?): String {

        val style = StringBuilder(STYLE_TO_HANDLE_TABLES)

        body?.run {

            style.append("body{background-color: ${hexFormatter(background)};}")

            with(font) {

                color?.let {
                    style.append("body{color: ${hexFormatter(it.toInt())};}")
                }

                size?.let {
                    // toInt truncates, so a size of 14.7 gives "14px".
                    style.append("body{font-size: ${it.toInt()}px;}")
                }

                (font as? FontTextStyle)?.run {

                    // An empty family is skipped, but style and weight are always written for a
                    // FontTextStyle.
                    fontFamily.takeIf { it.isNotEmpty() }?.let {
                        style.append("body{font-family:${it};}")
                    }

                    style.append("body{font-style: $fontStyle;}")
                    style.append("body{font-weight: $fontWeight;}")
                }
            }

        }

        return style.toString()
    }

    /**
     * Posts an ArticleStatement for the id and renders whichever statement comes back; the
     * callback may arrive after detach, which updateArticleDisplay guards against.
     */
    private fun fetchArticle(articleId: Long) {

        articleViewModel.onPostRequestCall(ArticleStatement(articleId), object : OnStatementResponse {

            override fun onResponse(response: BotStatement) {

                // When the stored response has text, that text replaces the fetched one, while the
                // title and quick options still come from the fetched response.
                articleViewModel.articleResponse?.run {

                    text?.let {
                        response.text = it
                    }
                }

                updateArticleDisplay(ResponseArticle(response, response.quickOptions?.getChannels()))
            }

            override fun onError(error: SdkError) {

                // On failure the stored statement is shown with an empty ChannelsHolder, so the
                // channel list is left unchanged.
                updateArticleDisplay(ResponseArticle(articleViewModel.articleResponse!!, ChannelsHolder()))
            }
        })
    }

    /**
     * Yields null when the fragment is detached or no generator is set; otherwise the generated
     * view is added to fbContainer before the holder is bound.
     */
    private fun fetchFeedbackView(feedbackElement: FeedbackElement, feedbackDisplayType: Int): FeedbackUIAdapter? {

        return context?.let {

            articleViewModel.generateFeedbackView?.invoke(it, feedbackDisplayType)?.also { adapter ->

                binding.fbContainer.addView(adapter.view)
            }
        }
    }

    private fun handleFeedbackDisplay() {

        articleViewModel.feedbackElement?.run {

            listener = object : EventListener {
                override fun handleEvent(name: String, event: Event) {
                    articleViewModel.onEventCall(event)
                }
            }

            // Without a feedback config the type falls back to the feature default, which must
            // exist and be a Number or this throws.
            val type = articleViewModel.feedbackConfig?.type ?: (ChatFeatures.getDefault<Number>("InstantFeedbackDisplayType")!! as Number).toInt()

            val feedbackView = fetchFeedbackView(this, type)

            // The controller prefers the view model's feedback config and otherwise uses its
            // default one.
            feedbackHolder = FeedbackViewHolder(feedbackView, object: UIElementController.DefaultUIElementController(context!!) {

                override val feedbackConfiguration: FeedbackConfig
                    get() = articleViewModel.feedbackConfig ?: super.feedbackConfiguration

            })

            statementResponse.articleId

            feedbackHolder?.feedbackListener = object : FeedbackViewHolder.FeedbackSelectionListener(this, feedbackView, listener) {

                // A null option is ignored. Otherwise the selection is stored on the element and a
                // feedback action is built. When feedbackMeta says pendingFeedback is false, the
                // statement is first re-sent as a message with a new timestamp and the action
                // follows in that message's callback. In every other case, including missing meta,
                // the action is sent directly. Then the fragment pops.
                override fun onFeedback(feedback: FeedbackOption?) {

                    feedback ?: return

                    feedbackElement.selectedType = feedback.value

                    val eventOption = FeedbackManager.feedbackSelectionEventOption(feedback, feedbackElement.statementResponse)

                    val feedbackEvent = ChatAction("feedback", eventOption, feedbackElement.scope)

                    if (feedbackElement.statementResponse.feedbackMeta?.pendingFeedback == false) {

                        controller?.apply {

                            val response = feedbackElement.statementResponse.apply {
                                timestamp = IdAndTimeGenerator.generateTimestamp()
                            }

                            handleEvent("message", MessageEvent(response, {
                                controller?.handleEvent("user_action", feedbackEvent)
                            }))
                        }

                    } else controller?.handleEvent("user_action", feedbackEvent)

                    dismiss()
                }

                private val dismiss: () -> Unit = {
                    popBack()
                }

            }

            // Binding happens after the listener is set, so the bound view already reports
            // choices.
            feedbackHolder?.bind(this, 0, 0)

            binding.fbContainer.visibility = VISIBLE

        } ?: run {
            // With no feedback element the container stays hidden on every update.
            binding.fbContainer.visibility = GONE
        }

    }

    private fun initChannelsRecycler() {

        binding.articleChanneling.apply {

            // Animations are off and the size is fixed, since swapping the adapter replaces the
            // whole list.
            itemAnimator = null
            setHasFixedSize(true)
            layoutManager = LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false)
        }
    }

    @SuppressLint("SetJavaScriptEnabled")
    private fun initWebView() {

        binding.articleWebview.apply {

            webViewClient = object : WebViewClient() {

                @Suppress("OverridingDeprecatedMember")
                override fun shouldOverrideUrlLoading(view: WebView, url: String?): Boolean {

                    return shouldOverrideUrl(view, url)
                }

                @TargetApi(Build.VERSION_CODES.LOLLIPOP)
                override fun shouldOverrideUrlLoading(view: WebView, request: WebResourceRequest?): Boolean {

                    return shouldOverrideUrl(view, request?.url?.toString())
                }

                // Always returns true, so the WebView never loads a link itself. An article link
                // pops this fragment and then sends the linked id as a Long. Any other URL, even
                // null, is sent as link_clicked and the fragment stays open.
                private fun shouldOverrideUrl(view: WebView?, url: String?): Boolean {

                    // a link to another article opens that article
                    return url?.let { it.linkedArticleId() }?.let {
                        popBack()
                        articleViewModel.onEventCall(ChatAction("linked_article", it.toLong(), NotificationScope.NanoBotScope))
                        true

                    } ?: run {

                        // any other link is passed on as a link-clicked event
                        articleViewModel.onEventCall(ChatAction("link_clicked", url))

                        true
                    }
                }

                override fun onPageFinished(view: WebView, url: String) {

                    // The page may finish loading after the fragment is removed, and the binding
                    // is only touched while the fragment is added.
                    if (isAdded) {

                        binding.articleProgressbar.visibility = GONE
                        binding.articleBody.visibility = VISIBLE
                    }
                }

            }

            with(settings) {
                // The article HTML is shown with JavaScript enabled.
                javaScriptEnabled = true
            }
        }
    }

    internal fun popBack() {
        fragmentManager?.popBackStack()
    }

    /**
     * Does nothing once detached. applyUIConfig runs only when there is a body, so the close
     * button and paddings are left unset for bodyless articles. Feedback handling runs on every
     * call, after the body and channels.
     */
    private fun updateArticleDisplay(article: Article) {

        if (!isAdded) return

        article.title?.let {
            binding.articleTitle.text = it
            binding.articleTitle.visibility = VISIBLE

        } ?: run {
            binding.articleTitle.visibility = GONE
        }

        article.body?.let { body ->

            val styleCss = applyUIConfig()

            val html =
                "<!DOCTYPE html><html><Style>$styleCss</Style><body>$body</body></html>"

            // A null base URL and an explicit UTF-8 MIME type are used; the HtmlLinkProcessor pass
            // lets clicks on article links carry an id that linkedArticleId can read.
            binding.articleWebview.loadDataWithBaseURL(
                null, HtmlLinkProcessor.updateLinkedArticles(html), "text/html; charset=utf-8", "UTF-8", null
            )
        }

        article.channels

            ?.takeIf {

                !it.channels.isNullOrEmpty()
            }?.run {

                // Channel picks are reported against the stored response, not the fetched one.
                val incomingStatement = articleViewModel.articleResponse!!

                val listener = ChannelSelectionListener(articleViewModel, incomingStatement) {
                    popBack()
                }

                channelingAdapter = ChannelingAdapter(this.channels, articleViewModel.articleUIProvider.channelsUIProvider, listener)

                binding.articleChanneling.adapter = channelingAdapter
            }

        handleFeedbackDisplay()
    }


    /**
     * Sends each pick as an option_selection action tied to the incoming statement; only a
     * ChatChannel closes the article, while other channel kinds leave it open.
     */
    private class ChannelSelectionListener(
        private val articleModel: ArticleViewModel,
        private val incomingStatement: BaseStatement,
        private val onDismiss: () -> Unit
    ) : ChannelListener {

        override fun onChannelSelected(channel: Channel) {

            articleModel.onEventCall(
                StatementAction(
                    incomingStatement, "option_selection",
                    channel
                )
            )

            if (channel is ChatChannel) {
                onDismiss()
            }
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // The WebView client and the layout manager are set up before any display call, because
        // updateArticleDisplay loads HTML and attaches the adapter.
        initWebView()
        initChannelsRecycler()

        // With no stored response nothing is shown; isArticle decides between fetching by id and
        // showing the stored statement directly.
        articleViewModel.articleResponse?.apply {

            if (articleViewModel.isArticle)
                fetchArticle(articleId)
            else {
                updateArticleDisplay(ResponseArticle(this))
            }
        }
    }

    override fun getViewBinding(inflater: LayoutInflater, container: ViewGroup?): ArticleFragmentBinding {
        // attachToParent is false because the fragment machinery adds the returned root itself.
        return ArticleFragmentBinding.inflate(inflater, container, false)
    }

    companion object {
        /**
         * Fixed table layout with a minimum width of 100% and thin borders on tables, cells and
         * bodies; these rules come first and the body rules are appended after them.
         */
        const val STYLE_TO_HANDLE_TABLES =
            "table{table-layout: fixed;max-width: none;width: auto;min-width: 100%;border: solid thin;}td {border: solid thin}tbody {border: solid thin;}"

        @JvmStatic
        fun create() = ArticleFragment()
    }
}
