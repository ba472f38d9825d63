package ui.viewholder

import android.view.View
import com.welrolix.convesationui.viewholder.base.BaseComponentViewHolder

/**
 * The row with the progress indicator shown while older chat elements load.
 */
class ProgressViewHolder(itemView: View) : BaseComponentViewHolder(itemView)
