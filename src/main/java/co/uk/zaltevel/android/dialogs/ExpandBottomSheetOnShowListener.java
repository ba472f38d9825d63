/*
 * Dialog show listener that, on display, fully expands the bottom sheet inside a BottomSheetDialog
 * rather than leaving it at its peek height.
 */
package co.uk.zaltevel.android.dialogs;

import android.content.DialogInterface;
import android.view.View;

import co.uk.zaltevel.android.R;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;

public final class ExpandBottomSheetOnShowListener implements DialogInterface.OnShowListener {
   @Override
   public final void onShow(DialogInterface dialog) {
      // The cast requires the dialog to be a BottomSheetDialog. design_bottom_sheet is the
      // Material container id that holds the sheet's BottomSheetBehavior.
      View bottomSheet = ((BottomSheetDialog)dialog).findViewById(R.id.design_bottom_sheet);
      if (bottomSheet != null) {
         BottomSheetBehavior.from(bottomSheet).setState(BottomSheetBehavior.STATE_EXPANDED);
      }

   }

   /**
    * The constructor is private and the listener keeps no state, so all dialogs share the single
    * instance below.
    */
   private ExpandBottomSheetOnShowListener() {}

   public static final ExpandBottomSheetOnShowListener instance = new ExpandBottomSheetOnShowListener();
}
