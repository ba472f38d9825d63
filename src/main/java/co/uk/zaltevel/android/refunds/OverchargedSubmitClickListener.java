/*
 * Validates and submits the overcharged refund form. A click reads the trimmed email and reason,
 * marks each empty or invalid field with an error, and focuses the last field that failed. Only
 * when both pass does it build a RefundRequest from the form, the session's audit link and the
 * reason id, and post it in the background. The reply comes back on the main thread to
 * OverchargedSubmitObserver, or to OverchargedErrorObserver on failure, and both stop the loading
 * indicator.
 */
package co.uk.zaltevel.android.refunds;

import android.content.Context;
import android.view.View;

import app.account.request.RefundRequest;
import app.api.PostEnquiryRequest;

import co.uk.zaltevel.android.R;
import co.uk.zaltevel.android.utils.ConnectionUtils;
import co.uk.zaltevel.android.utils.UiUtils;

import kotlin.text.StringsKt;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public final class OverchargedSubmitClickListener implements View.OnClickListener {
  public final RefundReasonOverchargedActivity activity;

  public OverchargedSubmitClickListener(RefundReasonOverchargedActivity activity) {
    this.activity = activity;
  }

  @Override public final void onClick(View view) {
    UiUtils.hideKeyboard(activity);
    // Trimming first means an email of only spaces is reported as required, not as invalid.
    String email = StringsKt.trim(String.valueOf(activity.getEmailEditText().getText())).toString();
    // Last field that failed validation, to be focused
    View focusView = null;
    String reason = StringsKt.trim(String.valueOf(activity.getRefundReasonInput().getText())).toString();
    if (email.length() == 0) {
      activity.getEmailInputLayout().setError(activity.getString(R.string.error_field_required));
      focusView = activity.getEmailEditText();
    } else if (!activity.getRefundHelper().isValidEmail(email)) {
      activity.getEmailInputLayout().setError(activity.getString(R.string.invalid_email));
      focusView = activity.getEmailEditText();
    }
    // Reason is checked after email, so when both fail both fields show errors but the reason
    // field gets focus.
    if (reason.length() == 0) {
      activity.getRefundReasonInputLayout().setError(activity.getString(R.string.error_field_required));
      focusView = activity.getRefundReasonInputLayout();
    }
    if (focusView != null) {
      focusView.requestFocus();
    } else {
      // Loading is turned on before the connectivity check, so the offline branch has to turn it
      // off again.
      activity.showLoading(true);
      RefundRequest request = new RefundRequest();
      request.setEmail(email);
      request.setMessage(reason);
      request.setAuditlink(activity.getSession().getAuditLink());
      // The reason id is sent as its decimal string, so id 3 becomes "3".
      request.setRefundReason(String.valueOf(activity.getRefundReasonParcel().getId()));
      // Fails early when there is no network connection
      if (!ConnectionUtils.isConnected(activity)) {
        activity.showInfoDialog(activity.getString(R.string.internet_unavailable_error), false);
        activity.showLoading(false);
      } else {
        Context applicationContext = activity.getApplicationContext();
        // Work is subscribed on the io scheduler, and results come back on the main thread so the
        // observers can touch views.
        new PostEnquiryRequest(applicationContext, request).execute()
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(new OverchargedSubmitObserver(activity, email), new OverchargedErrorObserver(activity));
      }
    }
  }
}
