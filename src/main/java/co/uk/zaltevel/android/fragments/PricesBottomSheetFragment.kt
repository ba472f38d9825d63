/*
 * The sheet is styled with DialogStyle before its dialog is built. On first creation only, a
 * ZoneTariffFragment is placed in prices_container under its class name, with its arguments handed
 * over.
 */
package co.uk.zaltevel.android.fragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import co.uk.zaltevel.android.R
import co.uk.zaltevel.android.zonetariffs.ZoneTariffFragment
import com.google.android.material.bottomsheet.BottomSheetDialogFragment

/**
 * Bottom sheet with a zone's prices. Its arguments ("zone", and "tag_session" when opened from a
 * session) are handed to the ZoneTariffFragment it shows.
 */
class PricesBottomSheetFragment : BottomSheetDialogFragment() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // setStyle has to run before the dialog is created, which is why it is called in onCreate.
        setStyle(STYLE_NORMAL, R.style.DialogStyle)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? =
        inflater.inflate(R.layout.prices_bottom_sheet, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // After recreation, the child fragment manager restores the tariff fragment, so adding it
        // again would stack a second copy.
        if (savedInstanceState == null) {
            val tariffs = ZoneTariffFragment()
            tariffs.arguments = arguments
            childFragmentManager.beginTransaction()
                .replace(R.id.prices_container, tariffs, ZoneTariffFragment::class.java.simpleName)
                .commit()
        }
    }
}
