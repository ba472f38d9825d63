/*
 * A Material TextInputLayout that can show an endlessly animated progress drawable or a tick on
 * the right-hand side of its EditText. Both use that compound drawable slot, so showing one
 * replaces the other. setProgress owns the animator field, and setTickVisible tracks in
 * showingTick whether a tick is shown.
 */
package co.uk.zaltevel.android.widgets;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.animation.LinearInterpolator;
import android.widget.EditText;

import androidx.core.content.ContextCompat;

import co.uk.zaltevel.android.R;

import com.google.android.material.textfield.TextInputLayout;

public class OurTextInputLayout extends TextInputLayout {
    private Drawable progressDrawable;
    private ObjectAnimator progressAnimator;
    private boolean showingTick;

    public OurTextInputLayout(Context context, AttributeSet attrs) {
        super(context, attrs, 0);
    }

    public void setProgress(boolean on) {
        EditText editText = getEditText();

        if (on) {
            // Loaded on first use and reused by later calls.
            if (progressDrawable == null) {
                progressDrawable = ContextCompat.getDrawable(getContext(), R.drawable.ic_textbox_progress_rotate);
            }

            if (editText != null) {
                editText.setCompoundDrawablesWithIntrinsicBounds(null, null, progressDrawable, null);
            }

            // Ends any running animator before making a new one, so repeated setProgress(true)
            // calls do not stack animators on the same drawable.
            if (this.progressAnimator != null) {
                this.progressAnimator.end();
            }

            // Moves the drawable's level from 0 to 10000, the full Drawable level range, over 1000
            // ms. A repeat count of -1 (ValueAnimator.INFINITE) and a linear interpolator keep it
            // cycling at a steady speed until ended.
            ObjectAnimator progressAnimator = ObjectAnimator.ofInt(progressDrawable, "level", 0, 10000);
            progressAnimator.setInterpolator(new LinearInterpolator());
            progressAnimator.setDuration(1000);
            progressAnimator.setRepeatCount(-1);
            this.progressAnimator = progressAnimator;
            progressAnimator.start();
        } else {
            if (editText != null) {
                // Clearing with all nulls also removes a tick shown by setTickVisible.
                editText.setCompoundDrawables(null, null, null, null);
            }

            if (progressAnimator != null) {
                progressAnimator.end();
                progressAnimator = null;
            }
        }
    }

    public void setTickVisible(boolean visible) {
        // Hiding when no tick is shown does nothing, so setTickVisible(false) leaves a progress
        // drawable in place.
        if (visible || showingTick) {
            EditText editText = getEditText();
            if (editText != null) {
                // Resource id 0 means no drawable, so passing false clears all four slots.
                editText.setCompoundDrawablesWithIntrinsicBounds(0, 0, visible ? R.drawable.ic_tick_for_textbox : 0, 0);
                // The flag changes only when an EditText exists, so without one it keeps its
                // previous value.
                showingTick = visible;
            }
        }
    }
}
