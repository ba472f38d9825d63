/*
 * Binds a rating bar and its title from form_rating_cmp by inflating the layout's contents
 * directly into the given parent and then binding against that parent. The parent is therefore the
 * root that getRoot returns, and both views must be present or bind throws with the missing ID's
 * name.
 */
package app.ui.viewbinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RatingBar;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.viewbinding.ViewBinding;

import java.util.Objects;

import app.resources.LayoutIds;
import app.resources.ViewIds;

public final class FormRatingBinding implements ViewBinding {
  @NonNull private final View rootView;

  @NonNull public final RatingBar bcFormRating;

  @NonNull public final AppCompatTextView bcFormRatingTitle;

  private FormRatingBinding(@NonNull View rootView, @NonNull RatingBar bcFormRating,
      @NonNull AppCompatTextView bcFormRatingTitle) {
    this.rootView = rootView;
    this.bcFormRating = bcFormRating;
    this.bcFormRatingTitle = bcFormRatingTitle;
  }

  @Override
  @NonNull
  public View getRoot() {
    return rootView;
  }

  @NonNull
  public static FormRatingBinding inflate(@NonNull LayoutInflater inflater,
      @NonNull ViewGroup parent) {
    // Fails fast with a NullPointerException if parent is null, since the layout has nowhere else
    // to attach and bind needs a view to search.
    Objects.requireNonNull(parent, "parent");
    inflater.inflate(LayoutIds.form_rating_cmp, parent);
    return bind(parent);
  }

  @NonNull
  public static FormRatingBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      // Checked first, so when both views are absent the error names bc_form_rating.
      id = ViewIds.bc_form_rating;
      RatingBar bcFormRating = (RatingBar) rootView.findViewById(id);
      if (bcFormRating == null) {
        break missingId;
      }

      id = ViewIds.bc_form_rating_title;
      AppCompatTextView bcFormRatingTitle = (AppCompatTextView) rootView.findViewById(id);
      if (bcFormRatingTitle == null) {
        break missingId;
      }

      return new FormRatingBinding(rootView, bcFormRating, bcFormRatingTitle);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
