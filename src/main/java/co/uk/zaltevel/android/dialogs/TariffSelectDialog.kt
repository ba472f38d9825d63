/*
 * Shows tariff periods in an expanded bottom sheet and passes the user's choice to whoever
 * subscribed to the subject. onCreateView inflates the layout, binds the list and cancel button,
 * and registers a show listener that expands the sheet. onViewCreated then builds the adapter,
 * marks the preselected tariff, and sends adapter selections through a 200 ms main-thread delay
 * into onTariffSelected, which emits the tariff and dismisses. Subscribers must attach before a
 * pick, because the PublishSubject keeps no past values.
 */
package co.uk.zaltevel.android.dialogs

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import co.uk.zaltevel.android.R
import co.uk.zaltevel.android.adapters2.TariffAdapter
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import app.account.model.TariffPeriod
import rx.android.schedulers.AndroidSchedulers
import rx.subjects.PublishSubject
import java.util.concurrent.TimeUnit

/**
 * Bottom sheet that lists the given tariffs, marks selectedTariff if it is non-null, and emits the
 * one the user picks. One the system recreates has no tariffs, as its subscriber is gone.
 */
class TariffSelectDialog(
    private val tariffs: List<TariffPeriod> = emptyList(),
    private val selectedTariff: TariffPeriod? = null,
) : BottomSheetDialogFragment() {

    private val tariffSelectedSubject = PublishSubject.create<TariffPeriod>()
    private lateinit var tariffsRecyclerView: RecyclerView
    private lateinit var cancelButton: TextView

    fun getTariffSelectedSubject(): PublishSubject<TariffPeriod> {
        return tariffSelectedSubject
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setStyle(STYLE_NORMAL, R.style.DialogStyle)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        super.onCreateView(inflater, container, savedInstanceState)
        val contentView = inflater.inflate(R.layout.book_parking_choose_tariff, container, false)
        tariffsRecyclerView = contentView.findViewById(R.id.tariffsRecyclerView)
        cancelButton = contentView.findViewById(R.id.cancelButton)

        // Resize mode makes the window shrink, rather than pan, when the soft keyboard appears.
        dialog?.window?.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE)

        dialog?.setOnShowListener { dialog ->

            // Configure the bottom sheet once the dialog is shown
            val bottomSheetDialog = dialog as BottomSheetDialog
            val sheet = bottomSheetDialog.findViewById<View>(R.id.design_bottom_sheet)
            // If the sheet view is not found, the sheet keeps its default state and the cancel
            // button gets no listener.
            if (sheet != null) {
                val behavior = BottomSheetBehavior.from(sheet)
                behavior.state = BottomSheetBehavior.STATE_EXPANDED

                // The listener needs the sheet view found above, so the cancel button does nothing
                // until the dialog has been shown.
                cancelButton.setOnClickListener(CollapseBottomSheetClickListener(sheet))
            }
        }

        return contentView
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        val adapter = TariffAdapter(context, tariffs)
        adapter.setSelected(selectedTariff)
        tariffsRecyclerView.layoutManager = LinearLayoutManager(context)
        tariffsRecyclerView.adapter = adapter

        // The 200 ms delay runs on the main thread, so onTariffSelected emits and dismisses there.
        adapter.selections
            .delay(200L, TimeUnit.MILLISECONDS, AndroidSchedulers.mainThread())
            .subscribe { tariffPeriod: TariffPeriod -> onTariffSelected(tariffPeriod) }
    }

    private fun onTariffSelected(tariffPeriod: TariffPeriod) {
        tariffSelectedSubject.onNext(tariffPeriod)
        // The tariff is emitted before dismissal, so subscribers receive it even as the sheet
        // closes.
        dialog?.dismiss()
    }

}
