package co.uk.zaltevel.android.dialogs;

import android.view.View;
import android.widget.TextView;

import androidx.lifecycle.Observer;

/**
 * Same effect as ShowTextObserver: it sets the text, then makes the value and label visible.
 */
public final class TextVisibilityObserver implements Observer {
    public final TextView valueView;
    public final TextView labelView;

    public TextVisibilityObserver(TextView valueView, TextView labelView) {
        this.valueView = valueView;
        this.labelView = labelView;
    }

    @Override
    public final void onChanged(Object obj) {
        TextView valueView = this.valueView;
        String value = (String) obj;
        valueView.setText(value);
        valueView.setVisibility(View.VISIBLE);
        this.labelView.setVisibility(View.VISIBLE);
    }
}
