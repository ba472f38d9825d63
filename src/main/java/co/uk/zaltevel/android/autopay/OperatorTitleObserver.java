/*
 * Reacts to each operator name from LiveData by updating the AutopayInfoActivity screen. It sets
 * the action bar title, sets the line built from R.string.autopay_info_using, and sends an
 * autopay_info_screen analytics event that carries the name.
 */
package co.uk.zaltevel.android.autopay;

import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.lifecycle.Observer;

import co.uk.zaltevel.android.R;
import co.uk.zaltevel.android.utils.analytics.CompositeEventTracker;
import co.uk.zaltevel.android.utils.analytics.EventPropertiesBuilder;

import kotlin.jvm.internal.Intrinsics;

public final class OperatorTitleObserver implements Observer {
  public final /* synthetic */ ActionBar actionBar;
  public final /* synthetic */ AutopayInfoActivity activity;

  public OperatorTitleObserver(ActionBar actionBar, AutopayInfoActivity autopayInfoActivity) {
    this.actionBar = actionBar;
    this.activity = autopayInfoActivity;
  }

  @Override // androidx.lifecycle.Observer
  public final void onChanged(Object obj) {
    ActionBar actionBar = this.actionBar;
    AutopayInfoActivity autopayInfoActivity = this.activity;
    // The observed value is cast to String, so a value of any other type throws ClassCastException
    // here.
    String operatorName = (String) obj;
    int i = AutopayInfoActivity.DEFAULT_STATE;
    Intrinsics.checkNotNullParameter(autopayInfoActivity, "this$0");
    // With no action bar the title is skipped, but the text and the event are still applied.
    if (actionBar != null) {
      actionBar.setTitle(operatorName);
    }
    ((TextView) autopayInfoActivity.findViewById(R.id.autopay_info_title_using)).setText(autopayInfoActivity.getString(R.string.autopay_info_using, operatorName));
    CompositeEventTracker compositeEventTracker = CompositeEventTracker.getInstance(autopayInfoActivity);
    EventPropertiesBuilder eventPropertiesBuilder = new EventPropertiesBuilder();
    eventPropertiesBuilder.putString("Operator", operatorName);
    // The event fires on every change, so a name emitted twice is tracked twice.
    compositeEventTracker.track("autopay_info_screen", eventPropertiesBuilder.getParams());
  }
}
