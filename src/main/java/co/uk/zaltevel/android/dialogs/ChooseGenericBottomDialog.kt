/*
 * Shows a list of strings in a half-expanded bottom sheet and reports the tapped one through a
 * PublishSubject. setItems and setSelectedItem store their values until onActivityCreated builds
 * the ChooseItemAdapter, and after that they also forward them to it. Adapter selections are
 * delayed 200 ms on the main thread, then emitted on itemSelectedListener before the dialog is
 * dismissed. The show listener registered in onCreateView expands the sheet and wires the cancel
 * button, so it relies on onActivityCreated having assigned cancelButton before the dialog
 * appears.
 */
package co.uk.zaltevel.android.dialogs

import android.app.Dialog
import android.content.DialogInterface
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.WindowManager
import android.widget.TextView

import androidx.annotation.Keep
import androidx.fragment.app.DialogFragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import co.uk.zaltevel.android.R
import co.uk.zaltevel.android.adapters.ChooseItemAdapter

import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.android.material.bottomsheet.BottomSheetDialogFragment

import java.util.concurrent.TimeUnit

import rx.subjects.PublishSubject
import rx.schedulers.Schedulers
import rx.android.schedulers.AndroidSchedulers

class ChooseGenericBottomDialog : BottomSheetDialogFragment() {
    /**
     * Only subscribers present at the moment of a selection receive it; earlier selections are not
     * replayed to later subscribers.
     */
    private val itemSelectedSubject: PublishSubject<String> = PublishSubject.create()
    private var items: List<String> = emptyList()
    private var selectedItem: String? = null
    private var adapter: ChooseItemAdapter? = null
    private lateinit var cancelButton: TextView

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        super.onCreateView(inflater, container, savedInstanceState)
        val view: View = inflater.inflate(R.layout.choose_item_sheet, container, false)
        // Adjust-resize lets the window shrink when the keyboard opens; this setting and the show
        // listener are applied only if a dialog exists at this point.
        val dialog: Dialog? = getDialog()
        if (dialog != null) {
            val window: Window? = dialog.getWindow()
            if (window != null) {
                window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE)
            }
        }
        val dialog2: Dialog? = getDialog()
        if (dialog2 != null) {
            dialog2.setOnShowListener { dialogInterface -> onShowDialog(dialogInterface) }
        }
        return view
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setStyle(DialogFragment.STYLE_NORMAL, R.style.DialogStyle)
    }

    private fun onShowDialog(dialog: DialogInterface) {
        // design_bottom_sheet is the container that BottomSheetDialog wraps the content in; its
        // behavior is forced to the half-expanded state.
        val bottomSheet: View? = (dialog as BottomSheetDialog).findViewById<View>(R.id.design_bottom_sheet)
        if (bottomSheet != null) {
            BottomSheetBehavior.from(bottomSheet).setState(BottomSheetBehavior.STATE_HALF_EXPANDED)
            cancelButton.setOnClickListener(HideSheetClickListener(bottomSheet))
        }
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        val recyclerView: RecyclerView = requireView().findViewById(R.id.itemsRecyclerView)
        cancelButton = requireView().findViewById(R.id.cancelButton)
        adapter = ChooseItemAdapter(items, selectedItem)
        recyclerView.setLayoutManager(LinearLayoutManager(getContext()))
        recyclerView.setAdapter(adapter)
        // Each adapter selection reaches onItemSelected 200 ms later on the main thread.
        adapter!!.selectionObservable.delay(200L, TimeUnit.MILLISECONDS, AndroidSchedulers.mainThread()).subscribe { selectedItem -> onItemSelected(selectedItem) }
    }

    private fun onItemSelected(item: String) {
        itemSelectedSubject.onNext(item)
        getDialog()?.dismiss()
    }

    /**
     * Before onActivityCreated only the stored list changes, and it is used when the adapter is
     * built; afterwards the adapter is updated too.
     */
    fun setItems(items: List<String>) {
        this.items = items
        if (adapter != null) {
            adapter?.setItems(items)
        }
    }

    val itemSelectedListener: PublishSubject<String>
        get() = itemSelectedSubject

    /**
     * Same store-then-forward rule as setItems; null is passed on unchanged.
     */
    fun setSelectedItem(selectedItem: String?) {
        this.selectedItem = selectedItem
        if (adapter != null) {
            adapter?.setSelectedItem(selectedItem)
        }
    }

    @Keep
    companion object {
        /**
         * Class simple name, usable as a fragment tag.
         */
        val TAG: String = ChooseGenericBottomDialog::class.java.simpleName
    }
}
