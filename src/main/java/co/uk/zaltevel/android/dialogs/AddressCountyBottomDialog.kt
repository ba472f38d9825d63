/*
 * The views are looked up in onCreateView and wired in onViewCreated, so the lateinit fields are
 * set before they are used. The sheet reuses the address-type layout and its recycler to show
 * counties. Each pick arriving on EnvironmentAdapter's selection subject is forwarded to
 * countySelectedSubject and closes the sheet. Cancel closes the sheet without emitting anything.
 */
package co.uk.zaltevel.android.dialogs

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.account.model.County
import co.uk.zaltevel.android.R
import co.uk.zaltevel.android.adapters.EnvironmentAdapter
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import rx.subjects.PublishSubject

/**
 * Bottom sheet that lists the given counties and emits the one the user picks through
 * countySelectedSubject, as AddressTypeDialog does for address types.
 */
class AddressCountyBottomDialog(private val counties: ArrayList<County> = ArrayList()) : BottomSheetDialogFragment() {

    val logTag: String = AddressCountyBottomDialog::class.java.simpleName

    val countySelectedSubject: PublishSubject<County> = PublishSubject.create()

    private lateinit var recyclerView: RecyclerView
    private lateinit var cancelButton: View

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setStyle(STYLE_NORMAL, R.style.DialogStyle)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // The layout and the recycler id belong to the address-type sheet.
        val layout = inflater.inflate(R.layout.address_type_bottom_dialog, container, false)
        recyclerView = layout.findViewById(R.id.addressTypeRecycler)
        cancelButton = layout.findViewById(R.id.cancelButton)
        return layout
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        recyclerView.layoutManager = LinearLayoutManager(context)
        val adapter = EnvironmentAdapter(requireContext(), counties)
        // The subscription is made before the adapter is attached, so no selection can arrive
        // before onCountySelected is in place.
        adapter.getSelectionSubject().subscribe { county -> onCountySelected(county) }
        recyclerView.adapter = adapter
        cancelButton.setOnClickListener { dismiss() }
    }

    private fun onCountySelected(county: County) {
        // The county is emitted before dismiss, so subscribers get it while the sheet is still
        // open.
        countySelectedSubject.onNext(county)
        dismiss()
    }
}
