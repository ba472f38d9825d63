/*
 * Validates and submits the paid-twice refund form, which has only an email field. An empty or
 * invalid email gets an error and focus. Otherwise a RefundRequest is built from the email, the
 * reason's stored description, the session's audit link and the reason id, and posted in the
 * background. Replies come back on the main thread to PaidTwiceSubmitObserver or
 * PaidTwiceErrorObserver, and a lifecycle observer cancels the subscription when the activity is
 * destroyed.
 */
package co.uk.zaltevel.android.refunds;

import android.content.Context;
import android.view.View;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleEventObserver;

import app.account.request.RefundRequest;
import app.api.PostEnquiryRequest;

import co.uk.zaltevel.android.R;
import co.uk.zaltevel.android.utils.ConnectionUtils;
import co.uk.zaltevel.android.utils.UiUtils;

import kotlin.text.StringsKt;

import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public final class PaidTwiceSubmitClickListener implements View.OnClickListener {
  public final RefundReasonPaidTwiceActivity activity;

  public PaidTwiceSubmitClickListener(RefundReasonPaidTwiceActivity activity) {
    this.activity = activity;
  }

  @Override public final void onClick(View view) {
    UiUtils.hideKeyboard(activity);
    String email = StringsKt.trim(String.valueOf(activity.getEmailEditText().getText())).toString();
    // The email is trimmed first, so an entry of only spaces is reported as required rather than
    // invalid.
    if (email.length() == 0) {
      activity.getEmailInputLayout().setError(activity.getString(R.string.error_field_required));
      activity.getEmailEditText().requestFocus();
    } else if (!activity.getRefundHelper().isValidEmail(email)) {
      activity.getEmailInputLayout().setError(activity.getString(R.string.invalid_email));
      activity.getEmailEditText().requestFocus();
    } else {
      // Loading is turned on before the connectivity check, so the offline branch must turn it off
      // again.
      activity.showLoading(true);
      RefundRequest request = new RefundRequest();
      request.setEmail(email);
      // With no free-text field on this screen, the message sent is the reason's own description.
      request.setMessage(activity.getRefundReasonParcel().getDescription());
      request.setAuditlink(activity.getSession().getAuditLink());
      // The reason id is sent as its decimal string, so id 5 becomes "5".
      request.setRefundReason(String.valueOf(activity.getRefundReasonParcel().getId()));
      // Fails early when there is no network connection
      if (!ConnectionUtils.isConnected(activity)) {
        activity.showInfoDialog(activity.getString(R.string.internet_unavailable_error), false);
        activity.showLoading(false);
      } else {
        Context applicationContext = activity.getApplicationContext();
        // Work is subscribed on the io scheduler, and results come back on the main thread so the
        // observers can update views.
        Subscription subscription = new PostEnquiryRequest(applicationContext, request).execute()
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(new PaidTwiceSubmitObserver(activity, email), new PaidTwiceErrorObserver(activity));
        // Ended with the screen, so a late result reaches no finished activity.
        activity.getLifecycle().addObserver((LifecycleEventObserver) (source, event) -> {
          // Other lifecycle events are ignored, and only destruction ends the request.
          if (event == Lifecycle.Event.ON_DESTROY) {
            subscription.unsubscribe();
          }
        });
      }
    }
  }
}
