/*
 * Confirmation screen shown after a debt is paid, whose layout depends on the
 * "tag_has_more_sessions" extra. When more sessions are pending, the continue text is hidden and
 * the button reads "next session" and only closes this screen. Otherwise the text is shown with
 * the app name filled in, and the button goes home.
 */
package co.uk.zaltevel.android;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

public class DebtSuccessfullyPaidActivity
        extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        this.setContentView(R.layout.activity_debt_successfully_paid);
        this.setSupportActionBar((Toolbar) this.findViewById(R.id.toolbar));
        TextView textView = (TextView)this.findViewById(R.id.bad_debt_continue);
        Button button = (Button)this.findViewById(R.id.bad_debt_success_main_button);
        // Without an intent, the views keep their layout defaults and no click listener is set.
        if (this.getIntent() == null) return;
        boolean hasMoreSessions = this.getIntent().getBooleanExtra("tag_has_more_sessions", false);
        int visibility = View.VISIBLE;
        if (hasMoreSessions) {
            visibility = View.GONE;
        }
        textView.setVisibility(visibility);
        int buttonText = R.string.bad_debt_new_session;
        if (hasMoreSessions) {
            buttonText = R.string.bad_debt_next_session;
        }
        button.setText(this.getString(buttonText));
        if (hasMoreSessions) {
            button.setOnClickListener(new FinishActivityClickListener(this));
            return;
        }
        textView.setText((CharSequence)this.getString(R.string.bad_debt_continue, new Object[]{"ParkApp"}));
        button.setOnClickListener(new GoHomeClickListener(this));
    }
}
