/*
 * Shows or hides the convenience fee explanation on the refund details screen each time the toggle
 * is clicked, using the text view's visibility as the only state.
 */
package co.uk.zaltevel.android.refunds;

import android.view.View;
import android.widget.TextView;

import co.uk.zaltevel.android.R;

public final class ConvenienceFeeInfoToggleListener implements View.OnClickListener {
  public final RefundDetailsActivity activity;

  public ConvenienceFeeInfoToggleListener(RefundDetailsActivity activity) {
    this.activity = activity;
  }

  @Override public final void onClick(View view) {
    TextView infoText = activity.findViewById(R.id.convenience_fee_info_text);
    // Only GONE counts as hidden, so a view that is INVISIBLE takes the else branch and is set to
    // GONE.
    if (infoText.getVisibility() == View.GONE) {
      // The text is set again on every opening, with the app name filled into the string's format
      // placeholder.
      infoText.setText(activity.getString(R.string.convenience_fee_info, activity.getString(R.string.app_name)));
      infoText.setVisibility(View.VISIBLE);
    } else {
      infoText.setVisibility(View.GONE);
    }
  }
}
