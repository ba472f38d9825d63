/*
 * Click handler that hides a bottom sheet view through its BottomSheetBehavior.
 */
package co.uk.zaltevel.android.dialogs;

import android.view.View;

import androidx.annotation.NonNull;

import com.google.android.material.bottomsheet.BottomSheetBehavior;

public final class CollapseBottomSheetClickListener implements View.OnClickListener {

   public CollapseBottomSheetClickListener(View bottomSheet) {
      this.bottomSheet = bottomSheet;
   }

   @Override
   public final void onClick(View view) {
      // Moves the sheet to STATE_HIDDEN, not STATE_COLLAPSED. BottomSheetBehavior.from throws
      // IllegalArgumentException if the view's layout params carry no BottomSheetBehavior.
      BottomSheetBehavior.from(this.bottomSheet).setState(BottomSheetBehavior.STATE_HIDDEN);
   }

   @NonNull
   public final View bottomSheet;
}
