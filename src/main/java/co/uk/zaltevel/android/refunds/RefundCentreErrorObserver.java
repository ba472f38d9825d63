/*
 * Shows refund centre errors on the details screen after stopping the loading indicator. The value
 * is a pair of message and optional dialog flag: a present flag is passed through, a null flag
 * becomes true, and a null pair shows the generic sorry message with true.
 */
package co.uk.zaltevel.android.refunds;

import androidx.core.util.Pair;
import androidx.lifecycle.Observer;

import co.uk.zaltevel.android.R;

public final class RefundCentreErrorObserver implements Observer<Object> {
  public final RefundDetailsActivity activity;

  public RefundCentreErrorObserver(RefundDetailsActivity activity) {
    this.activity = activity;
  }

  @Override public final void onChanged(Object obj) {
    Pair<?, ?> errorMessagePair = (Pair<?, ?>) obj;
    activity.showLoading(false);
    // The pair holds the message and an optional flag for the error dialog
    if ((errorMessagePair == null ? null : (Boolean) errorMessagePair.second) != null) {
      activity.showInfoDialog((String) errorMessagePair.first, (Boolean) errorMessagePair.second);
    } else if (errorMessagePair != null) {
      activity.showInfoDialog((String) errorMessagePair.first, true);
    } else {
      activity.showInfoDialog(activity.getString(R.string.generic_sorry_error), true);
    }
  }
}
