/*
 * Handles the server reply to an overcharged refund enquiry, stopping the loading indicator first
 * in every case. A successful reply logs a refund_centre_outcome analytics event and opens the
 * request-submitted screen with the session, refund reason and submitted email. A failed reply
 * shows the first server error message in a dialog, or a generic message when the error list is
 * null or empty.
 */
package co.uk.zaltevel.android.refunds;

import android.content.Intent;

import api.model.response.BaseResponse;
import api.model.response.ErrorDetail;

import co.uk.zaltevel.android.utils.UiUtils;
import co.uk.zaltevel.android.utils.analytics.AnalyticsParams;
import co.uk.zaltevel.android.utils.analytics.AnalyticsTracker;

import java.util.List;

import rx.functions.Action1;

public final class OverchargedSubmitObserver implements Action1<Object> {
  public final RefundReasonOverchargedActivity activity;

  public final String email;

  public OverchargedSubmitObserver(RefundReasonOverchargedActivity activity, String email) {
    this.activity = activity;
    this.email = email;
  }

  @Override public final void call(Object obj) {
    // The cast relies on the request stream emitting a BaseResponse; any other type throws
    // ClassCastException here.
    BaseResponse response = (BaseResponse) obj;
    activity.showLoading(false);
    Boolean success = response.isSuccess();
    if (success) {
      AnalyticsTracker tracker = AnalyticsTracker.getInstance(activity);
      AnalyticsParams params = new AnalyticsParams();
      params.put("Outcome", "Refund submitted to customer care");
      tracker.logEvent("refund_centre_outcome", params.build());
      Intent intent = new Intent(activity, RefundCentreRequestSubmittedActivity.class);
      intent.putExtra("session", activity.getSession());
      intent.putExtra("refund_reason", activity.getRefundReasonParcel());
      // The email is the one captured at submit time, which passed validation, not a fresh read of
      // the field.
      intent.putExtra("email", email);
      activity.startActivity(intent);
    } else {
      // Show the first server error if there is one, else a generic error
      if (response.getErrors() != null) {
        List<ErrorDetail> errors = response.getErrors();
        if (errors.size() > 0) {
          List<ErrorDetail> firstErrors = response.getErrors();
          activity.showInfoDialog(firstErrors.get(0).getErrorMessage(), false);
          return;
        }
      }
      // This is reached only when the reply failed and carried no error details.
      UiUtils.showThrowableMessage(activity, null, false);
    }
  }
}
