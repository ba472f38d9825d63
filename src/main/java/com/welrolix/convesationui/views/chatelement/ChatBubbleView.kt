/*
 * A chat bubble layout that inflates a bubble container with an avatar icon, then fills it with
 * either a text view paired with a bottom statusbar or a plain chat text view, chosen by
 * bottomStatusBar. Text, style, status and timestamp setters are forwarded to the
 * ElementContentAdapter built during init. Each alignment setter clones the current constraints
 * into a ConstraintSet, reconnects the avatar, bubble and statusbar, and applies the set back.
 * setStatusbarAlignment only stores a closure, and setTime runs it, so the statusbar moves on the
 * next setTime call. contentAlignment, written by setComponentAlignment, decides which sides the
 * avatar margins use and whether the statusbar switches sides.
 */
package com.welrolix.convesationui.views.chatelement

import android.content.Context
import android.graphics.drawable.Drawable
import android.text.Spanned
import android.text.method.LinkMovementMethod
import android.util.AttributeSet
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.ConstraintSet
import androidx.core.view.GravityCompat
import app.resources.LayoutIds
import app.ui.viewbinding.UnifiedBubbleChatTextBinding
import app.ui.viewbinding.UnifiedBubbleContentViewBinding
import app.ui.viewbinding.UnifiedBubbleTextBinding
import com.welrolix.convesationui.structure.ElementContentAdapter
import com.welrolix.convesationui.structure.StatusbarAdapter
import com.welrolix.convesationui.structure.ConstraintEndCompat
import com.welrolix.convesationui.structure.ConstraintStartCompat
import com.welrolix.convesationui.views.BottomStatusbarView
import com.welrolix.convesationui.views.StatusIconSet
import com.welrolix.convesationui.views.TextElementContent
import com.welrolix.nanoengine.model.configuration.TextStyleConfig
import com.welrolix.nanoengine.model.configuration.TimestampStyle
import com.welrolix.sdkcore.utils.UrlClickSpan


