/*
 * Stores a cipher IV, an encrypted request string and a count of fingerprint activation prompts in
 * the app-private "user_pref" shared preferences. Each setter writes through its own edit with
 * apply, so later reads in the process see the new value at once while the disk write happens in
 * the background. The preferences object is fetched again on every access rather than held.
 * clearStoredValues drops all three keys in one edit.
 */
package co.uk.zaltevel.android.fingerprint

import android.content.Context
import android.content.SharedPreferences
import androidx.annotation.Keep

class FingerprintStorageManager(private val context: Context) {

    fun getCipherIv(): String? {
        return preferences.getString(CIPHER_IV_KEY, null)
    }

    /**
     * A null value removes the key, so the next getCipherIv returns null.
     */
    fun setCipherIv(cipherIv: String?) {
        preferences.edit().putString(CIPHER_IV_KEY, cipherIv).apply()
    }

    fun getEncryptedRequest(): String? {
        return preferences.getString(ENCRYPTED_REQUEST_KEY, null)
    }

    fun setEncryptedRequest(encryptedRequest: String?) {
        preferences.edit().putString(ENCRYPTED_REQUEST_KEY, encryptedRequest).apply()
    }

    fun clearStoredValues() {
        with(preferences.edit()) {
            remove(ENCRYPTED_REQUEST_KEY)
            remove(CIPHER_IV_KEY)
            remove(TIMES_ASKED_FINGERPRINT_ACTIVATION)
            apply()
        }

    }

    fun getTimesAskedFingerprintActivation(): Int {
        return preferences.getInt(TIMES_ASKED_FINGERPRINT_ACTIVATION, 0)
    }

    fun resetTimesAskedFingerprintActivation() {
        preferences.edit().putInt(TIMES_ASKED_FINGERPRINT_ACTIVATION, 0).apply()
    }

    /**
     * With 2 stored this writes 3; with nothing stored the read defaults to 0 and this writes 1.
     */
    fun incrementTimesAskedFingerprintActivation() {
        val currentTimes = getTimesAskedFingerprintActivation()
        preferences.edit().putInt(TIMES_ASKED_FINGERPRINT_ACTIVATION, currentTimes + 1).apply()
    }

    private val preferences: SharedPreferences
        get() {
            return context.getSharedPreferences("user_pref", Context.MODE_PRIVATE)
        }

    @Keep
    companion object {
        private const val CIPHER_IV_KEY = "cipherIv"
        private const val ENCRYPTED_REQUEST_KEY = "encryptedRequest"
        private const val TIMES_ASKED_FINGERPRINT_ACTIVATION = "timesAskedFingerprintActivation"
    }
}
