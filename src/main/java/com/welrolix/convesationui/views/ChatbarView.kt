/*
 * Builds and drives a one-row chat bar: a horizontal LinearLayout holding an agent label that
 * takes 70% of the width, a hidden transcript button, and an end-chat area that takes 30%.
 * configAgentCmp and configEndCmp merge only the non-null fields of an incoming TextDrawableConfig
 * into a stored copy for each label and apply them to the view. updateData pushes content: agent
 * text and avatar, end-chat text and callback, and the transcript button. Both labels carry their
 * icon size in px as their view tag, which updateCmpDrawable reads when it sets drawable bounds.
 */
package com.welrolix.convesationui.views

import android.content.Context
import android.graphics.drawable.Drawable
import android.text.TextUtils
import android.view.Gravity
import android.view.View
import android.view.ViewGroup.LayoutParams.MATCH_PARENT
import android.view.ViewGroup.LayoutParams.WRAP_CONTENT
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.widget.AppCompatImageButton
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.content.ContextCompat
import androidx.core.view.ViewCompat
import com.welrolix.convesationui.R
import com.welrolix.convesationui.structure.placeDrawable
import com.welrolix.convesationui.structure.setStyleConfig
import com.welrolix.sdkcore.utils.toPx
import com.welrolix.sdkcore.utils.visibility

class ChatbarView(val context: Context) : ChatbarComponent.ChatbarViewProvider {

    private lateinit var agentCmp: TextView
    private lateinit var transcriptCmp: AppCompatImageButton
    /**
     * Holds the first ChatAgentData received; updateData merges each later one into it.
     */
    private var cmpData: ChatAgentData? = null
    private lateinit var endChatCmp: EndChatView
    private lateinit var chatBarContainer: LinearLayout
    /**
     * Last fallback for the agent icon when neither updateData nor the agent config supplies one.
     */
    private val avatarPlaceHolder = ContextCompat.getDrawable(context, R.drawable.agent)
    /**
     * These hold the merged styling state for each label, so a partial update keeps the earlier
     * values of fields it leaves null.
     */
    private val agentCmpConfig = TextDrawableConfig()
    private val endChatCmpConfig = TextDrawableConfig()
    /**
     * Starts at -1 until the owner assigns a position.
     */
    override var positionInChat: Int = -1

    override fun getView(): View = chatBarContainer

    init {
        createViews()
    }

    companion object {
        const val TAG: String = "Chatbar"
        /**
         * Set as the agent label's tag, so its icon is drawn square at this size.
         */
        private val AvatarSize = toPx(35)
        private val EndSize = toPx(25)
    }

    private fun createViews() {
        endChatCmp = EndChatView(context)
        agentCmp = AppCompatTextView(context).apply {
            layoutParams = LinearLayout.LayoutParams(0, WRAP_CONTENT).apply {
                // With the 0.3 weight of EndChatView and weightSum 1 on the container, the agent
                // label gets 70% of the width.
                weight = 0.7f
                setMarginEnd(8)
            }
            setClickable(false)
            ellipsize = TextUtils.TruncateAt.END
            tag = AvatarSize
        }

        transcriptCmp = AppCompatImageButton(context).apply {
            layoutParams = LinearLayout.LayoutParams(WRAP_CONTENT, WRAP_CONTENT).apply {
                setMarginEnd(8)
                gravity = Gravity.START or Gravity.CENTER_VERTICAL
            }
            contentDescription = context.getString(R.string.open_email_transcript_form_cd)
            background = ContextCompat.getDrawable(context, android.R.color.transparent)
            // Stays hidden until updateData receives a transcript callback while
            // userTranscriptImage is set.
            visibility = View.GONE
        }

        chatBarContainer = LinearLayout(context).apply {
            layoutParams = LinearLayout.LayoutParams(MATCH_PARENT, WRAP_CONTENT)
            weightSum = 1f
            addView(agentCmp)
            addView(transcriptCmp)
            addView(endChatCmp)
            isClickable = true
            importantForAccessibility = View.IMPORTANT_FOR_ACCESSIBILITY_NO
        }
    }

