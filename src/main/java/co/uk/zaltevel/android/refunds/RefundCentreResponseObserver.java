/*
 * Fills the refund details email field from the loaded user details, then stops the loading
 * indicator.
 */
package co.uk.zaltevel.android.refunds;

import androidx.lifecycle.Observer;

import api.model.response.UserDetails;

public final class RefundCentreResponseObserver implements Observer<Object> {
  public final RefundDetailsActivity activity;

  public RefundCentreResponseObserver(RefundDetailsActivity activity) {
    this.activity = activity;
  }

  @Override public final void onChanged(Object obj) {
    UserDetails response = (UserDetails) obj;
    // Prefill the email field with the user's address
    if (response.getEmail() != null) {
      activity.getEmailEditText().setText(response.getEmail());
    }
    activity.showLoading(false);
  }
}
