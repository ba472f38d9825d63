/*
 * Binds an already-inflated progress include, whose root is the progress LinearLayout, and
 * resolves its status message text view. It throws a NullPointerException naming the id if that
 * text view is absent.
 */
package co.uk.zaltevel.android.binding;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import co.uk.zaltevel.android.R;

public final class ProgressIncludeBinding {
  @NonNull
  public final LinearLayout progressLayout;

  @NonNull
  public final TextView progressStatusMessage;

  private ProgressIncludeBinding(@NonNull LinearLayout rootView,
      @NonNull LinearLayout progressLayout, @NonNull TextView progressStatusMessage) {
    this.progressLayout = progressLayout;
    this.progressStatusMessage = progressStatusMessage;
  }

  @NonNull
  public static ProgressIncludeBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      // The cast runs before any lookup, so a root that is not a LinearLayout fails with
      // ClassCastException rather than the missing-id message.
      LinearLayout progressLayout = (LinearLayout) rootView;

      id = R.id.progress_status_message;
      TextView progressStatusMessage = rootView.findViewById(id);
      if (progressStatusMessage == null) {
        break missingId;
      }

      // The same view is passed twice because the include's root is the progress layout itself.
      return new ProgressIncludeBinding(progressLayout, progressLayout, progressStatusMessage);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
