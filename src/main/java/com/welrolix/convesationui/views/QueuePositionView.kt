/*
 * Builds a horizontal strip that shows a place in a queue plus an optional cancel text, and
 * updates both when a queue_position notification arrives. The views are created only when a
 * non-null context is passed. The notifier fills queueText from the QueuedState and shows or hides
 * cancelChat depending on whether a label is present. Tapping cancelChat sends a queueBarCmp
 * activated event to the strip's event listener, and the style and drawable setters act on these
 * same two text views.
 */
package com.welrolix.convesationui.views

import android.content.Context
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.widget.AppCompatTextView
import app.chat.action.QueuedState
import app.resources.LayoutIds
import app.resources.ResourceIds
import com.welrolix.convesationui.structure.ComponentEvent
import com.welrolix.convesationui.structure.placeDrawable
import com.welrolix.convesationui.structure.setStyleConfig
import com.welrolix.nanoengine.model.configuration.TextStyleConfig
import com.welrolix.sdkcore.utils.DispatchContinuation
import com.welrolix.sdkcore.utils.Notifiable
import com.welrolix.sdkcore.utils.NotificationEvent

class QueuePositionView(context: Context?) : BaseStripView<LinearLayout, Unit>(), QueueCmpAdapter {

    companion object {
        const val TAG = "QueuePosition"
    }

    private lateinit var queueText: TextView
    private lateinit var cancelChat: TextView
    /**
     * Left margin of the cancel text; it goes to setMargins and so is in pixels.
     */
    private val viewsMargin = 6

    init{
        if (context != null) {
            stripContainer = LinearLayout(context).apply {
                layoutParams = FrameLayout.LayoutParams(
                    FrameLayout.LayoutParams.MATCH_PARENT,
                    FrameLayout.LayoutParams.WRAP_CONTENT
                )
                orientation = LinearLayout.HORIZONTAL
                // With weightSum 1 and the cancel text weighted 1, the cancel text takes all width
                // left over after the queue text.
                weightSum = 1.0f
            }

            queueText = LayoutInflater.from(context).inflate(LayoutIds.queue_strip_text, stripContainer, false) as AppCompatTextView
            // Both texts come from the same layout, so only the layout params and gravity set
            // below tell them apart.
            cancelChat = LayoutInflater.from(context).inflate(LayoutIds.queue_strip_text, stripContainer, false) as AppCompatTextView

            (queueText.layoutParams as? LinearLayout.LayoutParams)?.apply {
                gravity = Gravity.LEFT or Gravity.CENTER_VERTICAL
            }

            queueText.gravity = Gravity.LEFT or Gravity.CENTER_VERTICAL

            stripContainer.addView(queueText)

            (cancelChat.layoutParams as? LinearLayout.LayoutParams)?.apply {
                weight = 1.0f
                setMargins(viewsMargin, 0, 0, 0)
                gravity = Gravity.RIGHT or Gravity.CENTER_VERTICAL
            }

            cancelChat.gravity = Gravity.RIGHT or Gravity.CENTER_VERTICAL

            // Stays hidden until a notification supplies a label.
            cancelChat.visibility = View.GONE
            cancelChat.isClickable = true
            cancelChat.setOnClickListener {
                // Nothing is sent when no event listener is set.
                eventListener?.invoke(ComponentEvent("queueBarCmp", "activated"))
            }

            stripContainer.addView(cancelChat)

        }
    }

    override var positionInChat: Int = -1

    /**
     * Each read builds a new Notifiable that listens only for queue_position.
     */
    override val notifier: Notifiable
        get() {

            return object : Notifiable {

                override fun notifications() = arrayListOf("queue_position")

                override fun onNotify(
                    notification: NotificationEvent,
                    dispatcher: DispatchContinuation
                ) {

                    when (notification.notification) {
                        "queue_position" -> {
                            (notification.data as? QueuedState)?.apply {
                            // The display string is formatted with the identifier and with the
                            // position as text.
                            queueText.text = queueText.context.getString(ResourceIds.queue_position_display, identifier, position.toString())
                            // A null label hides the cancel text, and any non-null label shows it
                            // with that text.
                            label?.apply {
                                cancelChat.text = this@apply
                                cancelChat.visibility = View.VISIBLE
                            } ?: run {
                                cancelChat.visibility = View.GONE
                            }
                          }
                        }
                    }
                }
            }
        }

    override fun gravity(gravity: Int) {
        stripContainer.gravity = gravity
    }

    override fun locateOnTop() {
        layoutGravity(Gravity.TOP)
    }

    override fun setDrawable(drawableConfig: DrawableConfig) {

        drawableConfig.drawable?.also { drawable ->

          drawableConfig.compoundDrawablesPadding?.also { padding -> queueText.compoundDrawablePadding = padding }

            // Bounds are set to the drawable's own size before it is placed; padding changes only
            // when a value is given.
            drawable.setBounds(0, 0, drawable.intrinsicWidth, drawable.intrinsicHeight)
            // A missing location is passed as 0.
            queueText.placeDrawable(drawable, drawableConfig.drawableLocation ?: 0 )
        }

    }

    override fun setTextStyle(styleConfig: TextStyleConfig) {
        queueText.setStyleConfig(styleConfig)
        // The same style goes to both texts.
        cancelChat.setStyleConfig(styleConfig)
    }
}
