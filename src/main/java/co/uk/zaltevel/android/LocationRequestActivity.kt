/*
 * Shows a permission request screen whose button is handled by a LocationRequestClickListener. It
 * then turns the outcome of request code 42 into the activity result. That result is always
 * RESULT_OK with a boolean "permission_granted" extra, and the screen finishes right after.
 */
package co.uk.zaltevel.android

import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Bundle
import android.widget.Button
import androidx.annotation.Keep
import co.uk.zaltevel.android.base.BaseActivity

class LocationRequestActivity : BaseActivity() {

    @Keep
    companion object {
        const val RESULT_DEFAULT = 0
    }

    private lateinit var setLocationButton: Button

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_location_permission_request)
        setSupportActionBar(findViewById(R.id.toolbar))

        setLocationButton = findViewById(R.id.set_location_button)
        setLocationButton.setOnClickListener(LocationRequestClickListener(this))
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)

        when (requestCode) {
            // Other request codes are ignored, and the screen stays open.
            42 -> {
                val result = Intent()

                // An empty grantResults, as when the request is interrupted, counts as denied, and
                // only the first entry is checked.
                if (grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    result.putExtra("permission_granted", true)
                } else {
                    result.putExtra("permission_granted", false)
                }

                setResult(Activity.RESULT_OK, result)
                finish()
            }
        }
    }
}
