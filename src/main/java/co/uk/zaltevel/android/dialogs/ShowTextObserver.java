package co.uk.zaltevel.android.dialogs;

import android.view.View;
import android.widget.TextView;

import androidx.lifecycle.Observer;

/**
 * Puts the emitted String into valueView and shows both views.
 */
public final class ShowTextObserver implements Observer {
    public final TextView valueView;
    public final TextView labelView;

    public ShowTextObserver(TextView valueView, TextView labelView) {
        this.valueView = valueView;
        this.labelView = labelView;
    }

    @Override
    public final void onChanged(Object obj) {
        TextView textView = this.valueView;
        TextView textView2 = this.labelView;
        // A value that is not a String throws ClassCastException.
        String str = (String) obj;
        textView.setText(str);
        textView2.setVisibility(View.VISIBLE);
        textView.setVisibility(View.VISIBLE);
    }
}
