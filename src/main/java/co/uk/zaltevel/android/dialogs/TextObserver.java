/*
 * LiveData observer that copies each emitted String into a single TextView, leaving its visibility
 * and any label untouched.
 */
package co.uk.zaltevel.android.dialogs;

import android.widget.TextView;

import androidx.lifecycle.Observer;

public final class TextObserver implements Observer {
    public final TextView textView;

    public TextObserver(TextView textView) {
        this.textView = textView;
    }

    @Override
    public final void onChanged(Object obj) {
        String text = (String) obj;
        this.textView.setText(text);
    }
}
