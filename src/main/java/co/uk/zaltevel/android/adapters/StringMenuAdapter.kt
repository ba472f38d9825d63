/*
 * Shows a list of strings, each row with a menu button that opens a popup built from the menu
 * resource passed to the constructor. A chosen menu entry is sent to menuItemClicks as a pair of
 * the row position and the menu item id.
 */
package co.uk.zaltevel.android.adapters

import android.view.Gravity
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.Space
import android.widget.TextView
import androidx.appcompat.widget.PopupMenu
import androidx.recyclerview.widget.RecyclerView
import co.uk.zaltevel.android.R
import co.uk.zaltevel.android.utils.UiUtils
import rx.subjects.PublishSubject
import android.view.LayoutInflater

/**
 * Wraps a simple string in a ViewHolder with a menu button.
 */
class StringMenuAdapter(private val menuRes: Int) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    /**
     * Null until setItems is called. getItemCount reports 0 in that case, so onBindViewHolder's !!
     * is not reached before there are items.
     */
    private var items: ArrayList<String>? = null
    val menuItemClicks = PublishSubject.create<Pair<Int, Int>>()

    fun onMenuItemSelected(position: Int, item: MenuItem): Boolean {
        menuItemClicks.onNext(Pair(position, item.itemId))
        // Returning true tells the popup that the click is consumed.
        return true
    }

    fun setItems(items: ArrayList<String>) {
        this.items = items
        this.notifyDataSetChanged()

    }

    override fun getItemCount(): Int {
        return if (this.items != null) items!!.size else 0
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val viewHolder = holder as StringMenuViewHolder
        viewHolder.textView.text = items!![position]
        viewHolder.menuButton.visibility = View.VISIBLE
        // The holder is read back from the button's tag, which is set just below. The popup is
        // anchored to the Space view and opens toward its top end.
        viewHolder.menuButton.setOnClickListener { iv ->
            val vh = iv.tag as StringMenuViewHolder
            val popup = PopupMenu(vh.menuButton.context, vh.menuAnchor)
            popup.gravity = Gravity.TOP or Gravity.END
            val inflater = popup.menuInflater
            inflater.inflate(menuRes, popup.menu)
            // position is the value captured at this bind. setItems triggers a full rebind, which
            // captures it again.
            popup.setOnMenuItemClickListener { item -> onMenuItemSelected(position, item) }
            UiUtils.forceShowMenuIcons(popup)
            popup.show()
        }
        viewHolder.menuButton.tag = viewHolder
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.item_string_menu, parent, false)
        return StringMenuViewHolder(view)
    }

    class StringMenuViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val textView: TextView = itemView.findViewById(R.id.textView)
        val menuButton: ImageView = itemView.findViewById(R.id.menu)
        val menuAnchor: Space = itemView.findViewById(R.id.menu_anchor)
    }
}
