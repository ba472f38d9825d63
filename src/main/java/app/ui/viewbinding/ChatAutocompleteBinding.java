/*
 * Binds the upload icon and send-button container of chat_autocomplete_view, a layout whose
 * contents are inflated straight into an existing parent. inflate attaches them there and binds
 * against the parent, which then serves as the root. bind can also be called on any view that
 * already contains both IDs.
 */
package app.ui.viewbinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.viewbinding.ViewBinding;

import java.util.Objects;

import app.resources.LayoutIds;
import app.resources.ViewIds;

public final class ChatAutocompleteBinding implements ViewBinding {
  @NonNull private final View rootView;

  @NonNull public final AppCompatImageView inputUploadView;

  @NonNull public final FrameLayout sendViewContainer;

  private ChatAutocompleteBinding(@NonNull View rootView,
      @NonNull AppCompatImageView inputUploadView, @NonNull FrameLayout sendViewContainer) {
    this.rootView = rootView;
    this.inputUploadView = inputUploadView;
    this.sendViewContainer = sendViewContainer;
  }

  @Override
  @NonNull
  public View getRoot() {
    return rootView;
  }

  @NonNull
  public static ChatAutocompleteBinding inflate(@NonNull LayoutInflater inflater,
      @NonNull ViewGroup parent) {
    // The parent cannot be null because it becomes the root and receives the inflated views;
    // requireNonNull fails early with the message parent.
    Objects.requireNonNull(parent, "parent");
    inflater.inflate(LayoutIds.chat_autocomplete_view, parent);
    return bind(parent);
  }

  @NonNull
  public static ChatAutocompleteBinding bind(@NonNull View rootView) {
    // Holds whichever ID is being looked up, so if send_view_container is missing after
    // input_upload_view was found, the exception names send_view_container.
    int id;
    missingId: {
      id = ViewIds.input_upload_view;
      AppCompatImageView inputUploadView = (AppCompatImageView) rootView.findViewById(id);
      if (inputUploadView == null) {
        break missingId;
      }

      id = ViewIds.send_view_container;
      FrameLayout sendViewContainer = (FrameLayout) rootView.findViewById(id);
      if (sendViewContainer == null) {
        break missingId;
      }

      return new ChatAutocompleteBinding(rootView, inputUploadView, sendViewContainer);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
