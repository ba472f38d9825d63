/*
 * Inflates the connected-account web page screen and exposes its progress binding, toolbar and
 * WebView, built only through the static inflate method. inflate finds each view in order, wraps
 * the progress view through ProgressIncludeBinding.bind, and throws naming the first missing ID.
 * So a returned binding always has all three fields set.
 */
package co.uk.zaltevel.android.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebView;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.Toolbar;

import co.uk.zaltevel.android.R;

public final class ConnectedAccountWebviewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final ProgressIncludeBinding progressLayout;

  @NonNull
  public final Toolbar toolbar;

  @NonNull
  public final WebView webview;

  private ConnectedAccountWebviewBinding(@NonNull RelativeLayout rootView,
      @NonNull ProgressIncludeBinding progressLayout, @NonNull Toolbar toolbar,
      @NonNull WebView webview) {
    this.rootView = rootView;
    this.progressLayout = progressLayout;
    this.toolbar = toolbar;
    this.webview = webview;
  }

  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ConnectedAccountWebviewBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflated detached from any parent; callers attach getRoot() themselves.
    View rootView = inflater.inflate(R.layout.activity_connected_account_webview, null, false);
    int id;
    missingId: {
      // The progress view is checked first, so if both it and the WebView are absent, the message
      // names R.id.progress_layout.
      id = R.id.progress_layout;
      View progressLayout = rootView.findViewById(R.id.progress_layout);
      if (progressLayout == null) {
        break missingId;
      }
      ProgressIncludeBinding binding_progressLayout = ProgressIncludeBinding.bind(progressLayout);

      id = R.id.toolbar;
      Toolbar toolbar = rootView.findViewById(R.id.toolbar);
      if (toolbar == null) {
        break missingId;
      }

      id = R.id.webview;
      // The assignment casts the found view to WebView, so another view type under this ID throws
      // ClassCastException.
      WebView webview = rootView.findViewById(R.id.webview);
      if (webview == null) {
        break missingId;
      }

      return new ConnectedAccountWebviewBinding((RelativeLayout) rootView, binding_progressLayout,
          toolbar, webview);
    }
    // id still holds the ID of the failed lookup, and getResourceName turns it into the full
    // resource name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
