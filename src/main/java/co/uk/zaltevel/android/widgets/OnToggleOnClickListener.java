/*
 * Click handler that picks the on option of its OnOffToggleView by calling setSelected(true),
 * which restyles the toggle and emits true.
 */
package co.uk.zaltevel.android.widgets;

import android.view.View;

public final class OnToggleOnClickListener implements View.OnClickListener {

    public final OnOffToggleView toggle;

    public OnToggleOnClickListener(OnOffToggleView toggle) {
        this.toggle = toggle;
    }

    @Override
    public final void onClick(View view) {
        this.toggle.setSelected(true);
    }
}
