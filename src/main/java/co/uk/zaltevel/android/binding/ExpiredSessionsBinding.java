/*
 * Inflates the expired-sessions layout and resolves its four required child views into typed
 * fields, so callers never repeat findViewById lookups. The nested progress include is wrapped in
 * its own ProgressIncludeBinding. Lookups run in sequence inside a labelled block, and the first
 * one that returns null breaks out. The resource name of that missing id then goes into a
 * NullPointerException, so a malformed layout fails at inflation rather than later.
 */
package co.uk.zaltevel.android.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import co.uk.zaltevel.android.R;

public final class ExpiredSessionsBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final RelativeLayout sessionsContainer;

  @NonNull
  public final TextView noSessionsText;

  @NonNull
  public final RecyclerView sessionsRecycler;

  @NonNull
  public final ProgressIncludeBinding progressInclude;

  private ExpiredSessionsBinding(@NonNull LinearLayout rootView,
      @NonNull RelativeLayout sessionsContainer, @NonNull TextView noSessionsText,
      @NonNull RecyclerView sessionsRecycler, @NonNull ProgressIncludeBinding progressInclude) {
    this.rootView = rootView;
    this.sessionsContainer = sessionsContainer;
    this.noSessionsText = noSessionsText;
    this.sessionsRecycler = sessionsRecycler;
    this.progressInclude = progressInclude;
  }

  @NonNull
  public LinearLayout getRootView() {
    return rootView;
  }

  @NonNull
  public static ExpiredSessionsBinding inflate(@NonNull LayoutInflater inflater,
      ViewGroup parent, boolean attachToParent) {
    // The layout is inflated detached and only then added to the parent, so the returned root is
    // always the inflated view. When attachToParent is true, parent must be non-null or addView
    // throws.
    View rootView = inflater.inflate(R.layout.fragment_sessions_expired, parent, false);
    if (attachToParent) {
      parent.addView(rootView);
    }
    // Holds the id most recently tried, so after a break it identifies exactly the view that was
    // missing.
    int id;
    missingId: {
      id = R.id.expired_sessions_container;
      RelativeLayout sessionsContainer = rootView.findViewById(id);
      if (sessionsContainer == null) {
        break missingId;
      }

      id = R.id.expired_sessions_no_results;
      TextView noSessionsText = rootView.findViewById(id);
      if (noSessionsText == null) {
        break missingId;
      }

      id = R.id.expired_sessions_recycler;
      RecyclerView sessionsRecycler = rootView.findViewById(id);
      if (sessionsRecycler == null) {
        break missingId;
      }

      id = R.id.progress_include;
      View progressInclude = rootView.findViewById(id);
      if (progressInclude == null) {
        break missingId;
      }
      // bind throws its own NullPointerException if the include lacks its status message view.
      ProgressIncludeBinding binding_progressInclude = ProgressIncludeBinding.bind(progressInclude);

      // The cast requires the layout's root element to be a LinearLayout; anything else throws
      // ClassCastException.
      return new ExpiredSessionsBinding((LinearLayout) rootView, sessionsContainer, noSessionsText,
          sessionsRecycler, binding_progressInclude);
    }
    // getResourceName turns the numeric id into a readable package:type/name string for the
    // message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
