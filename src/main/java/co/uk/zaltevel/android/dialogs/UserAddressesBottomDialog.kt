/*
 * The adapter exists only after onViewCreated. Until then the addresses setter just stores the new
 * list; afterwards it also forwards the list to the adapter. selectedAddress reaches the adapter
 * only when the adapter is created. Picking an address stores it, emits it and dismisses the
 * sheet. The manage button emits null and dismisses, and cancel is handled by
 * SheetDismissListener.
 */
package co.uk.zaltevel.android.dialogs

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.account.model.UserAddress
import co.uk.zaltevel.android.R
import co.uk.zaltevel.android.adapters.AddressAdapter
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import rx.subjects.PublishSubject

/**
 * Bottom sheet listing the user's addresses. The picked address goes out through
 * typeSelectedSubject; the manage button through manageAddressesClickedSubject.
 */
class UserAddressesBottomDialog(addresses: ArrayList<UserAddress> = ArrayList()) : BottomSheetDialogFragment() {

    val logTag: String = UserAddressesBottomDialog::class.java.simpleName

    val typeSelectedSubject: PublishSubject<UserAddress> = PublishSubject.create()
    val manageAddressesClickedSubject: PublishSubject<Void?> = PublishSubject.create()

    /** The address shown ticked when the sheet opens. */
    var selectedAddress: UserAddress? = null

    /**
     * Null until onViewCreated, so the setter's safe call skips it before then.
     */
    private var adapter: AddressAdapter? = null

    /**
     * The constructor list is the initial value; this initializer does not run the setter.
     */
    var addresses: ArrayList<UserAddress> = addresses
        set(value) {
            field = value
            adapter?.setAddresses(value)
        }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setStyle(STYLE_NORMAL, R.style.DialogStyle)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.user_addresses_bottom_dialog, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val recyclerView = view.findViewById<RecyclerView>(R.id.addressesRecycler)
        recyclerView.layoutManager = LinearLayoutManager(context)
        // selectedAddress is read only here, so setting it after the view is built does not move
        // the tick.
        val addressAdapter = AddressAdapter(requireContext(), addresses, selectedAddress)
        addressAdapter.selectionSubject.subscribe { address -> onAddressSelected(address) }
        adapter = addressAdapter
        recyclerView.adapter = addressAdapter
        view.findViewById<View>(R.id.manageAddressesButton).setOnClickListener {
            // Void? carries no data: null is sent, and only the event matters.
            manageAddressesClickedSubject.onNext(null)
            dismiss()
        }
        view.findViewById<View>(R.id.cancelButton).setOnClickListener(SheetDismissListener(this))
    }

    private fun onAddressSelected(address: UserAddress) {
        // Stored so that a view built later starts with this address ticked.
        selectedAddress = address
        typeSelectedSubject.onNext(address)
        dismiss()
    }
}
