/*
 * Hosts the delete-account navigation graph under a toolbar with an up button. The up button
 * closes the whole activity from the reasons or cannot-delete destination, and steps back one
 * destination anywhere else.
 */
package co.uk.zaltevel.android.deleteAccount

import android.os.Bundle
import android.view.MenuItem
import androidx.appcompat.widget.Toolbar
import androidx.navigation.Navigation
import co.uk.zaltevel.android.R
import co.uk.zaltevel.android.base.BaseActivity

class DeleteAccountActivity : BaseActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_delete_account)

        // Set toolbar and show back nav button
        val toolbar: Toolbar = findViewById(R.id.toolbar)
        setSupportActionBar(toolbar)
        supportActionBar?.apply { setDisplayHomeAsUpEnabled(true) }
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return when (item.itemId) {
            android.R.id.home -> {
                val deleteNavController = Navigation.findNavController(this, R.id.nav_host_fragment)
                // From these two destinations, going up leaves the flow instead of returning to
                // the earlier destination in the nav graph.
                if (deleteNavController.currentDestination?.id == R.id
                        .deleteAccountReasonsFragment || deleteNavController.currentDestination?.id == R
                        .id.deleteAccountCannotDeleteFragment
                )
                    // The trailing true is returned after either branch, so the home click is
                    // always reported as consumed.
                    finish() else deleteNavController.navigateUp(); true
            }
            else -> super.onOptionsItemSelected(item)
        }
    }
}
