package co.uk.zaltevel.android.autopay

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.MenuItem
import android.widget.Button
import androidx.appcompat.widget.Toolbar
import co.uk.zaltevel.android.R
import co.uk.zaltevel.android.base.BaseActivity
import co.uk.zaltevel.android.utils.analytics.CompositeEventTracker

/**
 * Introduces AutoPay before it is turned on. The start button opens AutoPayActivity for
 * activation; once that reports RESULT_OK, this screen passes it on to its caller and closes.
 */
class AutoPayOnboardingActivity : BaseActivity() {

    lateinit var eventTracker: CompositeEventTracker

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_autopay_onboarding)
        setSupportActionBar(findViewById<Toolbar>(R.id.toolbar))
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        eventTracker = CompositeEventTracker.getInstance(this)
        findViewById<Button>(R.id.autopay_button_active).setOnClickListener(StartActivationClickListener(this))
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Request 1 is the activation started by StartActivationClickListener.
        if (requestCode == 1 && resultCode == Activity.RESULT_OK) {
            setResult(Activity.RESULT_OK)
            finish()
        }
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == android.R.id.home) {
            finish()
            return true
        }
        return super.onOptionsItemSelected(item)
    }

    companion object {
        @JvmField
        val DEFAULT_STATE = 0
    }
}
