/*
 * Binds a chat message's text view and its timestamp status view from chat_text_view, whose
 * contents inflate adds directly to the caller's parent. The parent then acts as the root for the
 * lookups and for getRoot.
 */
package app.ui.viewbinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.viewbinding.ViewBinding;

import com.welrolix.convesationui.views.StatusView;

import java.util.Objects;

import app.resources.LayoutIds;
import app.resources.ViewIds;

public final class ChatTextBinding implements ViewBinding {
  @NonNull private final View rootView;

  @NonNull public final AppCompatTextView chatText;

  /**
   * bind casts to StatusView, so a view of another class registered under timestamp_status throws
   * ClassCastException.
   */
  @NonNull public final StatusView timestampStatus;

  private ChatTextBinding(@NonNull View rootView, @NonNull AppCompatTextView chatText,
      @NonNull StatusView timestampStatus) {
    this.rootView = rootView;
    this.chatText = chatText;
    this.timestampStatus = timestampStatus;
  }

  @Override
  @NonNull
  public View getRoot() {
    return rootView;
  }

  @NonNull
  public static ChatTextBinding inflate(@NonNull LayoutInflater inflater, @NonNull ViewGroup parent) {
    Objects.requireNonNull(parent, "parent");
    inflater.inflate(LayoutIds.chat_text_view, parent);
    return bind(parent);
  }

  @NonNull
  public static ChatTextBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = ViewIds.chat_text;
      AppCompatTextView chatText = (AppCompatTextView) rootView.findViewById(id);
      if (chatText == null) {
        break missingId;
      }

      id = ViewIds.timestamp_status;
      StatusView timestampStatus = (StatusView) rootView.findViewById(id);
      if (timestampStatus == null) {
        break missingId;
      }

      return new ChatTextBinding(rootView, chatText, timestampStatus);
    }
    // Reached only by a break; resolves the stored ID to its resource name, so the thrown message
    // shows which required view the layout lacks.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
