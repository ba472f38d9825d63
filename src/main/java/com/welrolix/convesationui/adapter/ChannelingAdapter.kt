package com.welrolix.convesationui.adapter

import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.welrolix.convesationui.structure.providers.QuickOptionUIProvider
import com.welrolix.nanoengine.channel.Channel
import com.welrolix.sdkcore.utils.findOptionalIncSelf

/**
 * The channels offered under an article, one button each from the quick options layout of the
 * provider, with the channel type's default image. A tap tells the listener.
 */
class ChannelingAdapter(private val channels: List<Channel>,
                        private val uiProvider: QuickOptionUIProvider,
                        private val listener: ChannelListener) : RecyclerView.Adapter<ChannelingAdapter.ChannelHolder>() {

    override fun getItemCount(): Int = channels.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ChannelHolder =
        ChannelHolder(uiProvider.overrideFactory.create(parent.context, parent),
            uiProvider.overrideFactory.info().innerActiveViewId)

    override fun onBindViewHolder(holder: ChannelHolder, position: Int) {
        val channel = channels[position]

        // The first channel keeps the start margin, the others the gap between them.
        (holder.itemView.layoutParams as? ViewGroup.MarginLayoutParams)?.marginStart =
            if (position == 0) uiProvider.startMargin else uiProvider.optionsMargin

        holder.text?.apply {
            text = channel.text
            setCompoundDrawablesRelativeWithIntrinsicBounds(
                uiProvider.overrideFactory.generateDefaultChannelImage(context, channel.channelType), null, null, null)
        }

        holder.itemView.setOnClickListener {
            channels.getOrNull(holder.adapterPosition)?.let { listener.onChannelSelected(it) }
        }
    }

    class ChannelHolder(itemView: View, textId: Int) : RecyclerView.ViewHolder(itemView) {
        val text: TextView? = (if (textId == -1) itemView else itemView.findOptionalIncSelf<View>(textId)) as? TextView
    }
}
