/*
 * Click handler that picks the off option of its OnOffToggleView by calling setSelected(false),
 * which restyles the toggle and emits false.
 */
package co.uk.zaltevel.android.widgets;

import android.view.View;

public final class OnToggleOffClickListener implements View.OnClickListener {

    public final OnOffToggleView toggle;

    public OnToggleOffClickListener(OnOffToggleView toggle) {
        this.toggle = toggle;
    }

    @Override
    public final void onClick(View view) {
        this.toggle.setSelected(false);
    }
}
