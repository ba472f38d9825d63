/*
 * Shown after the account is completed. It sets up the toolbar, fills the welcome message with the
 * app name, and hands the continue button to AccountCompletionSuccessClickListener, which decides
 * what tapping it does. The screen has no other state or logic.
 */
package co.uk.zaltevel.android.accountcompletion

import android.os.Bundle
import android.widget.Button
import android.widget.TextView

import androidx.appcompat.widget.Toolbar

import co.uk.zaltevel.android.R
import co.uk.zaltevel.android.base.BaseActivity

class AccountCompletionSuccessActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.account_completion_success_activity)

        val toolbar = findViewById<Toolbar>(R.id.toolbar)
        setSupportActionBar(toolbar)

        val welcome = findViewById<TextView>(R.id.welcome_message)
        // The app name is inserted as the format argument of the welcome string.
        welcome.text = getString(R.string.ivr_completion_welcome_to_the_app, getString(R.string.app_name))

        val buttonLayout = findViewById<Button>(R.id.continue_button)
        buttonLayout.setOnClickListener(AccountCompletionSuccessClickListener(this))
    }

    companion object {
        const val DEFAULT_FLAGS = 0
    }
}
