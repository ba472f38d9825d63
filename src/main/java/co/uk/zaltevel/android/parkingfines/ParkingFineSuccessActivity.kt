/*
 * Shows a confirmation screen that displays the "email_address" extra when it is present and
 * non-empty. The on-screen back button and system back both open MainActivity's help tab instead
 * of returning.
 */
package co.uk.zaltevel.android.parkingfines

import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import co.uk.zaltevel.android.MainActivity
import co.uk.zaltevel.android.R
import co.uk.zaltevel.android.base.BaseActivity

class ParkingFineSuccessActivity : BaseActivity() {

    companion object {
        const val NO_FLAGS = 0
    }

    private lateinit var emailAddress: String
    private lateinit var backButton: Button

    /**
     * Opens MainActivity via createHelpTabIntent and then finishes this screen rather than popping
     * back to the previous one.
     */
    override fun onBackPressed() {
        startActivity(MainActivity.createHelpTabIntent(this))
        finish()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.parking_fine_success_activity)
        val toolbar = findViewById<View>(R.id.toolbar) as Toolbar
        setSupportActionBar(toolbar)
        val actionBar = supportActionBar
        actionBar?.setDisplayShowTitleEnabled(false)
        backButton = findViewById<View>(R.id.back_button) as Button
        // A null extra becomes an empty string. When the extra is missing or empty, the email view
        // keeps its layout default visibility.
        if (intent.hasExtra("email_address")) {
            emailAddress = intent.getStringExtra("email_address") ?: ""
            if (emailAddress.isNotEmpty()) {
                val emailAddressTextView = findViewById<View>(R.id.email_address) as TextView
                emailAddressTextView.text = emailAddress
                emailAddressTextView.visibility = View.VISIBLE
            }
        }
        backButton.setOnClickListener { onBackPressed() }
    }
}
