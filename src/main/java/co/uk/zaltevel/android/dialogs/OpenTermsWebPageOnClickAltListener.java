/*
 * Click listener that starts the terms-of-service web page activity for the stored title. It
 * passes 0 as the third argument where OpenTermsWebPageOnClickListener passes 1, and otherwise
 * behaves the same.
 */
package co.uk.zaltevel.android.dialogs;

import android.content.Context;
import android.view.View;

import co.uk.zaltevel.android.termsOfService.TermsOfServiceWebPageActivity;

public final class OpenTermsWebPageOnClickAltListener implements View.OnClickListener {
    public final Context context;
    public final String termsTitle;

    @Override
    public final void onClick(View it) {
        Context context = this.context;
        context.startActivity(TermsOfServiceWebPageActivity.Companion.createIntent(context, this.termsTitle, 0, null));
    }

    public OpenTermsWebPageOnClickAltListener(Context context, String termsTitle) {
        this.context = context;
        this.termsTitle = termsTitle;
    }
}
