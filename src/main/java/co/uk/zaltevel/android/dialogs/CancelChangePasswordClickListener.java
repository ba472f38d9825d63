/*
 * Click handler that closes the change-password bottom sheet by dismissing its dialog.
 */
package co.uk.zaltevel.android.dialogs;

import android.app.Dialog;
import android.view.View;

import androidx.annotation.NonNull;

public final class CancelChangePasswordClickListener implements View.OnClickListener {

   public CancelChangePasswordClickListener(ChangePasswordBottomSheet sheet) {
      this.sheet = sheet;
   }

   @Override
   public final void onClick(View view) {
      ChangePasswordBottomSheet sheet = this.sheet;
      Dialog dialog = sheet.getDialog();
      // getDialog is null before the dialog is created or after it is torn down; a click then has
      // no effect.
      if (dialog != null) {
         dialog.dismiss();
      }

   }

   @NonNull
   public final ChangePasswordBottomSheet sheet;
}
