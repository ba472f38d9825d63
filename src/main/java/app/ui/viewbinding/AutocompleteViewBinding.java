/*
 * Binds the three views of the autocomplete_view layout, whose children are inflated straight into
 * a caller-supplied parent rather than under a root of their own. inflate adds the layout's
 * content to the parent and then binds against the parent itself, so the parent becomes the root
 * that getRoot returns.
 */
package app.ui.viewbinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;

import com.welrolix.convesationui.views.autocomplete.CustomedAutocompleteTextView;

import java.util.Objects;

import app.resources.LayoutIds;
import app.resources.ViewIds;

public final class AutocompleteViewBinding implements ViewBinding {
  @NonNull private final View rootView;

  @NonNull public final CustomedAutocompleteTextView bAutocomplete;

  @NonNull public final ImageView backImage;

  @NonNull public final LinearLayout inputViews;

  private AutocompleteViewBinding(@NonNull View rootView,
      @NonNull CustomedAutocompleteTextView bAutocomplete, @NonNull ImageView backImage,
      @NonNull LinearLayout inputViews) {
    this.rootView = rootView;
    this.bAutocomplete = bAutocomplete;
    this.backImage = backImage;
    this.inputViews = inputViews;
  }

  @Override
  @NonNull
  public View getRoot() {
    return rootView;
  }

  @NonNull
  public static AutocompleteViewBinding inflate(@NonNull LayoutInflater inflater,
      @NonNull ViewGroup parent) {
    // The parent is mandatory because the layout's contents can only be placed inside an existing
    // container; a null parent fails here with a NullPointerException whose message is parent.
    Objects.requireNonNull(parent, "parent");
    inflater.inflate(LayoutIds.autocomplete_view, parent);
    // Searching from the parent also covers views it held before, so an earlier child with a
    // matching ID would be found ahead of the newly inflated one.
    return bind(parent);
  }

  @NonNull
  public static AutocompleteViewBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = ViewIds.b_autocomplete;
      CustomedAutocompleteTextView bAutocomplete = (CustomedAutocompleteTextView) rootView.findViewById(id);
      if (bAutocomplete == null) {
        break missingId;
      }

      id = ViewIds.back_image;
      ImageView backImage = (ImageView) rootView.findViewById(id);
      if (backImage == null) {
        break missingId;
      }

      id = ViewIds.input_views;
      LinearLayout inputViews = (LinearLayout) rootView.findViewById(id);
      if (inputViews == null) {
        break missingId;
      }

      return new AutocompleteViewBinding(rootView, bAutocomplete, backImage, inputViews);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
