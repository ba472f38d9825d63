/*
 * Toggles an info text under the root view on each click: if the text is gone, it fills the text
 * and shows it, and from any other visibility it hides the text.
 */
package co.uk.zaltevel.android.booking;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import co.uk.zaltevel.android.R;

public final class ConvenienceFeeToggleListener implements View.OnClickListener {
    public final View rootView;
    public final Context context;

    public ConvenienceFeeToggleListener(View rootView, Context context) {
        this.rootView = rootView;
        this.context = context;
    }

    @Override
    public final void onClick(View view) {
        TextView infoText = (TextView) rootView.findViewById(R.id.convenience_fee_info_text);
        if (infoText.getVisibility() == View.GONE) {
            // The message is formatted with the app name and rebuilt every time it is shown.
            infoText.setText(context.getString(R.string.convenience_fee_info, context.getString(R.string.app_name)));
            infoText.setVisibility(View.VISIBLE);
        } else {
            infoText.setVisibility(View.GONE);
        }
    }
}
