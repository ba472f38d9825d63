/*
 * Abstract LinearLayout for a like/dislike control: subclasses report and update the selection and
 * the feedback-dialog state, and callers register an OnLikeListener that subclasses can notify
 * through mListener.
 */
package com.welrolix.convesationui.abstractViewsAndListeners;

import android.content.Context;
import android.widget.LinearLayout;

abstract public class AbstractLikeView extends LinearLayout {
    public static final int NO_FEEDBACK_DIALOG_TYPE = -1;

    /**
     * Set only by setListener and null until then, so subclasses need to check it before calling
     * it.
     */
    protected OnLikeListener mListener;

    public AbstractLikeView(Context context) {
        super(context);
    }

    abstract public boolean getLikeSelection();
    abstract public boolean shouldOpenDialog();
    abstract public void feedbackSubmitted();
    abstract public void resetLikeView();
    abstract public void updateLikeButton(boolean selected);

    public void setListener(OnLikeListener listener) {
        mListener = listener;
    }
}
