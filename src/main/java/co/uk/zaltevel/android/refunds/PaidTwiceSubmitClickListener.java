package co.uk.zaltevel.android.refunds;

import android.content.Context;
import android.view.View;

import app.account.request.RefundRequest;
import app.api.PostEnquiryRequest;

import co.uk.zaltevel.android.R;
import co.uk.zaltevel.android.utils.UiUtils;

import kotlin.text.StringsKt;

import rx.android.schedulers.AndroidSchedulers;

public final class PaidTwiceSubmitClickListener implements View.OnClickListener {
  public final RefundReasonPaidTwiceActivity activity;

  public PaidTwiceSubmitClickListener(RefundReasonPaidTwiceActivity activity) {
    this.activity = activity;
  }

  @Override public final void onClick(View view) {
    UiUtils.hideKeyboard(activity);
    // The email is trimmed, so input made only of spaces fails as required.
    String email = StringsKt.trim(String.valueOf(activity.getEmailEditText().getText())).toString();
    // Only the email is checked. The reason text comes from the selected refund reason's
    // description.
    if (email.length() == 0) {
      activity.getEmailInputLayout().setError(activity.getString(R.string.error_field_required));
      activity.getEmailEditText().requestFocus();
    } else if (!activity.getEmailValidator().isValid(email)) {
      activity.getEmailInputLayout().setError(activity.getString(R.string.invalid_email));
      activity.getEmailEditText().requestFocus();
    } else {
      // Loading is set before the connectivity check, so the offline branch must reset it.
      activity.setLoading(true);
      RefundRequest request = new RefundRequest();
      request.setEmail(email);
      request.setReason(activity.getRefundReason().getDescription());
      request.setSessionId(activity.getSession().getId());
      request.setReasonId(String.valueOf(activity.getRefundReason().getId()));
      // Fails early when there is no network connection
      if (!h.r.a.e(activity)) {
        activity.showErrorDialog(activity.getString(R.string.internet_unavailable_error), false);
        activity.setLoading(false);
      } else {
        Context applicationContext = activity.getApplicationContext();
        // Work is subscribed on r.t.a.c(), and results come back on the main thread so the
        // observers can update views.
        new PostEnquiryRequest(applicationContext, request).execute()
            .subscribeOn(r.t.a.c())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(new PaidTwiceSubmitObserver(activity, email), new PaidTwiceErrorObserver(activity));
      }
    }
  }
}
