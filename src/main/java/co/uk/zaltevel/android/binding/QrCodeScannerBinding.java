/*
 * Inflates the activity_qr_code_scanner layout into a detached RelativeLayout and keeps typed
 * references to its root and toolbar for the scanner screen. inflate looks up the viewport view
 * and then the toolbar, and throws with the resource name of the first one that is absent.
 */
package co.uk.zaltevel.android.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.Toolbar;

import co.uk.zaltevel.android.R;
import co.uk.zaltevel.android.connectedAccounts.ScanQRCodeFocusAreaView;

public final class QrCodeScannerBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final Toolbar toolbar;

  private QrCodeScannerBinding(@NonNull RelativeLayout rootView,
      @NonNull ScanQRCodeFocusAreaView qrCodeViewport, @NonNull Toolbar toolbar) {
    this.rootView = rootView;
    this.toolbar = toolbar;
  }

  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static QrCodeScannerBinding inflate(@NonNull LayoutInflater inflater) {
    View view = inflater.inflate(R.layout.activity_qr_code_scanner, null, false);
    int id;
    // The id variable holds the most recently requested id, so a break here means that id was
    // absent; a viewport of another class throws ClassCastException at its lookup.
    missingId: {
      id = R.id.qr_code_viewport;
      ScanQRCodeFocusAreaView qrCodeViewport = view.findViewById(id);
      if (qrCodeViewport == null) {
        break missingId;
      }

      id = R.id.toolbar;
      Toolbar toolbar = view.findViewById(id);
      if (toolbar == null) {
        break missingId;
      }

      return new QrCodeScannerBinding((RelativeLayout) view, qrCodeViewport, toolbar);
    }
    String missingId = view.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
