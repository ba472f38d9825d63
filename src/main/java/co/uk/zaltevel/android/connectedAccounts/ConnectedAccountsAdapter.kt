/*
 * Binds a list of Connection entries into rows. Each row shows the name, an optional description,
 * an icon loaded through Picasso and, for connected entries, a vehicle count that is fetched
 * asynchronously. Each holder caches the count together with the id of the connection it belongs
 * to, and it holds the subscription of any pending request. updateVehicleCount stores a new value
 * and asks for a rebind, and onBindViewHolder then renders the cached count instead of fetching
 * again. Row taps are emitted on selectionSubject.
 */
package co.uk.zaltevel.android.connectedAccounts

import android.content.Context
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.annotation.Keep
import androidx.recyclerview.widget.RecyclerView
import app.api.DeleteAccountRequest2
import app.events.RxHelper
import app.account.model.Connection
import co.uk.zaltevel.android.R
import com.squareup.picasso.Picasso
import rx.subjects.PublishSubject
import rx.android.schedulers.AndroidSchedulers
import rx.schedulers.Schedulers
import rx.Subscription

class ConnectedAccountsAdapter(private val context: Context, private val connectedAccounts: ArrayList<Connection>) :
    RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * Emits the Connection of a tapped row. Subscribers only see taps made after they subscribe,
     * because a PublishSubject does not replay earlier items.
     */
    val selectionSubject: PublishSubject<Connection> = PublishSubject.create()

    override fun getItemCount(): Int {
        return connectedAccounts.size
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val viewHolder = holder as ViewHolder2
        val connection = connectedAccounts[position]

        viewHolder.titleView.text = connection.name

        if (!TextUtils.isEmpty(connection.description)) {
            viewHolder.descriptionView.text = connection.description
            viewHolder.descriptionView.visibility = View.VISIBLE
        } else {
            viewHolder.descriptionView.visibility = View.GONE
        }
        if (TextUtils.isEmpty(connection.iconUrl)) {
            viewHolder.imageView.setImageDrawable(null)
        } else {
            Picasso.get()
                .load(connection.iconUrl)
                .into(viewHolder.imageView, null)
        }
        // A recycled holder may still carry state for a different connection. Resetting the cache
        // and unsubscribing here stops a late result for the old connection from being applied to
        // this row.
        if (viewHolder.countConnectionId != connection.id.toString()) {
            viewHolder.countSubscription?.unsubscribe()
            viewHolder.vehicleCount = null
            viewHolder.countConnectionId = connection.id.toString()
        }
        if (connection.isConnected) {
            val vehicleCount = viewHolder.vehicleCount
            // null means no request has been made yet, and Int.MIN_VALUE means one is in flight.
            // While a request is in flight the view keeps the INVISIBLE state set when the request
            // started.
            if (vehicleCount != null) {
                // Int.MIN_VALUE marks a count that is still being loaded
                if (vehicleCount != Int.MIN_VALUE) {
                    // The first count picks the plural form and the second fills the format, so
                    // for example 1 selects the singular form and 3 the plural form.
                    viewHolder.vehiclesView.text = context.resources.getQuantityString(
                        R.plurals.num_vehicles,
                        vehicleCount,
                        vehicleCount
                    )
                    viewHolder.vehiclesView.visibility = View.VISIBLE
                }
            } else {
                // The sentinel is set before subscribing, so a rebind that happens while the
                // request is running takes the loading branch and does not start a second request.
                viewHolder.vehicleCount = Int.MIN_VALUE
                // INVISIBLE rather than GONE keeps the row's space reserved while the count loads.
                viewHolder.vehiclesView.visibility = View.INVISIBLE
                viewHolder.countSubscription = DeleteAccountRequest2(context, connection.id.toString()).observable()
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(HolderVehicleCountAction(viewHolder), RxHelper.getErrorHandler())
            }
        } else {
            viewHolder.vehiclesView.visibility = View.GONE
        }
        // The listener is replaced on every bind, so a tap reports the connection bound to this
        // holder at that moment.
        viewHolder.itemView.setOnClickListener { selectionSubject.onNext(connection) }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return ViewHolder2(
            LayoutInflater.from(parent.context).inflate(
                R.layout.item_connected_account,
                parent,
                false
            )
        )
    }

    inner class ViewHolder2(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val titleView: TextView
        val descriptionView: TextView
        val vehiclesView: TextView
        val imageView: ImageView
        var vehicleCount: Int? = null
        var countConnectionId: String? = null
        var countSubscription: Subscription? = null

        init {
            titleView = itemView.findViewById(R.id.connected_account_title)
            descriptionView = itemView.findViewById(R.id.connected_account_description)
            vehiclesView = itemView.findViewById(R.id.connected_vehicles)
            imageView = itemView.findViewById(R.id.connected_account_img)
        }

        /**
         * Stores the value and triggers onBindViewHolder for this holder through
         * notifyItemChanged. Passing null makes the next bind of a connected entry start a new
         * request.
         */
        fun updateVehicleCount(vehicleCount: Int?) {
            this.vehicleCount = vehicleCount
            val position = bindingAdapterPosition
            // The position is NO_POSITION while the holder is not bound to an adapter position. In
            // that case no refresh is requested, but the stored value is still used the next time
            // the same connection is bound.
            if (position != RecyclerView.NO_POSITION) {
                notifyItemChanged(position)
            }
        }
    }

    @Keep
    companion object
}
