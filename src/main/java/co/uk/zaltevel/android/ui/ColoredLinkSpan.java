/*
 * Clickable span whose text is drawn underlined in the text_link colour; subclasses supply
 * onClick.
 */
package co.uk.zaltevel.android.ui;

import android.content.Context;
import android.text.TextPaint;
import android.text.style.ClickableSpan;

import co.uk.zaltevel.android.R;

public abstract class ColoredLinkSpan extends ClickableSpan {

    private Context context;

    public ColoredLinkSpan(Context context) {
        this.context = context;
    }

    @Override
    public void updateDrawState(TextPaint ds) {
        // The colour is looked up from resources on each draw, using the stored context.
        ds.setColor(context.getResources().getColor(R.color.text_link));
        ds.setUnderlineText(true);
    }
}
