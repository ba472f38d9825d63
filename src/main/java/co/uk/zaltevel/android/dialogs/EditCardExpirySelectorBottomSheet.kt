/*
 * The month and year picks share state through Ref holders made in onCreateView, which the two
 * closures built by onMonthSelected and onYearSelected capture. Each pick rewrites
 * expiryDateString as a two-digit month, a slash and the year, and marks its own flag. The string
 * is saved to and restored from the instance state under one key, and onDismiss hands it to
 * callback.
 */
package co.uk.zaltevel.android.dialogs

import android.content.Context
import android.content.DialogInterface
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.annotation.Keep
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import co.uk.zaltevel.android.R
import co.uk.zaltevel.android.adapters.ExpiryMonthAdapter
import co.uk.zaltevel.android.adapters.ExpiryYearAdapter
import co.uk.zaltevel.android.utils.CardExpiryValidator
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import java.text.DecimalFormat
import kotlin.jvm.internal.Ref

/**
 * Bottom sheet for picking a card expiry month and year. It closes only after both have been
 * picked, in either order, and the callback gets the resulting string on dismiss. One the system
 * recreates keeps its string, and its host gives it the callback again.
 */
class EditCardExpirySelectorBottomSheet(
  private var expiryDateString: String = "",
  private val applicationContext: Context? = null,
  var callback: (String) -> Unit = {}
) : BottomSheetDialogFragment() {

  private lateinit var yearRecyclerView: RecyclerView
  private lateinit var monthRecyclerView: RecyclerView

  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)
    // A saved string replaces the constructor value, because the system recreates the fragment
    // without passing the constructor arguments again.
    savedInstanceState?.getString("expiryDateString")?.let { expiryDateString = it }

    setStyle(STYLE_NORMAL, R.style.DialogStyle)
  }

  override fun onSaveInstanceState(outState: Bundle) {
    super.onSaveInstanceState(outState)
    outState.putString("expiryDateString", expiryDateString)
  }

  override fun onCreateView(
    inflater: LayoutInflater,
    container: ViewGroup?,
    savedInstanceState: Bundle?
  ): View? {

    val view = inflater.inflate(R.layout.item_edit_card_expiry_selector, container, false)

    yearRecyclerView = view.findViewById(R.id.year_recycler_view)
    monthRecyclerView = view.findViewById(R.id.month_recycler_view)

    // The starting month and year come from parsing the current string, so picking only one part
    // keeps the other part. The flags start false for each new view.
    val cardExpiry = CardExpiryValidator(expiryDateString, '/')
    val expiryMonth = Ref.IntRef()
    expiryMonth.element = cardExpiry.getMonth()
    val expiryYear = Ref.IntRef()
    expiryYear.element = cardExpiry.getYear()
    val hasSelectedMonth = Ref.BooleanRef()
    val hasSelectedYear = Ref.BooleanRef()
    val numberFormat = DecimalFormat("00")

    // Four spans lay the month cells out in rows of four.
    monthRecyclerView.layoutManager = GridLayoutManager(applicationContext ?: requireContext(), 4)

    val expiryMonthAdapter = ExpiryMonthAdapter(12)
    monthRecyclerView.adapter = expiryMonthAdapter
    expiryMonthAdapter.monthSelectedObservable.subscribe(
      onMonthSelected(
        expiryMonth,
        numberFormat,
        expiryYear,
        hasSelectedMonth,
        hasSelectedYear
      )
    )

    yearRecyclerView.layoutManager = LinearLayoutManager(applicationContext ?: requireContext())

    val expiryYearAdapter = ExpiryYearAdapter(20)
    yearRecyclerView.adapter = expiryYearAdapter

    expiryYearAdapter.yearClicks
      .subscribe(onYearSelected(expiryYear, numberFormat, expiryMonth, hasSelectedYear, hasSelectedMonth))

    return view
  }

  fun onMonthSelected(
    expiryMonth: Ref.IntRef,
    numberFormat: DecimalFormat,
    expiryYear: Ref.IntRef,
    hasSelectedMonth: Ref.BooleanRef,
    hasSelectedYear: Ref.BooleanRef
  ): (String?) -> Unit {
    // Example: with expiryYear holding 27, tapping "3" sets the month to 3 and the string to
    // "03/27". A null month throws at the !!, and a non-numeric one throws at toInt.
    return { month ->
      expiryMonth.element = month!!.toInt()
      expiryDateString = numberFormat.format(month.toLong()) + "/" + expiryYear.element
      hasSelectedMonth.element = true
      if (hasSelectedYear.element) {
        dismiss()
      }
    }
  }

  private fun onYearSelected(
    expiryYear: Ref.IntRef,
    numberFormat: DecimalFormat,
    expiryMonth: Ref.IntRef,
    hasSelectedYear: Ref.BooleanRef,
    hasSelectedMonth: Ref.BooleanRef
  ): (String?) -> Unit {
    return { year ->
      expiryYear.element = year!!.toInt()
      // The month is padded to two digits, but the year is appended as the plain integer parsed
      // from the tapped string.
      expiryDateString = numberFormat.format(expiryMonth.element.toLong()) + "/" + expiryYear.element
      hasSelectedYear.element = true
      if (hasSelectedMonth.element) {
        dismiss()
      }
    }
  }

  override fun onDismiss(dialog: DialogInterface) {
    // This is also reached when the sheet is cancelled by back or an outside tap, so the callback
    // can get the initial or a half-changed string. It runs before the fragment's own dismiss
    // handling.
    callback(expiryDateString)
    super.onDismiss(dialog)
  }

  @Keep
  companion object
}
