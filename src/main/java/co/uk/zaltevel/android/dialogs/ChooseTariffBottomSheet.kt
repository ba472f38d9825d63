/*
 * Lets the user pick one tariff period from a list in a bottom sheet and reports the pick through
 * selectionSubject. The host can push the list and the highlighted tariff in through the setters.
 * The list is kept and handed to a TariffAdapter when the view is set up, and taps from the
 * adapter's selections stream are forwarded to onTariffSelected, which emits the tariff first and
 * dismisses the dialog after. Once the dialog shows, it tries to expand the sheet fully and wires
 * the cancel button.
 */
package co.uk.zaltevel.android.dialogs

import android.content.DialogInterface
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.account.model.TariffPeriod
import co.uk.zaltevel.android.R
import co.uk.zaltevel.android.adapters2.TariffAdapter
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import rx.Subscription
import rx.android.schedulers.AndroidSchedulers
import rx.subjects.PublishSubject
import java.util.concurrent.TimeUnit

class ChooseTariffBottomSheet(
  private var selectedTariff: TariffPeriod? = null
) : BottomSheetDialogFragment() {

  /**
   * The adapter is created once and reused if the view is built again, so the list and selection
   * already set on it carry over.
   */
  private var tariffAdapter: TariffAdapter? = null
  private var tariffs: List<TariffPeriod>? = null
  private var selectionsSubscription: Subscription? = null
  private lateinit var tariffsRecyclerView: RecyclerView
  private lateinit var cancelButton: TextView

  val selectionSubject: PublishSubject<TariffPeriod> = PublishSubject.create()

  /**
   * Before the adapter exists this call does nothing and the value is not kept; only the
   * constructor's selectedTariff is applied when the adapter is made.
   */
  fun setSelectedTariff(tariff: TariffPeriod?) {
    tariffAdapter?.setSelected(tariff)
  }

  fun setTariffs(tariffs: List<TariffPeriod>?) {
    this.tariffs = tariffs
    tariffAdapter?.setTariffs(tariffs)
  }

  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)
    setStyle(STYLE_NORMAL, R.style.DialogStyle)
  }

  override fun onCreateView(
    inflater: LayoutInflater,
    container: ViewGroup?,
    savedInstanceState: Bundle?
  ): View? {

    super.onCreateView(inflater, container, savedInstanceState)

    val view = inflater.inflate(R.layout.book_parking_choose_tariff, container, false)
    // These calls can run in onCreateView because the dialog exists by then. The show listener
    // fires later, after onActivityCreated has found cancelButton.
    dialog!!.window!!.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE)
    dialog!!.setOnShowListener { onDialogShown(it) }
    return view
  }

  override fun onActivityCreated(savedInstanceState: Bundle?) {
    super.onActivityCreated(savedInstanceState)

    tariffsRecyclerView = requireView().findViewById(R.id.tariffsRecyclerView)
    cancelButton = requireView().findViewById(R.id.cancelButton)

    if (tariffAdapter == null) {
      tariffAdapter = TariffAdapter(context, tariffs)
    }

    selectedTariff?.let { tariffAdapter?.setSelected(it) }

    tariffsRecyclerView.layoutManager = LinearLayoutManager(context)
    tariffsRecyclerView.adapter = tariffAdapter

    // Taps are delayed by 200 ms on the given scheduler before being handled.
    selectionsSubscription?.unsubscribe()
    // Dropping the old subscription first keeps a rebuilt view from handling each tap twice.
    selectionsSubscription = tariffAdapter!!.selections
      .delay(200L, TimeUnit.MILLISECONDS, AndroidSchedulers.mainThread())
      .subscribe { onTariffSelected(it) }
  }

  private fun onDialogShown(dialog: DialogInterface) {
    (dialog as BottomSheetDialog).findViewById<View>(R.id.design_bottom_sheet)?.let {
      BottomSheetBehavior.from(it).state = BottomSheetBehavior.STATE_EXPANDED
      cancelButton.setOnClickListener(PaymentHideOnClickListener(it))
    }
  }

  private fun onTariffSelected(tariff: TariffPeriod) {
    selectionSubject.onNext(tariff)
    dialog?.dismiss()
  }

  companion object {
    const val INITIAL_VALUE = 0
  }
}
