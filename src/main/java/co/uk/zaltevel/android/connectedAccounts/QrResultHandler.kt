/*
 * Handles messages from the QR scanner. A message with what == 1 carries the scanned text, which
 * is matched against two formats. Either match opens ConnectVehicleActivity and finishes the
 * scanning activity, and text that matches neither shows a toast. The handler returns true for
 * what == 1 and false for any other message, which is left unhandled.
 */
package co.uk.zaltevel.android.connectedAccounts

import android.os.Handler
import android.os.Message
import android.widget.Toast
import co.uk.zaltevel.android.R
import java.util.Locale
import java.util.StringTokenizer

internal class QrResultHandler(private val activity: ScanQRCodeActivity) : Handler.Callback {

    override fun handleMessage(message: Message): Boolean {
        // what == 1 carries the scanned QR code text
        if (message.what == 1) {
            var handled = false
            val result = message.obj as String
            // The match ignores case and is checked first, so any text containing "incar" takes
            // this branch, even one with the connecteddrive prefix. The original, unlowered text
            // is passed on.
            if (result.lowercase(Locale.getDefault()).contains("incar")) {
                val intent = ConnectVehicleActivity.createIntent(activity, result)
                activity.startActivity(intent)
                activity.finish()
                handled = true
            } else if (result.lowercase(Locale.getDefault()).startsWith("sample://connecteddrive/")) {
                val codeParts = result.substring("sample://connecteddrive/".length)
                val tokens = StringTokenizer(codeParts, "/")
                if (tokens.countTokens() >= 3) {
                    try {
                        // A non-numeric dealer id throws NumberFormatException, which leaves
                        // handled false and leads to the toast.
                        val dealerId = Integer.parseInt(tokens.nextToken())
                        val gcid = tokens.nextToken()
                        val vin = tokens.nextToken()
                        val intent = ConnectVehicleActivity.createIntent(activity, dealerId, gcid, vin)
                        activity.startActivity(intent)
                        activity.finish()
                        handled = true
                    } catch (e: NumberFormatException) {
                        // handled stays false
                    }
                }
            }
            if (!handled) {
                Toast.makeText(
                    activity,
                    activity.getString(R.string.qr_code_not_recognised),
                    Toast.LENGTH_SHORT
                ).show()
            }
            // The message counts as consumed even when the code was not recognised.
            return true
        }
        return false
    }
}
