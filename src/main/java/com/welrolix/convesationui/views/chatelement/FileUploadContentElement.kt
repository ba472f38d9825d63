/*
 * Builds the text shown inside a file upload bubble: a file icon followed by the file size in
 * megabytes. Data that is not an UploadElement, or that has no uploadInfo, is passed to the parent
 * class instead.
 */
package com.welrolix.convesationui.views.chatelement

import android.content.Context
import android.graphics.drawable.Drawable
import android.text.SpannableString
import android.text.Spanned
import android.text.style.DynamicDrawableSpan
import android.text.style.ImageSpan
import androidx.core.content.ContextCompat
import app.resources.FileIconResources
import com.welrolix.convesationui.structure.elements.StoredElement

internal class FileUploadContentElement(adapter: BubbleContentAdapter) : BubbleContentViewHolder(adapter) {

    private val adapter = contentView
    override fun prepareTextContent(data: StoredElement): Spanned {

        val fileUploadElement = if(data is UploadElement) data else null
        return fileUploadElement?.run { uploadInfo?.let {

            val iconMark = "<icon>"

            // The file type is always DEFAULT, so the default icon is used. Its bounds must be
            // set, or the ImageSpan has nothing to draw. With no context there is no icon and no
            // placeholder.
            val icon = viewContext?.let { parseFileImage(it, "DEFAULT") }?.apply {
                setBounds(0, 0, intrinsicWidth, intrinsicHeight)
            }

            // The size is divided by 1048576, so 1572864 gives "(1.50MB)", which sits two lines
            // below the icon placeholder.
            val content = "${if(icon == null) "" else "<icon>"}\n\n(${String.format("%.2f", it.size.toFloat() / 1048576)}MB)"

            with(SpannableString(content)) {
                icon?.let {
                    val icSpan = ImageSpan(icon, DynamicDrawableSpan.ALIGN_BASELINE)
                    val start = indexOf(iconMark)
                    if (start > -1) {
                        setSpan(icSpan, start, start + iconMark.length, 0)
                    }
                }
                this
            }
        } } ?: super.prepareTextContent(data)
    }

    private fun parseFileImage(context: Context, fileType: String): Drawable {

        val id = when (fileType) {

            "EXCEL" -> FileIconResources.excel_ico
            "PICTURE" -> FileIconResources.picture_ico
            "ARCHIVE" -> FileIconResources.archive_ico
            else -> FileIconResources.default_ico
        }

        // Throws if the drawable for the resource cannot be loaded.
        return ContextCompat.getDrawable(context, id)!!
    }
}
