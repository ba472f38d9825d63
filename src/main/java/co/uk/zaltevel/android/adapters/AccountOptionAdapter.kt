/*
 * Shows account options as rows, with a badge on selected options and the option's icon to the
 * right of its label only on screens whose diagonal is over five inches. Selection is stored on
 * the AccountOption objects themselves, and setOptionSelected changes that flag and rebinds the
 * row. A tap on a row or on its label pushes the option into a PublishSubject exposed through
 * optionClickedListener, so only subscribers already attached see the tap.
 */
package co.uk.zaltevel.android.adapters

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import co.uk.zaltevel.android.R
import co.uk.zaltevel.android.payment.AccountOption
import rx.subjects.PublishSubject
import java.math.BigDecimal
import java.math.RoundingMode

class AccountOptionAdapter(private val optionsList: List<AccountOption>) :
    RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    // Screen diagonal in inches, truncated to one decimal place
    private fun getScreenDiagonalInches(context: Context): Double {
        val metrics = context.resources.displayMetrics
        val widthPixels = metrics.widthPixels
        val heightPixels = metrics.heightPixels
        val xDpi = metrics.xdpi
        val yDpi = metrics.ydpi
        // Pixels divided by dots per inch give each side in inches; e.g. 1080x2340 px at 420 dpi
        // on both axes gives about 2.57 and 5.57 inches, a diagonal near 6.14, which becomes 6.1.
        val x = widthPixels / xDpi
        val y = heightPixels / yDpi
        val diagonal = Math.sqrt(Math.pow(x.toDouble(), 2.0) + Math.pow(y.toDouble(), 2.0))
        // The BigDecimal is built from the decimal string, so setScale truncates the printed
        // digits rather than the binary double.
        val bd = BigDecimal((diagonal * 10.0 / 10.0).toString())
        val rounded = bd.setScale(1, RoundingMode.DOWN)
        return rounded.toDouble()
    }

    private val optionClickedSubject: PublishSubject<AccountOption> = PublishSubject.create()

    val optionClickedListener: PublishSubject<AccountOption>
        get() = optionClickedSubject

    /**
     * An index outside the list is ignored, e.g. index 3 on a three-item list does nothing. The
     * flag is written onto the option object the caller also holds, and notifyItemChanged rebinds
     * only that row so its badge updates.
     */
    fun setOptionSelected(index: Int, isSelected: Boolean) {
        if (index in optionsList.indices) {
            optionsList[index].isSelected = isSelected
            notifyItemChanged(index)
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return AccountOptionViewHolder(
            LayoutInflater.from(parent.context).inflate(R.layout.item_account_option, parent, false)
        )
    }

    override fun getItemCount(): Int = optionsList.size

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val vh = holder as AccountOptionViewHolder
        val option = optionsList[position]
        val label = option.label
        val icon = option.icon

        val context = vh.root.context
        val diagonalInches = getScreenDiagonalInches(context)

        vh.itemView.setOnClickListener { onOptionClick(option, it) }

        // bind selected state
        vh.badgeIcon.visibility = if (option.isSelected) View.VISIBLE else View.GONE

        vh.label.text = label
        // With the 6.1-inch example the icon is set; at a diagonal of 5.0 or less this step is
        // skipped.
        if (diagonalInches > 5.0) {
            // Only show the right icon on larger screens
            vh.label.setCompoundDrawablesWithIntrinsicBounds(null, null, icon, null)
        }

        // The label has its own listener, so a tap on it goes through onLabelClick rather than the
        // row's listener; both paths emit the same option.
        vh.label.setOnClickListener { onLabelClick(option, it) }
        getScreenDiagonalInches(vh.root.context)
    }

    private fun onOptionClick(option: AccountOption, view: View) {
        optionClickedSubject.onNext(option)
    }

    private fun onLabelClick(option: AccountOption, view: View) {
        optionClickedSubject.onNext(option)
    }

    class AccountOptionViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val root: ViewGroup = itemView.findViewById(R.id.item_root)
        val label: TextView = itemView.findViewById(R.id.option_label)
        val badgeIcon: ImageView = itemView.findViewById(R.id.badge_icon)
    }
}
