/*
 * Tracks file uploads announced by notification events, showing their count in a centered summary
 * label and a short fading marquee message each time an upload starts, ends or fails. The notifier
 * receives each event, adds the upload to the list or removes it, then refreshes the marquee and
 * the summary. When the list becomes empty after an end or failure, the event listener gets an
 * idle ComponentEvent. Views are built only when a context is given, and init creates the marquee
 * by setting showNotifications to true.
 */
package com.welrolix.convesationui.views

import android.content.Context
import android.graphics.Color
import android.view.Gravity
import android.view.View
import android.view.ViewGroup.LayoutParams.MATCH_PARENT
import android.view.ViewGroup.LayoutParams.WRAP_CONTENT
import android.view.animation.AlphaAnimation
import android.view.animation.Animation
import android.widget.FrameLayout
import android.widget.TextView
import app.chat.action.FileUploadInfo
import app.resources.ResourceIds
import com.welrolix.convesationui.structure.ComponentEvent
import com.welrolix.convesationui.structure.UploadAttachment
import com.welrolix.convesationui.structure.UploadProgressEvent
import com.welrolix.convesationui.structure.setStyleConfig
import com.welrolix.nanoengine.model.configuration.TextStyleConfig
import com.welrolix.sdkcore.utils.DispatchContinuation
import com.welrolix.sdkcore.utils.NotificationEvent
import com.welrolix.sdkcore.utils.Notifiable

class UploadsStrip(context: Context?) : BaseStripView<FrameLayout, Unit>(), UploadsCmpAdapter {

    /**
     * Setting this to true creates the marquee through ShowNotificationsDelegate, and marqueeMsg
     * shows nothing while it is false.
     */
    override var showNotifications by ShowNotificationsDelegate(false, false, this, context)
    override var positionInChat: Int = 3

    /**
     * Null until showNotifications is first set to true; it is public so that the delegate can
     * assign it.
     */
    var marquee: TextView? = null
    private lateinit var uploadsSummary: TextView
    /**
     * Uploads currently in progress, added on upload_start and removed by equality on upload_end
     * or upload_failed.
     */
    private var uploads = ArrayList<FileUploadInfo>()

    init {

        if (context != null) {

            stripContainer = FrameLayout(context).apply {

                layoutParams = FrameLayout.LayoutParams(MATCH_PARENT, WRAP_CONTENT)

                uploadsSummary = TextView(context).apply {

                    layoutParams =
                        FrameLayout.LayoutParams(WRAP_CONTENT, WRAP_CONTENT, Gravity.CENTER)

                    textSize = 12f
                    setTextColor(Color.WHITE)
                    gravity = Gravity.CENTER
                }

                addView(uploadsSummary)
            }

            // Set only after stripContainer exists, because the delegate adds the marquee to that
            // container; since it is added after uploadsSummary, the marquee draws on top of it.
            showNotifications = true
        }
    }

    /**
     * Resets the summary text and forgets in-progress uploads without firing an idle event.
     */
    public override fun clear() {
        super<BaseStripView>.clear()
        uploadsSummary.text = ""
        uploads.clear()
    }

    override val notifier: Notifiable = object : Notifiable {

        override fun notifications(): ArrayList<String> {
            return arrayListOf(
                "upload_start", "upload_end", "upload_progress", "upload_failed"
            )
        }

        override fun onNotify(notification: NotificationEvent, dispatcher: DispatchContinuation) {

            // Each handled event is cast to its concrete type, so an event with a known name but a
            // different class throws ClassCastException.
            when (notification.notification) {

                "upload_start" -> {
                    with(notification as UploadAttachment) {
                        // Duplicates are kept: starting the same upload twice counts it twice, and
                        // one end then removes only the first occurrence.
                        uploads.add(this.uploadInfo)

                        marqueeMsg(
                            uploadsSummary.context.getString(
                                ResourceIds.file_uploads_start,
                                uploadInfo.name
                            )
                        )
                        updateData()
                    }
                }

                "upload_progress" -> {
                    // progress updates are not displayed
                    notification as UploadProgressEvent
                }

                "upload_end" -> {
                    with(notification as UploadAttachment) {
                        // Ending and failing differ only in the string resource used for the
                        // marquee message.
                        uploadEnded(uploadInfo, ResourceIds.file_uploads_end)
                    }
                }

                "upload_failed" -> {
                    with(notification as UploadAttachment) {
                        uploadEnded(uploadInfo, ResourceIds.file_uploads_failed)

                    }
                }
                else -> {

                }
            }
        }
    }

    override fun gravity(gravity: Int) {
        (uploadsSummary.layoutParams as FrameLayout.LayoutParams).gravity = gravity
    }

    override fun locateOnTop() {
        super<UploadsCmpAdapter>.locateOnTop()
    }

    /**
     * The safe cast makes this do nothing while no marquee exists.
     */
    override fun notificationsGravity(gravity: Int) {
        (marquee?.layoutParams as? FrameLayout.LayoutParams)?.gravity = gravity
    }

    override fun notificationsTextStyle(styleConfig: TextStyleConfig) {
        marquee?.setStyleConfig(styleConfig)
    }

    override fun setTextStyle(styleConfig: TextStyleConfig) {
        super<UploadsCmpAdapter>.setTextStyle(styleConfig)
    }

    override fun update(value: Unit) {
        // no data to update
    }

    /**
     * Each message restarts a one-second fade from opaque to transparent, and fillAfter keeps the
     * marquee invisible after the fade until the next message.
     */
    @Synchronized
    private fun marqueeMsg(msg: String) {

        (if (showNotifications) marquee else null)?.let { marquee ->

            marquee.text = msg
            // The selected state lets the TextView scroll as a marquee when its layout enables
            // marquee ellipsizing.
            marquee.isSelected = true
            marquee.visibility = View.VISIBLE

            val fadeOut: Animation = AlphaAnimation(1.0f, 0.0f)
            fadeOut.duration = 1000
            fadeOut.fillAfter = true
            marquee.startAnimation(fadeOut)
        }
    }

    /**
     * The upload is removed before the summary refresh, so with two uploads in progress one ending
     * shows a count of 1, and only a count of 0 reports idle.
     */
    private fun uploadEnded(uploadInfo: FileUploadInfo, marqueeRes: Int) {
        uploads.remove(uploadInfo)
        marqueeMsg(
            uploadsSummary.context.getString(
                marqueeRes,
                uploadInfo.name
            )
        )
        updateData()

        onIdle((uploads.size == 0))
    }

    private fun onIdle(isIdle: Boolean) {
        if (isIdle) {
            eventListener?.invoke(ComponentEvent("uploadsCmp", "idle"))
        }
    }

    /**
     * Formats the current list size into the summary resource, so three uploads in progress pass
     * 3.
     */
    private fun updateData() {
        synchronized(this) {
            uploadsSummary.text = uploadsSummary.context.getString(
                ResourceIds.file_uploads_summary, uploads.size
            )
        }

    }
}