open class ChatBubbleView @JvmOverloads constructor(context: Context,
                                   private val bottomStatusBar: Boolean = true,
                                   attrs: AttributeSet? = null, defStyleAttr: Int = 0) : ConstraintLayout(context, attrs, defStyleAttr), BubbleContentAdapter {

    /**
     * Holds the inflated statusbar only when bottomStatusBar is true; otherwise it stays null and
     * every statusbar constraint step below is skipped.
     */
    private var bottomStatusbarView: View? = null

    /**
     * Stays -1 until setStatusbarAlignment is called; -1 matches no branch in needsToAdapt, which
     * then returns false.
     */
    private var statusBarAlignment: Int = -1
    /**
     * isAlignedTop and isAlignedRTL compare this whole value for equality, so a value carrying any
     * extra gravity bits matches neither.
     */
    protected var contentAlignment: Int = Gravity.BOTTOM or GravityCompat.START
        private set
    /**
     * Null until setStatusbarAlignment runs with a statusbar present, so setTime moves nothing
     * before then.
     */
    private var adaptStatusToText: (()->Unit)? = null
    protected var avatarView: ImageView? = null
    protected val bubbleView: ViewGroup
        get() = bubbleViewBinding.ceBubbleBack
    /**
     * Assigned by prepareContentAdapter during init, so the forwarding setters reach it from
     * construction onward.
     */
    protected var chatTextAdapter: ElementContentAdapter? = null

    /**
     * Declared without an initializer and assigned first thing in init, because
     * inflateBubbleContent reads bubbleView through it.
     */
    private var bubbleViewBinding: UnifiedBubbleContentViewBinding

    private constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) :
            this(context, true, attrs, defStyleAttr)

    override val view: View get() = super.view
    override val uiContext: Context get() = super.uiContext
    override val viewContext: Context get() = super.viewContext

    init {
        // Default params are applied only when the caller supplied none.
        if (layoutParams == null)
            layoutParams = BubbleLayoutDefaults.bubbleDefaultLayoutParams

        // Inflates with this view as parent and attaches the result, so the bubble, icon and
        // barrier ids belong to this ConstraintLayout and clone() can see them.
        bubbleViewBinding = UnifiedBubbleContentViewBinding.inflate(LayoutInflater.from(context), this)
        // This runs inside the base class init, so an inflateExtras override in a subclass
        // executes before that subclass's own property initializers.
        inflateBubbleContent()
    }

    protected open fun inflateExtras() {}

    override fun setBubblePadding(left: Int, top: Int, right: Int, bottom: Int) {
        bubbleView.setPadding(left, top, right, bottom)
    }

    override fun setText(text: Spanned, onLinkPress: ((String) -> Unit)?) {
        // Every UrlClickSpan gets its click callback replaced by one that forwards the URL to
        // onLinkPress; a null onLinkPress makes the clicks do nothing.
        text.getSpans(0, text.length, UrlClickSpan::class.java).apply {
            if (isNotEmpty()) {
                forEach {
                    it.onURLClicked = { url ->
                        onLinkPress?.invoke(url)
                    }
                }
                // The link movement method is set only when link spans exist; clear() is what
                // resets it.
                chatTextAdapter?.setMovementMethod(LinkMovementMethod.getInstance())
            }
        }
        chatTextAdapter?.text = text
    }

    override fun setLinkTextColor(color: Int) {
        chatTextAdapter?.setLinkTextColor(color)
    }

    private fun inflateStatusbar() {
        chatTextAdapter = prepareContentAdapter()
    }

    /**
     * Returns true only when the content is a TextElementContent, a statusbar exists, the content
     * sits on the side opposite to statusBarAlignment, and the text is no wider than the
     * statusbar. Example: alignment START, contentAlignment END|BOTTOM, text 80px and statusbar
     * 120px gives true.
     */
    fun needsToAdapt(chatTextAdapter: ElementContentAdapter?, statusBarAlignment: Int): Boolean {

        var adapt: Boolean? = null

        (chatTextAdapter as? TextElementContent)?.textView?.apply textView@ {

            if (bottomStatusbarView != null)

                bottomStatusbarView?.apply statusBarView@{
                    // A MeasureSpec of 0 is UNSPECIFIED, so both views report their natural
                    // widths, unlimited by the bubble's width.
                    measure(0, 0)
                    this@textView.measure(0, 0)
                    // adapt only when the text is not wider than the statusbar and the content sits on the opposite side
                    adapt = when (statusBarAlignment) {
                        Gravity.START, GravityCompat.START -> (contentAlignment and Gravity.END) == Gravity.END && this@textView.measuredWidth <= this@statusBarView.measuredWidth
                        Gravity.END, GravityCompat.END -> (contentAlignment and Gravity.START) == Gravity.START && this@textView.measuredWidth <= this@statusBarView.measuredWidth

                        else -> {
                            // Alignments other than start or end leave adapt null, and the return
                            // below maps that to false.
                            null
                        }
                    }
                }
        }

        return adapt ?: false
    }

    /**
     * The ViewStub can be inflated only once, so this must not run twice on the same instance.
     * Without a statusbar, the chat text view itself serves as the adapter.
     */
    private fun prepareContentAdapter(): ElementContentAdapter {

        return if (bottomStatusBar) {

            val textBinding = UnifiedBubbleTextBinding.inflate(LayoutInflater.from(context),
                bubbleView, true)

            val contentTextView = textBinding.ceBubbleContentTextView

            val statusbarView = bubbleViewBinding.ceBubbleDetailsStub.apply {
                // The layout resource has to be set before inflate() so that the stub is replaced
                // by the statusbar layout.
                layoutResource = LayoutIds.unified_bubble_bottom_statusbar
            }.inflate() as? BottomStatusbarView
            bottomStatusbarView = statusbarView
            TextElementContent(contentTextView, statusbarView as StatusbarAdapter)

        } else

            UnifiedBubbleChatTextBinding.inflate(LayoutInflater.from(context), bubbleView,
                true).ceBubbleContentChatText

    }

    /**
     * The statusbar closure runs after the new time has been passed on, so its measurements see
     * the updated content.
     */
    override fun setTime(time: Long) {
        chatTextAdapter?.time = time
        adaptStatusToText?.invoke()
    }

    override fun setTimestampStyle(timestampStyle: TimestampStyle) {
        chatTextAdapter?.setStyle(TextStyleConfig.empty(), timestampStyle)
    }

    override fun setTextStyle(styleConfig: TextStyleConfig) {
        chatTextAdapter?.setStyle(styleConfig)
    }

    override fun enableStatusbar(enable: Boolean) {
        chatTextAdapter?.enableStatusbar(enable)
    }

    override fun enableStatusView(enable: Boolean) {
        chatTextAdapter?.enableStatus(enable)
    }

    override fun enableTimestampView(enable: Boolean) {
        chatTextAdapter?.enableTimestamp(enable)
    }

    /**
     * Dropping the movement method keeps a later setText without links from inheriting the earlier
     * link handling.
     */
    override fun clear() {
        super.clear()

        chatTextAdapter?.setMovementMethod(null)
        chatTextAdapter?.clear()
    }

    /**
     * The steps run in order: the avatar first, then the content adapter, then the extras, so
     * inflateExtras overrides can already use avatarView and chatTextAdapter.
     */
    protected fun inflateBubbleContent() {

        avatarView = bubbleViewBinding.ceBubbleIcon
        inflateStatusbar()
        inflateExtras()

        requestLayout()
    }

    override fun setDefaultStyle(styleConfig: TextStyleConfig, timestampStyle: TimestampStyle) {
        chatTextAdapter?.setDefaultStyle(styleConfig, timestampStyle)
    }

    override fun setTextPadding(left: Int, top: Int, right: Int, bottom: Int) {
        chatTextAdapter?.setPadding(left, top, right, bottom)
    }

    override fun setTextMargins(left: Int, top: Int, right: Int, bottom: Int) {
        chatTextAdapter?.setMargins(left, top, right, bottom)
    }

    protected fun contentAlignment(alignment: Int) {
        contentAlignment = alignment
    }

    /**
     * The margins are applied as this view's own padding, not as layout margins.
     */
    override fun setMargins(left: Int, top: Int, right: Int, bottom: Int) {
        setPadding(left, top, right, bottom)
        requestLayout()
    }

    protected fun isAlignedTop(): Boolean {
        // Infix or binds tighter than ==, so each side compares against the combined gravity
        // value.
        return contentAlignment == Gravity.END or Gravity.TOP
                || contentAlignment == Gravity.START or Gravity.TOP
    }

    /**
     * Here "RTL" means end-aligned content, at the top or the bottom.
     */
    protected fun isAlignedRTL(): Boolean {
        return contentAlignment == Gravity.BOTTOM or GravityCompat.END
                || contentAlignment == Gravity.TOP or GravityCompat.END
    }

    override fun setTextAlignment(hAlignment: Int, vAlignment: Int) {
        // Both gravities are merged into one value before they are passed on.
        chatTextAdapter?.setTextAlignment(hAlignment or vAlignment)
    }

    override fun setStatusViewTextStyle(statusStyle: TextStyleConfig) {
        chatTextAdapter?.setStatusTextStyle(statusStyle)
    }

    override fun setStatusIconConfig(statusIcon: StatusIconSet?) {
        chatTextAdapter?.setStatusIconConfig(statusIcon)
    }

    override fun setStatusIconConfig(styleIdRes: Int) {
        chatTextAdapter?.setStatusIconConfig(styleIdRes)
    }

    override fun setStatusMargins(left: Int, top: Int, right: Int, bottom: Int) {
        chatTextAdapter?.setStatusMargins(left, top, right, bottom)
    }

    /**
     * Nothing is applied here. The closure is built only when a statusbar exists, and the
     * constraints change on the next setTime call.
     */
    override fun setStatusbarAlignment(alignment: Int) {

        statusBarAlignment = alignment

        bottomStatusbarView?.apply {
            adaptStatusToText = {

                with(ConstraintSet() ) {
                    clone(this@ChatBubbleView)

                    // Both LEFT and start are connected so the bar holds under either layout
                    // direction. The opposite edges are cleared so the bar is anchored on one side
                    // only, not placed between two anchors.
                    val pinStatusToStart = {
                        connect(this@apply.id, ConstraintSet.LEFT, bubbleView.id, ConstraintSet.LEFT)
                        connect(this@apply.id, ConstraintStartCompat, bubbleView.id, ConstraintStartCompat)
                        clear(this@apply.id, ConstraintSet.RIGHT)
                        clear(this@apply.id, ConstraintEndCompat)
                    }

                    // Mirror of pinStatusToStart: pins the statusbar to the bubble's right and end edges and
                    // clears its left and start edges.
                    val pinStatusToEnd = {
                        connect(this@apply.id, ConstraintSet.RIGHT, bubbleView.id, ConstraintSet.RIGHT)
                        connect(this@apply.id, ConstraintEndCompat, bubbleView.id, ConstraintEndCompat)
                        clear(this@apply.id, ConstraintSet.LEFT)
                        clear(this@apply.id, ConstraintStartCompat)
                    }

                    // For START or END, a short text in a bubble aligned to the other side makes
                    // the bar switch sides, as needsToAdapt describes. Any other alignment leaves
                    // the cloned constraints unchanged.
                    when (statusBarAlignment) {

                        Gravity.START, GravityCompat.START -> {
                            if (needsToAdapt(chatTextAdapter, statusBarAlignment)) {
                                pinStatusToEnd()
                            } else {
                                pinStatusToStart()
                            }
                        }
                        Gravity.CENTER_HORIZONTAL -> {
                            connect(this@apply.id, ConstraintStartCompat, bubbleView.id, ConstraintStartCompat)
                            connect(
                                this@apply.id,
                                ConstraintSet.LEFT,
                                bubbleView.id,
                                ConstraintSet.LEFT
                            )
                            connect(this@apply.id, ConstraintEndCompat, bubbleView.id, ConstraintEndCompat)
                            connect(
                                this@apply.id,
                                ConstraintSet.RIGHT,
                                bubbleView.id,
                                ConstraintSet.RIGHT
                            )
                            // Constrained on both sides, a bias of 0.5 centers the bar under the
                            // bubble.
                            setHorizontalBias(this@apply.id, 0.5f)
                        }
                        Gravity.END, GravityCompat.END -> {

                            if (needsToAdapt(chatTextAdapter, statusBarAlignment)) {
                                pinStatusToStart()
                            } else {
                                pinStatusToEnd()
                            }

                        }
                    }
                    // The constraints are written back on every run, including when no branch
                    // matched.
                    applyTo(this@ChatBubbleView)
                }
            }
        }
    }

    override fun setStatusbarComponentsAlignment(alignment: Int) {
        chatTextAdapter?.setStatusbarAlignment(alignment)
    }

    override fun setAvatar(avatar: Drawable?) {
        avatarView?.setImageDrawable(avatar)
    }

    override fun setBackground(background: Drawable?) {
        bubbleView.background = background
    }

    /**
     * The alignment is stored before the match, so an unmatched value still changes
     * contentAlignment and later needsToAdapt results while the constraints stay unchanged. Only
     * the four exact start/end and top/bottom pairs move views. Call this before setAvatarMargins,
     * which reads contentAlignment.
     */
    override fun setComponentAlignment(alignment: Int) {
        contentAlignment = alignment

        with(ConstraintSet()) {
            clone(this@ChatBubbleView)
            when (alignment) {
                Gravity.START or Gravity.TOP -> {
                    addLTRAlignment(this)
                    addTopAlignment(this)
                }
                Gravity.END or Gravity.TOP -> {
                    addRTLAlignment(this)
                    addTopAlignment(this)
                }
                Gravity.START or Gravity.BOTTOM -> {
                    addLTRAlignment(this)
                    addBottomAlignment(this)
                }
                Gravity.END or Gravity.BOTTOM -> {
                    addRTLAlignment(this)
                    addBottomAlignment(this)
                }
            }
            applyTo(this@ChatBubbleView)
        }
    }

    /**
     * left and right swap roles with the alignment. For end-aligned content, right is the avatar's
     * end margin and left is the bubble's end margin; otherwise left is the avatar's start margin
     * and right is the bubble's start margin. Example: start-aligned, left=8, right=4 places the
     * avatar 8px from the start and the bubble 4px after the icon barrier.
     */
    override fun setAvatarMargins(left: Int, top: Int, right: Int, bottom: Int) {

        avatarView?.apply {
            with(ConstraintSet()) {

                clone(this@ChatBubbleView)
                setMargin(this@apply.id, ConstraintSet.BOTTOM, bottom)
                setMargin(this@apply.id, ConstraintSet.TOP, top)

                // The unused side's margins are zeroed so values from an earlier alignment don't
                // remain.
                if (isAlignedRTL()) {
                    setMargin(this@apply.id, ConstraintEndCompat, right)
                    setMargin(this@apply.id, ConstraintStartCompat, 0)
                    setMargin(bubbleView.id, ConstraintEndCompat, left)
                    setMargin(bubbleView.id, ConstraintStartCompat, 0)
                } else {
                    setMargin(this@apply.id, ConstraintStartCompat, left)
                    setMargin(this@apply.id, ConstraintEndCompat, 0)
                    setMargin(bubbleView.id, ConstraintStartCompat, right)
                    setMargin(bubbleView.id, ConstraintEndCompat, 0)
                }

                // Top alignment ties the bubble's bottom to the avatar and the avatar to the
                // bottom barrier; bottom alignment reverses the two links.
                if (isAlignedTop()) {
                    connect(bubbleView.id, ConstraintSet.BOTTOM, this@apply.id, ConstraintSet.BOTTOM)
                    connect(this@apply.id, ConstraintSet.BOTTOM, bubbleViewBinding.barrierIconBottom.id, ConstraintSet.BOTTOM)
                } else {
                    connect(this@apply.id, ConstraintSet.BOTTOM, bubbleView.id, ConstraintSet.BOTTOM)
                    connect(bubbleView.id, ConstraintSet.BOTTOM, bubbleViewBinding.barrierIconBottom.id, ConstraintSet.BOTTOM)
                }
                applyTo(this@ChatBubbleView)
            }
        }
    }

    /**
     * Target id 0 is ConstraintSet.PARENT_ID. The avatar hugs the parent's start, and the bubble
     * runs from the icon end barrier to the parent's end with bias 0, so it sits against the start
     * side.
     */
    private fun addLTRAlignment(constraintSet: ConstraintSet) {

        avatarView?.apply {

            constraintSet.connect(this.id, ConstraintStartCompat, 0, ConstraintStartCompat)
            constraintSet.clear(this.id, ConstraintEndCompat)
            constraintSet.setHorizontalBias(this.id, 0f)
        }

        with(constraintSet) {
            connect(bubbleView.id, ConstraintStartCompat, bubbleViewBinding.barrierIconEnd.id, ConstraintEndCompat)
            connect(bubbleView.id, ConstraintEndCompat, 0, ConstraintEndCompat)
            setHorizontalBias(bubbleView.id, 0f)

            // The statusbar starts at the bubble's start edge with bias 0, so it lines up under
            // the bubble.
            bottomStatusbarView?.apply {
                connect(this.id, ConstraintStartCompat, bubbleView.id, ConstraintStartCompat)
                connect(this.id, ConstraintEndCompat, 0, ConstraintEndCompat)
                setHorizontalBias(this.id, 0f)
            }
        }
    }

    /**
     * Mirrors addLTRAlignment: the avatar is pinned to the parent's end, and the bubble runs from
     * the parent's start to the icon start barrier with bias 1, so it sits against the end side.
     */
    private fun addRTLAlignment(constraintSet: ConstraintSet) {

        avatarView?.apply {
            constraintSet.connect(this.id, ConstraintEndCompat, 0, ConstraintEndCompat)
            constraintSet.clear(this.id, ConstraintStartCompat)
            constraintSet.setHorizontalBias(this.id, 1f)
        }

        with(constraintSet) {
            connect(bubbleView.id, ConstraintEndCompat, bubbleViewBinding.barrierIconStart.id, ConstraintStartCompat)
            connect(bubbleView.id, ConstraintStartCompat, 0, ConstraintStartCompat)
            setHorizontalBias(bubbleView.id, 1f)

            // The statusbar ends at the bubble's end edge with bias 1, so it lines up under the
            // bubble.
            bottomStatusbarView?.apply {
                connect(this.id, ConstraintStartCompat, 0, ConstraintStartCompat)
                connect(this.id, ConstraintEndCompat, bubbleView.id, ConstraintEndCompat)
                setHorizontalBias(this.id, 1f)
            }
        }
    }

    /**
     * A vertical bias of 0 pushes the avatar and the bubble to the top of their vertical
     * constraints.
     */
    private fun addTopAlignment(constraintSet: ConstraintSet) {

        avatarView?.apply {
            constraintSet.setVerticalBias(this.id, 0f)
        }
        constraintSet.setVerticalBias(bubbleView.id, 0f)
    }

    /**
     * A vertical bias of 1 pushes the avatar and the bubble to the bottom of their vertical
     * constraints.
     */
    private fun addBottomAlignment(constraintSet: ConstraintSet) {

        avatarView?.apply {
            constraintSet.setVerticalBias(this.id, 1f)
        }
        constraintSet.setVerticalBias(bubbleView.id, 1f)
    }

    override fun setStatus(status: Int, statusText: String?) {
        chatTextAdapter?.setStatus(status, statusText)
    }
}
