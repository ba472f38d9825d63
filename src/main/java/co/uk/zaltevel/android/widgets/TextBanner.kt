/*
 * Builds a dismissible banner from a fixed layout and styles it from XML attributes read once in
 * the constructor. The attribute array is read by position: background colour, icon drawable and
 * tint, close icon colour, and message text and colour, each with a resource default. Tapping the
 * close area emits on closeMessageListener and hides the content view, and nothing here shows it
 * again.
 */
package co.uk.zaltevel.android.widgets

import android.content.Context
import android.content.res.ColorStateList
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.core.widget.ImageViewCompat
import co.uk.zaltevel.android.R
import co.uk.zaltevel.android.StyleableResourceIds
import com.google.android.material.textview.MaterialTextView
import rx.subjects.PublishSubject

class TextBanner
constructor(context: Context, attrs: AttributeSet) : ConstraintLayout(context, attrs, 0) {

    private lateinit var mainContentView: ConstraintLayout
    private lateinit var iconView: ImageView
    private lateinit var messageView: MaterialTextView
    private lateinit var closeIconView: ImageView
    private lateinit var closeClickView: View

    // Subscribers receive one Unit per close tap; a PublishSubject delivers only to observers
    // subscribed at that time.
    val closeMessageListener: PublishSubject<Unit> = PublishSubject.create()

    init {
        val view: View = LayoutInflater.from(context).inflate(R.layout.text_banner, this, true)

        mainContentView = view.findViewById(R.id.main_content)
        iconView = view.findViewById(R.id.icon)
        messageView = view.findViewById(R.id.message)
        closeIconView = view.findViewById(R.id.close_icon)
        closeClickView = view.findViewById(R.id.close_click)

        val typedArray = context.obtainStyledAttributes(attrs, StyleableResourceIds.fourthAttrIds, 0, 0)
        // Index 0 falls back to the secondary colour when the attribute is unset.
        val backgroundColor = typedArray.getColor(0, ContextCompat.getColor(context, R.color.secondary))
        mainContentView.setBackgroundColor(backgroundColor)
        typedArray.getDrawable(3)?.let { iconView.setImageDrawable(it) }
        // Index 4 is read as a colour resource id, not a colour value, and resolved through
        // ContextCompat; it defaults to the primary colour.
        val iconColor = ContextCompat.getColor(iconView.context, typedArray.getResourceId(4, R.color.primary))
        ImageViewCompat.setImageTintList(iconView, ColorStateList.valueOf(iconColor))

        val closeButtonColor = typedArray.getColor(2, ContextCompat.getColor(context, R.color.primary_background))
        closeIconView.setColorFilter(closeButtonColor)
        // Text from index 5 wins unless it is null or empty, in which case index 1 is used; if
        // both are missing, the message is null.
        val messageText = typedArray.getString(5)?.takeIf { it.isNotEmpty() }
                ?: typedArray.getString(1)
        messageView.text = messageText

        val messageColor = typedArray.getColor(6, ContextCompat.getColor(context, R.color.primary_background))
        messageView.setTextColor(messageColor)

        closeClickView.setOnClickListener {
            closeMessageListener.onNext(Unit)
            mainContentView.visibility = GONE
        }

        // The array is recycled only after every read; the click listener captures views, not the
        // array, so it is unaffected.
        typedArray.recycle()
    }
}
