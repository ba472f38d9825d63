package co.uk.zaltevel.android.sessions

import androidx.annotation.Keep

class ExpiredSessionFragment {

    /**
     * Keep stops code shrinking from removing or renaming the companion object.
     */
    @Keep
    companion object

}