    /**
     * Copies each non-null field of update into config and onto cmpView; a null field leaves the
     * current state unchanged.
     */
    private fun onConfigChanged(cmpView: TextView, config: TextDrawableConfig,
                                         update: TextDrawableConfig
    ) {

        update.textStyle?.let {
            config.textStyle = it
            cmpView.setStyleConfig(it)
        }
        update.gravity?.let { gravity ->
            config.gravity = gravity
            cmpView.gravity = gravity
            (cmpView.layoutParams as? LinearLayout.LayoutParams)?.gravity = gravity
        }

        val cmpConfig = update.drawableConfig
        val myConfig = config.drawableConfig

        cmpConfig.compoundDrawablesPadding?.let { padding ->
            myConfig.compoundDrawablesPadding = padding
            cmpView.compoundDrawablePadding = padding
        }

        // The drawable is placed again only when the drawable or the location differs from the
        // stored one. Example: stored icon A at location 0 and an update with no drawable and
        // location 2 give location 2, and A is placed again at 2.
        if (cmpConfig.drawable != myConfig.drawable || cmpConfig.drawableLocation != myConfig.drawableLocation) {
            cmpConfig.drawable?.let {
                myConfig.drawable = it
            }
            cmpConfig.drawableLocation?.let {
                myConfig.drawableLocation = it
            }
            // Placing happens only when both a location and a drawable are stored after the merge.
            myConfig.drawableLocation?.let { location ->
                when {
                    myConfig.drawable != null -> location
                    else -> null
                }?.let {
                    updateCmpDrawable(cmpView, myConfig.drawable!!, location = it)
                }
            }
        }
    }

    /**
     * Null text keeps the current label. The icon falls back from the given avatar to the
     * configured drawable to the placeholder, so a drawable is placed on every call while any of
     * them exists, at location 0 if none is configured.
     */
    private fun updateAgent(text: String? = null, avatar: Drawable? = null) {
        text?.let { agentCmp.text = it }

        (avatar ?: agentCmpConfig.drawableConfig.drawable ?: avatarPlaceHolder)?.let {
            updateCmpDrawable(agentCmp, it, location =  agentCmpConfig.drawableConfig.drawableLocation ?: 0)
        }
    }

    // the view's tag holds the drawable size in px, if set
    private fun updateCmpDrawable(cmpView: TextView, drawable: Drawable, drWidth: Int = cmpView.tag as? Int ?: drawable.intrinsicWidth,
    drHeight: Int = cmpView.tag as? Int ?: drawable.intrinsicHeight, location: Int = 0
    ) {
        // With an Int tag, width and height both take its value; otherwise the drawable's
        // intrinsic size is used.
        drawable.setBounds(0, 0, drWidth, drHeight)
        cmpView.placeDrawable(drawable, location)
    }

    override fun clear() {
        endChatCmp.clear()
        // Drops the transcript click handler; endChatCmp.clear drops the end-chat handler.
        transcriptCmp.setOnClickListener(null)
    }

    override fun configAgentCmp(config: TextDrawableConfig)  {
        onConfigChanged(agentCmp, agentCmpConfig, config)
    }

    override fun configEndCmp(config: TextDrawableConfig) {
        onConfigChanged(endChatCmp.endView, endChatCmpConfig, config)
    }


    override fun enable(enable: Boolean) {
        if (!enable) {
            // Disabling wipes the agent icon and both texts, so updateData must push content again
            // after re-enabling.
            agentCmp.setCompoundDrawables(null, null, null, null)
            agentCmp.text = ""
            endChatCmp.text = ""
        }

        chatBarContainer.visibility(enable)
    }

    override fun gravity(gravity: Int) {
        chatBarContainer.gravity = gravity
    }

    override fun setBackground(background: Drawable?) {
        chatBarContainer.background = background
    }

