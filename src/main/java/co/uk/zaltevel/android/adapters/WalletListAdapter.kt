/*
 * Lists payment wallets, showing each account's name and its current balance formatted by a
 * MoneyFormatter. The list may be null, which displays nothing, and setWallets swaps the list and
 * rebinds every row.
 */
package co.uk.zaltevel.android.adapters

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import co.uk.zaltevel.android.R
import co.uk.zaltevel.android.utils.MoneyFormatter
import app.account.model.Account
import java.util.ArrayList

class WalletListAdapter (private var wallets: ArrayList<Account>? = null) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    private val currencyFormatter = MoneyFormatter()

    fun setWallets(wallets: ArrayList<Account>?) {
        this.wallets = wallets
        notifyDataSetChanged()
    }

    override fun getItemCount(): Int {
        // A null list counts as zero rows, so RecyclerView never calls onBindViewHolder until a
        // list is set.
        return if (wallets != null) wallets!!.size else 0
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val walletHolder = holder as WalletViewHolder
        // The !! holds because this is only reached for positions below a non-zero item count.
        val wallet = wallets!![position]
        walletHolder.nameView.text = wallet.name
        walletHolder.balanceView.text = currencyFormatter.format(wallet.currentBalance)
    }

    override fun onCreateViewHolder(viewGroup: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return WalletViewHolder(LayoutInflater.from(viewGroup.context)
                .inflate(R.layout.item_payment_wallet, viewGroup, false))
    }

    inner class WalletViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val nameView: TextView = itemView.findViewById(R.id.wallet_name)
        val balanceView: TextView = itemView.findViewById(R.id.balance)
    }
}
