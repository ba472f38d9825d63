/*
 * Confirms a completed account connection by filling three list items from string resources, each
 * formatted with the same fixed name. The toolbar gets an up button, and the finish button takes
 * the user to ConnectedAccountsActivity through a small listener that holds this activity.
 */
package co.uk.zaltevel.android.connectedAccounts

import android.content.Intent
import android.os.Bundle
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import co.uk.zaltevel.android.R
import co.uk.zaltevel.android.binding.SuccessfullyConnectedBinding

class SuccessfullyConnectedActivity : AppCompatActivity() {
    private lateinit var binding: SuccessfullyConnectedBinding

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = SuccessfullyConnectedBinding.inflate(layoutInflater)
        setContentView(binding.root)

        // The toolbar is looked up by id rather than through the binding.
        setSupportActionBar(findViewById<Toolbar>(R.id.toolbar))
        supportActionBar?.setDisplayHomeAsUpEnabled(true)

        binding.connectedAccountsSuccessListItemOne.text =
                getString(R.string.connected_accounts_success_one, "ZalteVel")
        binding.connectedAccountsSuccessListItemTwo.text =
                getString(R.string.connected_accounts_success_two, "ZalteVel")
        binding.connectedAccountsSuccessListItemFour.text =
                getString(R.string.connected_accounts_success_four, "ZalteVel")

        binding.connectedAccountSuccessFinish.setOnClickListener(
                SuccessfullyConnectedCloseListener(this)
        )

    }

    /**
     * Keeps a reference to the activity so it can build the intent from its baseContext and start
     * it from there.
     */
    private class SuccessfullyConnectedCloseListener(
            private val activity: SuccessfullyConnectedActivity
    ) : View.OnClickListener {
        override fun onClick(view: View?) {
            val intent = Intent(activity.baseContext, ConnectedAccountsActivity::class.java)
            // If ConnectedAccountsActivity is already in the back stack, the activities above
            // it, this one included, are finished, so Back does not return here.
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
            // This activity does not call finish(). It is only removed when
            // ConnectedAccountsActivity is already below it; otherwise a new instance opens on top
            // and this one stays in the back stack.
            activity.startActivity(intent)
        }
    }

    companion object {
        const val INITIAL_STATE = 0
    }
}