    /**
     * Has effect only while the container's layout params are FrameLayout params; createViews
     * gives it LinearLayout params, so the call is ignored until those are replaced.
     */
    override fun layoutGravity(gravity: Int) {
        (chatBarContainer.layoutParams as? FrameLayout.LayoutParams)?.gravity = gravity
    }

    override fun setPadding(left: Int, top: Int, right: Int, bottom: Int) {
        // Arguments are taken in dp and converted with toPx.
        chatBarContainer.setPadding(toPx(left), toPx(top), toPx(right), toPx(bottom))
    }

    /**
     * Like layoutGravity, this works only on FrameLayout params; values are converted from dp with
     * toPx.
     */
    override fun setMargin(left: Int, top: Int, right: Int, bottom: Int) {
        (chatBarContainer.layoutParams as? FrameLayout.LayoutParams)?.let { params ->
            params.rightMargin = toPx(right)
            params.bottomMargin = toPx(bottom)
            params.leftMargin = toPx(left)
            params.topMargin = toPx(top)
        }
    }

    override var cmpElevation: Float?
        get() = ViewCompat.getElevation(chatBarContainer)
        set(value) {
            // A null elevation resets it to 0.
            ViewCompat.setElevation(chatBarContainer, value ?: 0f)
        }

    override fun updateData(chatBarData: ChatAgentData) {
        // The first data object is stored and later ones are merged into it, while the refreshes
        // below read only the incoming object.
        cmpData?.merge(chatBarData) ?: run {
            cmpData = chatBarData
        }

        updateAgent(chatBarData.agentText, chatBarData.agentDrawable)

        endChatCmp.update(chatBarData)

        // Without a transcript callback the button is left as it was. With one, it is shown only
        // if userTranscriptImage is set; otherwise it is hidden and its click handler removed.
        chatBarData.onUserTranscript?.let { onTranscript ->
            transcriptCmp.apply {
                userTranscriptImage?.let {
                    setImageDrawable(it)
                    visibility = View.VISIBLE
                    setOnClickListener { onTranscript() }
                } ?: run {
                    visibility = View.GONE
                    setOnClickListener(null)
                }
            }
        }
    }

    override fun pause() {
    }

    override var userTranscriptImage: Drawable?
        get() = transcriptCmp.drawable
        set(value) {
            transcriptCmp.setImageDrawable(value)
        }

    /**
     * Right-aligned end-chat label wrapped in a clickable frame that takes 30% of the bar.
     */
    inner class EndChatView(context: Context) : FrameLayout(context) {

        var endView: TextView
        var text: CharSequence
            get() = endView.text
            set(value) {
                endView.text = value
            }

        init {
            layoutParams = LinearLayout.LayoutParams(0, WRAP_CONTENT).apply {
                weight = 0.3f
                gravity = Gravity.CENTER_VERTICAL or Gravity.RIGHT
            }

            endView = AppCompatTextView(context).apply {
                layoutParams = LinearLayout.LayoutParams(MATCH_PARENT, WRAP_CONTENT).apply {
                    gravity = Gravity.CENTER_VERTICAL or Gravity.RIGHT
                }
                gravity = Gravity.RIGHT
                // The tag sizes this label's drawable, as for the agent label.
                tag = EndSize
            }.also { addView(it) }

            isClickable = true
        }

        fun clear() {
            setOnClickListener(null)
        }

        fun update(chatBarData: ChatAgentData) {
            chatBarData.endChatText?.let {
                // Blank or null text leaves the previous label in place and sets only the end-chat
                // content description.
                it.takeIf { !it.isBlank() }?.let { text = it } ?: run {
                    endView.contentDescription =
                            context.getString(R.string.end_chat_cd)
                }
            } ?: run {
                endView.contentDescription =
                    context.getString(R.string.end_chat_cd)
            }

            // Each update that carries a callback enables the frame again. A click disables it
            // before notifying, so repeated taps call notifyEnd once until the next such update.
            chatBarData.onEndChat?.let { notifyEnd ->
                isEnabled = true
                setOnClickListener {
                    it.isEnabled = false
                    notifyEnd()
                }
            }
        }
    }
}
