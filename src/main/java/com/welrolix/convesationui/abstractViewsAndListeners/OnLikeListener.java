/*
 * Callback that receives the clicked like view and whether the choice was like.
 */
package com.welrolix.convesationui.abstractViewsAndListeners;

public interface OnLikeListener {
    void onLikeClicked(AbstractLikeView likeView, boolean like);
}
