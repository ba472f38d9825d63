/*
 * Inflates the conversation fragment layout, or takes an existing one, and collects five child
 * views into public final fields: the chat list, a chat linear layout, a message text view, a
 * frame layout and a background image. Both inflate overloads end in bind, which looks the views
 * up in a fixed order and stops at the first one that is missing. The root must be a FrameLayout,
 * because bind casts it to that type and getRoot returns it as one.
 */
package app.ui.viewbinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import app.resources.LayoutIds;
import app.resources.ViewIds;
import app.ui.RootViewProvider;

import com.welrolix.convesationui.views.ChatLinearLayout;

public final class NrConversationBinding implements RootViewProvider {
	@NonNull
	private final FrameLayout rootView;

	@NonNull
	public final RecyclerView chatRecyclerView;

	@NonNull
	public final ChatLinearLayout conversationContainer;

	@NonNull
	public final TextView customSnackMsg;

	@NonNull
	public final FrameLayout floatingCmp;

	@NonNull
	public final ImageView fragmentConversationBackground;

	private NrConversationBinding(
			@NonNull final FrameLayout rootView,
			@NonNull final RecyclerView chatRecyclerView,
			@NonNull final ChatLinearLayout conversationContainer,
			@NonNull final TextView customSnackMsg,
			@NonNull final FrameLayout floatingCmp,
			@NonNull final ImageView fragmentConversationBackground
	) {
		this.rootView = rootView;
		this.chatRecyclerView = chatRecyclerView;
		this.conversationContainer = conversationContainer;
		this.customSnackMsg = customSnackMsg;
		this.floatingCmp = floatingCmp;
		this.fragmentConversationBackground = fragmentConversationBackground;
	}

	@Override
	@NonNull
	public FrameLayout getRoot() {
		return rootView;
	}

	@NonNull
	public static NrConversationBinding inflate(@NonNull final LayoutInflater inflater) {
		return NrConversationBinding.inflate(inflater, null, false);
	}

	@NonNull
	public static NrConversationBinding inflate(@NonNull final LayoutInflater inflater, @Nullable final ViewGroup parent, final boolean attachToParent) {
		// parent only supplies layout parameters here and is attached only when asked, so
		// attachToParent set to true requires a non-null parent.
		final View root = inflater.inflate(LayoutIds.fragment_nrconversation, parent, false);
		if (attachToParent) {
			parent.addView(root);
		}
		return NrConversationBinding.bind(root);
	}

	@NonNull
	public static NrConversationBinding bind(@NonNull final View rootView) {
		// Each nested lookup first stores its ID in id. If chatRecyclerView is found but
		// conversation_container comes back null, id holds conversation_container's ID and the
		// thrown message names that view rather than the first one.
		int id = ViewIds.chatRecyclerView;
		final RecyclerView chatRecyclerView = rootView.findViewById(id);
		if (chatRecyclerView != null) {
			id = ViewIds.conversation_container;
			final ChatLinearLayout conversationContainer = rootView.findViewById(id);
			if (conversationContainer != null) {
				id = ViewIds.custom_snack_msg;
				final TextView customSnackMsg = rootView.findViewById(id);
				if (customSnackMsg != null) {
					id = ViewIds.floating_cmp;
					final FrameLayout floatingCmp = rootView.findViewById(id);
					if (floatingCmp != null) {
						id = ViewIds.fragment_conversation_background;
						final ImageView fragmentConversationBackground = rootView.findViewById(id);
						if (fragmentConversationBackground != null) {
							// The cast runs only after all five children were found. A root that
							// is not a FrameLayout therefore raises ClassCastException instead of
							// the missing-view error.
							return new NrConversationBinding((FrameLayout) rootView, chatRecyclerView, conversationContainer, customSnackMsg, floatingCmp,
									fragmentConversationBackground);
						}
					}
				}
			}
		}
		// Only reached on a miss; getResourceName turns the stored ID into its package:type/entry
		// name for the message.
		final String missingId = rootView.getResources().getResourceName(id);
		throw new NullPointerException("Missing required view with ID: ".concat(missingId));

	}

}
