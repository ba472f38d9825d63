/*
 * Binds the six views of one carousel item built from carousel_item_view: a rounded thumbnail, a
 * title and description, and containers for text and options. The layout is inflated directly into
 * the supplied parent, and bind then searches that parent, so the parent itself serves as the root
 * and getRoot returns it. Lookups run in a fixed order, and the first missing ID ends the search
 * with a NullPointerException that names it.
 */
package app.ui.viewbinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;

import com.makeramen.roundedimageview.RoundedImageView;

import java.util.Objects;

import app.resources.LayoutIds;
import app.resources.ViewIds;

public final class CarouselItemBinding implements ViewBinding {
  /**
   * Typed as plain View because the root is whatever parent the caller supplied, not an element
   * chosen by the layout.
   */
  @NonNull private final View rootView;

  @NonNull public final ConstraintLayout cItemConstraint;

  @NonNull public final AppCompatTextView cItemDescription;

  @NonNull public final LinearLayout cItemOptionsContainer;

  @NonNull public final LinearLayout cItemTextContainer;

  @NonNull public final RoundedImageView cItemThumb;

  @NonNull public final AppCompatTextView cItemTitle;

  private CarouselItemBinding(@NonNull View rootView, @NonNull ConstraintLayout cItemConstraint,
      @NonNull AppCompatTextView cItemDescription,
      @NonNull LinearLayout cItemOptionsContainer, @NonNull LinearLayout cItemTextContainer,
      @NonNull RoundedImageView cItemThumb, @NonNull AppCompatTextView cItemTitle) {
    this.rootView = rootView;
    this.cItemConstraint = cItemConstraint;
    this.cItemDescription = cItemDescription;
    this.cItemOptionsContainer = cItemOptionsContainer;
    this.cItemTextContainer = cItemTextContainer;
    this.cItemThumb = cItemThumb;
    this.cItemTitle = cItemTitle;
  }

  @Override
  @NonNull
  public View getRoot() {
    return rootView;
  }

  @NonNull
  public static CarouselItemBinding inflate(@NonNull LayoutInflater inflater,
      @NonNull ViewGroup parent) {
    Objects.requireNonNull(parent, "parent");
    // The two-argument inflate attaches the layout's contents to parent, so no separate addView
    // step is needed before binding.
    inflater.inflate(LayoutIds.carousel_item_view, parent);
    // Each call adds another copy of the layout to parent, yet the lookups return the first
    // matching view in child order, so a parent already holding an item would yield that earlier
    // item's views.
    return bind(parent);
  }

  @NonNull
  public static CarouselItemBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = ViewIds.c_item_constraint;
      ConstraintLayout cItemConstraint = (ConstraintLayout) rootView.findViewById(id);
      if (cItemConstraint == null) {
        break missingId;
      }

      id = ViewIds.c_item_description;
      AppCompatTextView cItemDescription = (AppCompatTextView) rootView.findViewById(id);
      if (cItemDescription == null) {
        break missingId;
      }

      id = ViewIds.c_item_options_container;
      LinearLayout cItemOptionsContainer = (LinearLayout) rootView.findViewById(id);
      if (cItemOptionsContainer == null) {
        break missingId;
      }

      id = ViewIds.c_item_text_container;
      LinearLayout cItemTextContainer = (LinearLayout) rootView.findViewById(id);
      if (cItemTextContainer == null) {
        break missingId;
      }

      id = ViewIds.c_item_thumb;
      // A view of another class under c_item_thumb fails this cast with ClassCastException rather
      // than reaching the missing-ID path.
      RoundedImageView cItemThumb = (RoundedImageView) rootView.findViewById(id);
      if (cItemThumb == null) {
        break missingId;
      }

      id = ViewIds.c_item_title;
      AppCompatTextView cItemTitle = (AppCompatTextView) rootView.findViewById(id);
      if (cItemTitle == null) {
        break missingId;
      }

      return new CarouselItemBinding(rootView, cItemConstraint, cItemDescription,
          cItemOptionsContainer, cItemTextContainer, cItemThumb, cItemTitle);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
