/*
 * Flips a row's selection in ItemAdapter and updates its tick visibility and icon checked state to
 * match.
 */
package co.uk.zaltevel.android.autopay;

import android.view.View;

import kotlin.jvm.internal.Intrinsics;

public final class ItemSelectionClickListener implements View.OnClickListener {
  public final /* synthetic */ ItemAdapter.ItemViewHolder holder;

  public ItemSelectionClickListener(ItemAdapter.ItemViewHolder itemViewHolder) {
    this.holder = itemViewHolder;
  }

  @Override // android.view.View$OnClickListener
  public final void onClick(View view) {
    ItemAdapter.ItemViewHolder itemViewHolder = this.holder;
    Intrinsics.checkNotNullParameter(itemViewHolder, "$holder");
    // The new state inverts the clicked view's selection but is stored on itemView, so the two
    // must be the same view to stay in step. When selected, the tick is VISIBLE (0); otherwise it
    // is GONE (8).
    boolean z = !view.isSelected();
    if (z) {
      itemViewHolder.getTickView().setVisibility(0);
    } else {
      itemViewHolder.getTickView().setVisibility(8);
    }
    // a negative state id clears the checked state
    itemViewHolder.getIconView().setImageState(new int[]{(z ? 1 : -1) * android.R.attr.state_checked}, true);
    itemViewHolder.itemView.setSelected(z);
  }
}
