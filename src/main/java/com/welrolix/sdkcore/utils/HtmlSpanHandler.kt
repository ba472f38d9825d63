/*
 * Turns an HTML string into a styled Spanned for Android text views. getSpannedHtml first
 * unescapes angle brackets and renames p, li, span and a tags (plus their style and href
 * attributes) to custom names, so the platform parser hands them to handleTag. A fresh handler is
 * made per call, and it keeps list state in inList, inOrderedList and counter. For spans and
 * links, an opening tag drops a zero-width marker span carrying the attribute, and the closing tag
 * finds the latest marker, applies spans from its start to the current end, and removes it.
 * HtmlImageGetter serves images from DataManager's cache or fetches them, switching a
 * LevelListDrawable from the placeholder level to the loaded bitmap.
 */
package com.welrolix.sdkcore.utils

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.Typeface
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable
import android.graphics.drawable.LevelListDrawable
import android.net.Uri
import android.os.Build
import android.text.Editable
import android.text.Html
import android.text.Spanned
import android.text.style.AbsoluteSizeSpan
import android.text.style.BackgroundColorSpan
import android.text.style.ForegroundColorSpan
import android.text.style.RelativeSizeSpan
import android.text.style.StyleSpan
import android.text.style.UnderlineSpan
import com.welrolix.sdkcore.utils.data.DataManager
import com.welrolix.sdkcore.utils.data.SampledBitmapDecoder
import com.welrolix.sdkcore.utils.network.HttpRequest
import com.welrolix.sdkcore.utils.network.OnDataResponse
import com.welrolix.sdkcore.utils.network.Response
import org.xml.sax.XMLReader
import java.io.ByteArrayOutputStream
import java.lang.ref.WeakReference
import java.lang.reflect.Field

class HtmlSpanHandler: Html.TagHandler {

