/*
 * Stateless dialog button listener that only dismisses the dialog; the button index is ignored.
 */
package co.uk.zaltevel.android.newbooking;

import android.content.DialogInterface;

public final class DismissClickListener2 implements DialogInterface.OnClickListener {
    /**
     * One shared instance is enough because the listener holds no state.
     */
    public static final DismissClickListener2 INSTANCE = new DismissClickListener2();

    private DismissClickListener2() {
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {
        dialogInterface.dismiss();
    }
}
