/*
 * Click handler that closes the screen hosting a PostChatFormFragment by finishing its Activity;
 * when the fragment has no Activity, as when it is detached, the click does nothing.
 */
package co.uk.zaltevel.android.livechat;

import android.app.Activity;
import android.view.View;

public final class CloseClickListener implements View.OnClickListener {
    public final PostChatFormFragment fragment;

    public CloseClickListener(PostChatFormFragment postChatFormFragment) {
        this.fragment = postChatFormFragment;
    }

    @Override
    public final void onClick(View view) {
        PostChatFormFragment postChatFormFragment = this.fragment;
        Activity activity = postChatFormFragment.getActivity();
        if (activity != null) {
            activity.finish();
        }
    }
}