    /**
     * Tag names prefixed with n are the renamed forms that getSpannedHtml writes before parsing,
     * so they must stay in step with the regexes there.
     */
    companion object {
        const val HTML_TAG_UNORDERED_LIST = "ul"
        const val HTML_TAG_ORDERED_LIST = "ol"
        /**
         * A single "nli" constant serves both the opening and the closing item tag, because the
         * rename of "li>" rewrites "<li>" and "</li>" alike.
         */
        const val HTML_TAG_LIST_ITEM = "nli"
        const val HTML_TAG_STRONG = "strong"
        const val HTML_TAG_HEADER = "h"
        const val HTML_TAG_PARAGRAPH = "nnp"
        const val HTML_TAG_SPAN = "nspan"
        const val HTML_TAG_ITALIC = "em"
        const val HTML_TAG_LINK = "nna"
        const val HTML_TAG_SPAN_FONT_SIZE = "font-size"
        const val HTML_TAG_SPAN_FONT_COLOR = "color"
        const val HTML_TAG_SPAN_BACKGROUND_COLOR = "background-color"
        const val HTML_TAG_UNDERLINE = "u"

        const val NHREF_DATA = "nhref"
        const val NSTYLE_DATA = "nstyle"

        const val FONT_FORMAT_PT = "pt"
        const val FONT_FORMAT_PX = "px"

        // Reads a tag attribute from the internal fields of the tagsoup parser
        private fun getAttribute(attributeType: String, xmlReader: XMLReader): String? {

            // Any failed reflection step, such as a missing field or a wrong cast, lands in the
            // catch and yields null, just as an absent attribute does.
            return try {
                var field: Field = xmlReader.javaClass.getDeclaredField("theNewElement")
                field.isAccessible = true
                val element = field[xmlReader]

                field = element.javaClass.getDeclaredField("theAtts")
                field.isAccessible = true
                val atts = field[element]

                field = atts.javaClass.getDeclaredField("data")
                field.isAccessible = true
                val data = field[atts] as Array<String>

                field = atts.javaClass.getDeclaredField("length")
                field.isAccessible = true
                val len = field[atts] as Int

                for (i in 0 until len) {
                    // The array holds five strings per attribute; slot 1 is compared with the name
                    // and slot 4 is returned, so attribute i=2 checks data[11] and returns
                    // data[14].
                    if (attributeType == data[i * 5 + 1]) {
                        return data[i * 5 + 4]
                    }
                }
                null
            } catch (e: Exception) {
                e.message
                null
            }
        }

        /**
         * Walks the matching spans in reverse array order and returns the first whose flags are
         * exactly SPAN_INCLUSIVE_EXCLUSIVE, the flag the opening markers are set with; it returns
         * null when none matches.
         */
        private fun <T> getLastSpan(text: Editable, type: Class<T>): T? {
            return text.getSpans(0, text.length, type)?.let { spans ->
                spans.indices.reversed().map { spans[it] }.firstOrNull { text.getSpanFlags(it) == Spanned.SPAN_INCLUSIVE_EXCLUSIVE }
            }
        }

        /**
         * Builds an image getter from the context and optional placeholder, so img tags resolve
         * through HtmlImageGetter.
         */
        fun getSpannedHtmlWithImages(text: CharSequence, context: Context?, imagePlaceHolder: Drawable? = null): Spanned? =
            getSpannedHtml(text, HtmlImageGetter(context,imagePlaceHolder))

        @Suppress("DEPRECATION")
        fun getSpannedHtml(text: CharSequence, imageGetter: HtmlImageGetter? = null): Spanned? {

            return try {
                // Unescaping runs first so escaped tags get renamed too; for example <span
                // style="color:red"> becomes <nspan nstyle="color:red">. Only a bare <span> or one
                // whose first attribute is style gets renamed, and links only when href comes
                // right after "<a ".
                var modifiedText =
                    text.replace(Regex("&lt;"), "<")
                        .replace(Regex("&gt;"), ">")
                        .replace(Regex("<p>"), "<nnp>")
                        .replace(Regex("</p>"), "</nnp>")
                        .replace(Regex("li>"), "nli>")
                        .replace(Regex("<span\\s*>|<span\\s+style\\s*=\\s*['\"]")) { mr ->
                            mr.value.replace(" style", " nstyle").replace("<span", "<nspan")
                        }.replace(Regex("</span>"), "</nspan>")
                        .replace(Regex("<a\\s+href\\s*=\\s*")) { mr -> mr.value.replace("<a ", "<nna ").replace(" href", " nhref") }
                        .replace(Regex("</a>"), "</nna>")

                // API 24 and up uses compact mode with CSS colors enabled; older versions take the
                // legacy overload with the same getter and handler.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) { // Use newer method
                    Html.fromHtml(
                        modifiedText,
                        Html.FROM_HTML_MODE_COMPACT or Html.FROM_HTML_OPTION_USE_CSS_COLORS,
                        imageGetter, HtmlSpanHandler()
                    )
                } else {
                    Html.fromHtml(
                        modifiedText, imageGetter,
                        HtmlSpanHandler()
                    )
                }
            } catch (e: Exception) {
                // Any exception during rewriting or parsing makes the whole call return null
                // instead of partial text.
                e.printStackTrace()
                null
            }
        }
    }

    /**
     * Set true on ul open and false on its close; nothing in the shown code reads it.
     */
    private var inList = false
    private var inOrderedList = false
    /**
     * Next ordered-list number, reset to 1 only when an ol closes.
     */
    private var counter = 1

    private fun getProportionForTag(tag: String) =
        when (tag) {
            "h1" -> 1.0F
            "h2" -> 1.5F
            "h3" -> 1.17F
            "h4" -> 1.0F
            "h5" -> 0.38F
            "h6" -> 0.67F
            else -> 1.0F
        }

    /**
     * Index 0 of the pair is background-color and index 1 is color. Color uses a regex anchored at
     * the entry start so that "background-color:..." never matches it; this works because
     * parseStyle has already removed spaces.
     */
    private fun handleFontColor(styleAttrs: List<String>, output: Editable, start: Int, end: Int) {

        // A failure inside parseColor is printed, and a background span already set before it
        // stays in place.
        try {
            val backgroundStyle = styleAttrs.lastOrNull { it.contains(HTML_TAG_SPAN_BACKGROUND_COLOR) }
            val colorRegex = Regex("^\\s*$HTML_TAG_SPAN_FONT_COLOR\\s*:")
            val colorStyle = styleAttrs.lastOrNull{ it.contains(colorRegex) }

            listOf(backgroundStyle,colorStyle).forEachIndexed { i, attr ->
                attr?.let {
                    val colorPattern = it.substring(it.indexOf(":") + 1)

                    val parsedColor = when {
                        Regex("rgb(a?)\\((\\s*\\d{1,3})\\s*,\\s*(\\d{1,3})\\s*,\\s*(\\d{1,3})\\s*(,\\s*(0(\\.\\d+)?|1(\\.0+)?)\\s*)?\\)").matches(colorPattern) -> parsRgbColor(colorPattern)
                        // An eight-digit hex is read as RRGGBBAA and rotated to AARRGGBB for
                        // Color.parseColor, so "#11223380" becomes "#80112233"; six digits pass
                        // unchanged.
                        Regex("#([0-9a-fA-F]{8}|[0-9a-fA-F]{6})").matches(colorPattern) -> Color.parseColor(if (colorPattern.length > 7) {
                            "#" + colorPattern.takeLast(2) + colorPattern.substring(1, 7)
                        } else colorPattern)
                        else -> null
                    }
                    // A null from parsRgbColor or an unmatched pattern adds no span.
                    parsedColor?.let { output.setSpan(if (i == 0) BackgroundColorSpan(it) else ForegroundColorSpan(it), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE) }
                }
            }
        } catch (e: java.lang.Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Takes the last font-size entry, skips to its first digit and splits the number from the
     * unit: "font-size:14px" gives pattern "14px", value 14 and unit "px", so the text gets
     * AbsoluteSizeSpan(14, true). A pt or any other unit maps to 0, and an unparsable number maps
     * to -1, so neither adds a span.
     */
    private fun handleFontSize(styleAttrs: List<String>, output: Editable, start: Int, end: Int) {

        styleAttrs.lastOrNull { it.contains(HTML_TAG_SPAN_FONT_SIZE) }?.let { fontSize ->
            fontSize.dropWhile { !it.isDigit() }
                .let { pattern ->
                    val indexLatDigit = pattern.indexOfLast { it.isDigit() }
                    if (indexLatDigit > -1) {
                        val fontValue = pattern.substring(0, indexLatDigit+1).toFloatOrNull() ?: -1.0F
                        val fontUnits = pattern.substring(indexLatDigit+1)

                        val fontSizeInSp: Float = when (fontUnits) {
                            FONT_FORMAT_PX -> fontValue
                            FONT_FORMAT_PT -> 0.0F
                            else -> 0.0F
                        }

                        if (fontSizeInSp > 0) {
                            output.setSpan(AbsoluteSizeSpan(fontSizeInSp.toInt(), true), start, end, Spanned.SPAN_INCLUSIVE_EXCLUSIVE)
                        }
                    }
                }
        }
    }

    /**
     * Keeps only digits, dots and commas, e.g. "rgb(10,20,30)" gives [10, 20, 30]. Fewer than three
     * numbers gives null.
     */
    private fun parsRgbColor(colorPattern: String) =
        colorPattern.replace(Regex("[^0-9,.]"), "").split(",")
            .mapNotNull { it.toFloatOrNull() }
            .let { params ->
                if (params.size < 3) null else params
            }?.let {
                // With four values the alpha is a fraction times 255, truncated: rgba(0,0,0,0.5)
                // gives alpha 127. Decimal channel values are truncated as well.
                when(it.size) {
                    3 -> Color.rgb(it[0].toInt(), it[1].toInt(), it[2].toInt())
                    4 -> Color.argb((it[3] * 255).toInt(), it[0].toInt(), it[1].toInt(), it[2].toInt())
                    else -> null
                }
            }

    private fun parseStyle(opening: Boolean, xmlReader: XMLReader, output: Editable) {

        // An opening tag stores the raw style string, or an empty one when the attribute is
        // missing, in a zero-length marker at the current end.
        if (opening) {
            val attr = getAttribute(NSTYLE_DATA, xmlReader) ?: ""
            output.setSpan(NStyleSpan(attr), output.length, output.length, Spanned.SPAN_INCLUSIVE_EXCLUSIVE)
            return
        }

        getLastSpan(output, NStyleSpan::class.java)?.let { lastSpan ->

            lastSpan.data?.replace(" ", "")?.let { style ->

                val start = output.getSpanStart(lastSpan)
                val end = output.length
                // Spaces are removed before splitting, so "color: red; font-size: 12px" becomes
                // ["color:red", "font-size:12px"].
                val styleAttrs = style.split(";")
                this.handleFontSize(styleAttrs, output, start, end)
                this.handleFontColor(styleAttrs, output, start, end)
                // Removing the marker lets the next closing tag find its own enclosing marker
                // instead of this one.
                output.removeSpan(lastSpan)
            }
        }
    }

    override fun handleTag(opening: Boolean,
                           tag: String,
                           output: Editable,
                           xmlReader: XMLReader) {

        // True only when the output already holds non-whitespace text, so the newlines below are
        // never added at the very start.
        val startLength: Boolean = output.isNotBlank()

        when (tag) {
            HTML_TAG_UNORDERED_LIST -> {
                inList = opening
                // The extra newline before an unordered list is added only below API 24.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N && startLength) {
                    output.append('\n')
                }
            }
            HTML_TAG_ORDERED_LIST -> {
                inOrderedList = opening
                if (startLength) {
                    output.append("\n")
                }
                if (!opening) {
                    counter = 1
                }
            }
            HTML_TAG_LIST_ITEM -> {
                if (opening) {
                    if (startLength) {
                        output.append("\n")
                    }
                    output.append("\t\t")

                    if (inOrderedList) {
                        // Each ordered item takes the current counter and then increments it,
                        // giving "1. ", "2. " and so on, after two tab characters.
                        output.append((counter++).toString()).append(". ")
                    } else {
                        output.append(String(Character.toChars(8226))).append(" ")
                    }
                }
            }
            HTML_TAG_PARAGRAPH -> {
                if (opening && startLength) {
                    output.append('\n')
                }
            }
            HTML_TAG_STRONG -> output.setSpan(StyleSpan(Typeface.BOLD), output.getSpanStart(tag), output.getSpanEnd(tag), Spanned.SPAN_INCLUSIVE_EXCLUSIVE)
            HTML_TAG_UNDERLINE -> output.setSpan(UnderlineSpan(), output.getSpanStart(tag), output.getSpanEnd(tag), Spanned.SPAN_INCLUSIVE_EXCLUSIVE)
            HTML_TAG_ITALIC -> output.setSpan(StyleSpan(Typeface.ITALIC), output.getSpanStart(tag), output.getSpanEnd(tag), Spanned.SPAN_INCLUSIVE_EXCLUSIVE)
            HTML_TAG_SPAN -> this.parseStyle(opening, xmlReader, output)
            HTML_TAG_LINK -> {
                if (opening) {
                    // The href is read at the opening tag, because the closing tag carries no
                    // attributes; a missing href stores null.
                    output.setSpan(NHref(getAttribute(NHREF_DATA, xmlReader)), output.length, output.length, Spanned.SPAN_INCLUSIVE_EXCLUSIVE)
                } else {
                    getLastSpan(output, NHref::class.java)?.let { lastSpan ->
                        val start = output.getSpanStart(lastSpan)
                        val end: Int = output.length

                        // Spaces are stripped and an "/embed/" path becomes "/watch?v=", so
                        // ".../embed/abc" turns into ".../watch?v=abc". A null href adds no click
                        // span, but the marker is still removed.
                        lastSpan.data?.replace(" ", "")?.replace("/embed/","/watch?v=")?.let { data ->
                            output.setSpan(UrlClickSpan(data), start, end, Spanned.SPAN_INCLUSIVE_EXCLUSIVE)
                        }
                        output.removeSpan(lastSpan)
                    }
                }

                // Links also pass through parseStyle. Renamed links carry no nstyle attribute, so
                // their marker holds an empty string and adds no size or color span.
                parseStyle(opening, xmlReader, output)
            }
            // Relative size comes from getProportionForTag; only h1 uses INCLUSIVE_INCLUSIVE. Bold
            // runs from the tag's span start to the current end of the output.
            HTML_TAG_HEADER + "1", HTML_TAG_HEADER + "2", HTML_TAG_HEADER + "3", HTML_TAG_HEADER + "4", HTML_TAG_HEADER + "5", HTML_TAG_HEADER + "6" -> {
                output.setSpan(RelativeSizeSpan(
                    getProportionForTag(tag)), output.getSpanStart(tag),
                    output.getSpanEnd(tag),
                    if (tag == HTML_TAG_HEADER + "1") Spanned.SPAN_INCLUSIVE_INCLUSIVE else Spanned.SPAN_INCLUSIVE_EXCLUSIVE)

                output.setSpan(StyleSpan(Typeface.BOLD), output.getSpanStart(tag), output.length, Spanned.SPAN_INCLUSIVE_EXCLUSIVE)
            }
        }
    }

    /**
     * The context is held in a WeakReference, so resources and the broadcast are skipped once it
     * is gone.
     */
    class HtmlImageGetter(context: Context? = null, placeHolder: Drawable? = null) : Html.ImageGetter {

        private var context: WeakReference<Context>? = context?.let { weakRef(it) }
        private var imagePlaceHolder: Drawable? = placeHolder

        /**
         * For hosts containing "youtube", the play overlay is drawn onto the bitmap, falling back
         * to the original on null. The image is then re-encoded as PNG at quality 100 and decoded
         * through SampledBitmapDecoder, and the result becomes level 1 with its own intrinsic
         * bounds.
         */
        private fun handleBitmapLoad(source: String, data: Bitmap, unSpannedImageTag: LevelListDrawable) {

            val uri = Uri.parse(source)
            val isVideoThumbnail = uri.isVideoThumbnail()
            val image = if (isVideoThumbnail) {
                bitmapOverlay(data, getVideoOverlayDrawable(uri)) ?: data
            } else data

            val dataStream = ByteArrayOutputStream()
            image.compress(Bitmap.CompressFormat.PNG, 100, dataStream)
            val resources = context?.get()?.resources
            val drawable = BitmapDrawable(resources, SampledBitmapDecoder().decode(dataStream.toByteArray()))
            unSpannedImageTag.addLevel(1, 1, drawable)
            unSpannedImageTag.setBounds(0, 0, drawable.intrinsicWidth, drawable.intrinsicHeight)
            // Switching to level 1 replaces the placeholder at level 0 in the same drawable the
            // parser already holds.
            unSpannedImageTag.level = 1
        }

        @Suppress("DEPRECATION")
        override fun getDrawable(source: String?): Drawable {

            val unSpannedImageTag = LevelListDrawable()

            // A cached bitmap is applied at once and returned without a network fetch.
            if (source != null && DataManager.getInstance().getImageById(source).let { bitmap ->
                    if (bitmap != null) {
                        handleBitmapLoad(source, bitmap, unSpannedImageTag)
                        true

                    } else false
                }) {
                return unSpannedImageTag
            }

            // On a cache miss the placeholder sits at level 0 until the fetch completes; without
            // one, the drawable stays empty with no bounds.
            imagePlaceHolder?.let {
                unSpannedImageTag.addLevel(0, 0, it)
                unSpannedImageTag.setBounds(0, 0, it.intrinsicWidth, it.intrinsicHeight)
            }

            source?.let {
                DataManager.getInstance().fetchData(HttpRequest(source, source, null, true),
                    object : OnDataResponse.DefaultDataResponse<Bitmap>() {
                        override fun onResponse(response: Response<Bitmap>) {
                            // A response is ignored when its data is null or its request id
                            // differs from this source.
                            response.data?.takeIf { response.requestId().equals(source) }?.let { data ->
                                handleBitmapLoad(source, data, unSpannedImageTag)
                                // Broadcasts "welrolix.action.ImageLoaded" with the source, only
                                // while the context is still alive.
                                context?.get()?.let { context ->
                                    context.broadcast("welrolix.action.ImageLoaded", mapOf("source" to source))
                                }
                            }
                        }

                        // Errors leave the drawable at the placeholder level.
                        override fun onError(error: SdkError) {}
                    })
            }

            return unSpannedImageTag
        }

        private fun getVideoOverlayDrawable(uri: Uri): Drawable? {

            return if (uri.isVideoThumbnail()) {
                context?.get()?.let { ctx -> ctx.getDrawableResource("R.drawable.youtube_play") }
            } else null
        }

        /**
         * True only when the host contains "youtube"; a null host gives false.
         */
        private fun Uri.isVideoThumbnail() = host?.run {
            contains("youtube")
        } ?: false
    }
}
