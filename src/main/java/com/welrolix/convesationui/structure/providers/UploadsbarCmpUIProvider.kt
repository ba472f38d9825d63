/*
 * Provides the uploads strip component. A factory creates the view, an UploadsStrip by default,
 * and create runs it through the inherited configure step before casting it to UploadsCmpAdapter.
 * The init block sets a baseConfig that gives any adapter the system message background color and
 * a light text style. It also sets side padding, centered content, bottom layout gravity, chat
 * position 3 and turns notifications off.
 */
package com.welrolix.convesationui.structure.providers

import android.content.Context
import android.graphics.drawable.ColorDrawable
import android.view.Gravity
import androidx.core.content.ContextCompat
import app.chat.ui.ColorIds
import com.welrolix.convesationui.views.UploadsCmpAdapter
import com.welrolix.convesationui.views.UploadsStrip
import com.welrolix.nanoengine.model.configuration.TextStyleConfig

/**
 * The UploadsbarCmpUIProvider holds the configuration for the UploadsStrip UI component.
 *
 * @param context: The application Context.
 */
class UploadsbarCmpUIProvider(context: Context): ElementUIProvider<UploadsbarCmpUIProvider.UploadFactory, UploadsCmpAdapter, Unit>(){

    override var overrideFactory: UploadFactory = UploadFactory.DefaultUploadFactory()

    init {
        // The config lambda captures the constructor context for its color lookups, so those
        // colors come from that context and not from the one passed to create.
        baseConfig = { adapter -> adapter.apply {
            setBackground(ColorDrawable(ContextCompat.getColor(context, ColorIds.system_message_back)))
            setTextStyle(TextStyleConfig(12, ContextCompat.getColor(context, ColorIds.colorTextLight)))
            setPadding(12,0,12,0)
            gravity(Gravity.CENTER)
            layoutGravity(Gravity.BOTTOM)
            positionInChat = 3
            showNotifications = false
            this
        } }
    }
    fun create(context: Context): UploadsCmpAdapter {
        return configure(overrideFactory.create(context)) as UploadsCmpAdapter
    }

    interface UploadFactory {
        fun create(context: Context): UploadsCmpAdapter

        open class DefaultUploadFactory : UploadFactory {
            override fun create(context: Context): UploadsCmpAdapter {
                return UploadsStrip(context)
            }
        }
    }
}
