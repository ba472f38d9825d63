package co.uk.zaltevel.android.dialogs

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import co.uk.zaltevel.android.R
import co.uk.zaltevel.android.adapters.AddressTypeAdapter
import co.uk.zaltevel.android.model.AddressType
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import r.u.c
import java.util.concurrent.TimeUnit

/**
 * Bottom sheet that lists every AddressType and emits the one the user picks through
 * getTypeSelectedSubject.
 */
class AddressTypeDialog : BottomSheetDialogFragment() {

    private val simpleName = AddressTypeDialog::class.java.simpleName
    fun getLogTag(): String = simpleName

    /**
     * Subscribers get each picked type here; the dialog dismisses itself right after emitting.
     */
    private val typeSelectedPublishSubject = c.D<AddressType>()

    private lateinit var recyclerView: RecyclerView
    private lateinit var cancelButton: View
    private lateinit var adapter: AddressTypeAdapter

    fun getTypeSelectedSubject(): c<AddressType> = typeSelectedPublishSubject

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // Runs after onCreateView, which assigns the lateinit views; reading them any earlier
        // would throw.
        recyclerView.layoutManager = LinearLayoutManager(context)
        adapter = AddressTypeAdapter(context!!, AddressType.values())
        adapter.selectionSubject
                .h(200L, TimeUnit.MILLISECONDS, r.n.b.a.a())
                .q(r.n.b.a.a())
                .x(r.t.a.c())
                .v { addressType: AddressType -> onAddressTypeSelected(addressType) }
        recyclerView.adapter = adapter
        cancelButton.setOnClickListener { dismiss() }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setStyle(STYLE_NORMAL, R.style.DialogStyle)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val layout = inflater.inflate(R.layout.address_type_bottom_dialog, container, false)
        recyclerView = layout.findViewById(R.id.addressTypeRecycler)
        cancelButton = layout.findViewById(R.id.cancelButton)
        return layout
    }

    private fun onAddressTypeSelected(addressType: AddressType) {
        // Emit before dismissing, so subscribers get the value while the dialog is still attached.
        typeSelectedPublishSubject.g(addressType)
        dismiss()
    }

    companion object {
        const val DEFAULT_STYLE = STYLE_NORMAL
    }
}
