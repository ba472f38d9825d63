/*
 * Shows a spinning progress drawable at the end of a TextView and disables the view while loading;
 * stopping removes the drawable and re-enables the view. The drawable is loaded once and reused,
 * and at most one animator runs at a time.
 */
package co.uk.zaltevel.android.widgets

import android.animation.ObjectAnimator
import android.graphics.drawable.Drawable
import android.view.animation.LinearInterpolator
import android.widget.TextView
import androidx.core.content.ContextCompat
import co.uk.zaltevel.android.R

class TextViewLoader<T : TextView> (private val textView: T) {

    private var progressDrawable: Drawable? = null
    private var rotateAnimator: ObjectAnimator? = null

    fun stopLoading() {
        setLoading(false)
        textView.isEnabled = true
    }

    fun startLoading() {
        setLoading(true)
        textView.isEnabled = false
    }

    fun setLoading(isLoading: Boolean) {
        if (isLoading) {
            if (progressDrawable == null) {
                progressDrawable = ContextCompat.getDrawable(textView.context, R.drawable.ic_textbox_progress_rotate)
            }

            // Places the drawable in the right compound slot, which replaces any other compound
            // drawables on the view.
            textView.setCompoundDrawablesWithIntrinsicBounds(null, null, progressDrawable, null)
            rotateAnimator?.end()
            // Drawable level runs from 0 to 10000, so this is one full sweep per second, repeated
            // until the animator is ended.
            val animator = ObjectAnimator.ofInt(progressDrawable, "level", 0, 10000)
            animator.interpolator = LinearInterpolator()
            animator.duration = 1000
            animator.repeatCount = ObjectAnimator.INFINITE
            animator.start()
            rotateAnimator = animator
        } else {
            // Clears all four compound slots, not only the progress one.
            textView.setCompoundDrawables(null, null, null, null)
            rotateAnimator?.end()
            rotateAnimator = null
        }
    }
}
