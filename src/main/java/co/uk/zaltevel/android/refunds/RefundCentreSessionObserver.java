/*
 * Receives the parking session chosen in the refund centre and opens the refund reason screen with
 * it under the "session" extra. The refund centre screen is not finished, so it stays beneath the
 * new screen.
 */
package co.uk.zaltevel.android.refunds;

import android.content.Intent;

import app.account.model.ParkingSession2;

import rx.functions.Action1;

public final class RefundCentreSessionObserver implements Action1<Object> {
  public final RefundCentreActivity activity;

  public RefundCentreSessionObserver(RefundCentreActivity activity) {
    this.activity = activity;
  }

  @Override public final void call(Object obj) {
    ParkingSession2 session = (ParkingSession2) obj;
    Intent intent = new Intent(activity, RefundReasonActivity.class);
    intent.putExtra("session", session);
    activity.startActivity(intent);
  }
}
