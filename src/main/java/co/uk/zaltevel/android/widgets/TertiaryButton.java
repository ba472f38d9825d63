/*
 * A LinearLayout that inflates the tertiary button layout into itself and exposes only
 * setButtonText, which writes to the text view found in that layout.
 */
package co.uk.zaltevel.android.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import co.uk.zaltevel.android.R;

public class TertiaryButton extends LinearLayout {
    private TextView textView;

    public TertiaryButton(Context context, AttributeSet attrs) {
        super(context, attrs);

        LayoutInflater inflater = LayoutInflater.from(getContext());

        // attachToRoot is true, so the returned view is this layout and findViewById searches its
        // inflated children.
        View primaryButton = inflater.inflate(R.layout.tertiary_button, this, true);

        textView = primaryButton.findViewById(R.id.tertiary_button_text);
    }

    public void setButtonText(String buttonText) {
        textView.setText( buttonText);
    }
}
