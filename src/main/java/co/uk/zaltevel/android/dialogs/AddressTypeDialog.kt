/*
 * Shows every AddressType in a bottom-sheet list, passes the one the user taps to callers through
 * a subject, then closes. onCreateView binds the recycler and cancel button. onActivityCreated,
 * which runs after it, fills the list and subscribes to the adapter's selections, and
 * onDestroyView drops that subscription. Callers must subscribe through getTypeSelectedSubject
 * before a tap, because a PublishSubject does not replay earlier values.
 */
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
import rx.Subscription
import rx.subjects.PublishSubject
import java.util.concurrent.TimeUnit
import rx.schedulers.Schedulers
import rx.android.schedulers.AndroidSchedulers

class AddressTypeDialog : BottomSheetDialogFragment() {

    private val simpleName = AddressTypeDialog::class.java.simpleName
    fun getLogTag(): String = simpleName

    private val typeSelectedPublishSubject = PublishSubject.create<AddressType>()

    private lateinit var recyclerView: RecyclerView
    private lateinit var cancelButton: View
    private lateinit var adapter: AddressTypeAdapter
    /**
     * Kept so onDestroyView can cancel a selection that is still inside its 200 ms delay.
     */
    private var selectionSubscription: Subscription? = null

    fun getTypeSelectedSubject(): PublishSubject<AddressType> = typeSelectedPublishSubject

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        recyclerView.layoutManager = LinearLayoutManager(context)
        adapter = AddressTypeAdapter(context!!, AddressType.values())
        // Each tap waits 200 ms on the main thread before onAddressTypeSelected emits it and
        // dismisses the sheet.
        selectionSubscription = adapter.getSelectionSubject()
                .delay(200L, TimeUnit.MILLISECONDS, AndroidSchedulers.mainThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe { addressType: AddressType -> onAddressTypeSelected(addressType) }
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

    override fun onDestroyView() {
        // Unsubscribing here stops a delayed selection from calling dismiss after the view is
        // gone.
        selectionSubscription?.unsubscribe()
        selectionSubscription = null
        super.onDestroyView()
    }

    private fun onAddressTypeSelected(addressType: AddressType) {
        // The type is emitted before dismiss, so subscribers get it even though the sheet then
        // closes.
        typeSelectedPublishSubject.onNext(addressType)
        dismiss()
    }

    companion object {
        /**
         * This is the same style that onCreate passes to setStyle.
         */
        const val DEFAULT_STYLE = STYLE_NORMAL
    }
}
