/*
 * Binds a layout whose root is itself the chat text view. There is no child lookup, so the root
 * and the ceBubbleContentChatText field refer to the same object. The inflate overloads build the
 * view, attach it only when asked and hand it to bind.
 */
package app.ui.viewbinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.resources.LayoutIds;
import app.ui.RootViewProvider;

import com.welrolix.convesationui.views.ChatTextView;

import java.util.Objects;

public final class UnifiedBubbleChatTextBinding implements RootViewProvider {
    @NonNull
    private final ChatTextView rootView;

    @NonNull
    public final ChatTextView ceBubbleContentChatText;

    private UnifiedBubbleChatTextBinding(@NonNull final ChatTextView rootView, @NonNull final ChatTextView ceBubbleContentChatText) {
        this.rootView = rootView;
        this.ceBubbleContentChatText = ceBubbleContentChatText;
    }

    @Override
    @NonNull
    public ChatTextView getRoot() {
        return rootView;
    }

    @NonNull
    public static UnifiedBubbleChatTextBinding inflate(@NonNull final LayoutInflater inflater) {
        return UnifiedBubbleChatTextBinding.inflate(inflater, null, false);
    }

	@NonNull
    public static UnifiedBubbleChatTextBinding inflate(@NonNull final LayoutInflater inflater, @Nullable final ViewGroup parent, final boolean attachToParent) {
        // The false flag stops the inflater from attaching the view, while parent still sets its
        // layout parameters. The addView call below needs a non-null parent.
        final View root = inflater.inflate(LayoutIds.unified_bubble_chat_text, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return UnifiedBubbleChatTextBinding.bind(root);
    }

    @NonNull
    public static UnifiedBubbleChatTextBinding bind(@NonNull final View rootView) {
        Objects.requireNonNull(rootView, "rootView");
        // A root that is not a ChatTextView fails here with ClassCastException. The same reference
        // is passed for both constructor arguments.
        final ChatTextView ceBubbleContentChatText = (ChatTextView) rootView;
        return new UnifiedBubbleChatTextBinding(ceBubbleContentChatText, ceBubbleContentChatText);
    }
	
}
