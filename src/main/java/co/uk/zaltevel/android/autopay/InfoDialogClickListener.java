/*
 * Opens an AutopayScaInfoBottomSheet over the given AutoPayActivity when the bound view is
 * clicked.
 */
package co.uk.zaltevel.android.autopay;

import android.view.View;

import co.uk.zaltevel.android.dialogs.AutopayScaInfoBottomSheet;

import kotlin.jvm.internal.Intrinsics;

public final class InfoDialogClickListener implements View.OnClickListener {
  public final /* synthetic */ AutoPayActivity activity;

  public InfoDialogClickListener(AutoPayActivity autoPayActivity) {
    this.activity = autoPayActivity;
  }

  @Override // android.view.View$OnClickListener
  public final void onClick(View view) {
    AutoPayActivity autoPayActivity = this.activity;
    Intrinsics.checkNotNullParameter(autoPayActivity, "this$0");
    // showNow adds the sheet synchronously under a tag equal to the class's simple name, and each
    // click builds a new sheet instance.
    new AutopayScaInfoBottomSheet().showNow(autoPayActivity.getSupportFragmentManager(), AutopayScaInfoBottomSheet.class.getSimpleName());
  }
}
