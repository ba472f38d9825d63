/*
 * Shows a statement's quick options as a horizontal row of views made by the provider's override
 * factory. The adapter keeps its own list of options, which the constructor and setItems fill.
 * Binding sets the margin, the text and the channel image for each option. A click reads the row's
 * current adapter position, sends a "quick_option_selection" StatementAction for that option to
 * the controller, and then calls each selection listener with the option and its position.
 */
package com.welrolix.convesationui.adapter;

import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import com.welrolix.convesationui.structure.providers.QuickOptionUIProvider;
import com.welrolix.convesationui.viewholder.controllers.UIElementController;
import com.welrolix.convesationui.views.OptionActionListener;
import com.welrolix.nanoengine.channel.Channel;
import com.welrolix.nanoengine.model.conversation.statement.StatementOption;
import com.welrolix.sdkcore.model.SearchResult;
import com.welrolix.sdkcore.utils.UtilityMethodsKt;

import java.util.ArrayList;
import java.util.List;

import app.chat.action.StatementAction;

/**
 * The quick options under an incoming statement, one view each from the quick options layout of
 * the provider. A tap reports "quick_option_selection" on the statement through the element
 * controller, then tells the selection listeners.
 */
public class OptionsAdapter extends RecyclerView.Adapter<OptionsAdapter.OptionHolder> {

    /**
     * The adapter's own list: callers change it only through setItems, never through the list they
     * passed in.
     */
    private final List<StatementOption> options = new ArrayList<>();
    private final SearchResult statement;
    private final QuickOptionUIProvider uiProvider;
    private final UIElementController controller;
    private final List<OptionActionListener> listeners = new ArrayList<>();

    public OptionsAdapter(@Nullable List<? extends StatementOption> options, @NonNull SearchResult statement,
                          @NonNull QuickOptionUIProvider uiProvider, @NonNull UIElementController controller) {
        this.statement = statement;
        this.uiProvider = uiProvider;
        this.controller = controller;
        if (options != null) this.options.addAll(options);
    }

    /**
     * A null list empties the row.
     */
    public void setItems(@Nullable List<? extends StatementOption> items) {
        options.clear();
        if (items != null) {
            for (StatementOption option : items) {
                // Null entries are skipped, so positions count only real options.
                if (option != null) options.add(option);
            }
        }
        notifyDataSetChanged();
    }

    /**
     * A listener already added is not added twice.
     */
    public void addOptionSelectedListener(@NonNull OptionActionListener listener) {
        // contains compares with equals, so a listener equal to one already added is not
        // registered twice and is called once per click.
        if (!listeners.contains(listener)) listeners.add(listener);
    }

    @Override
    public int getItemCount() {
        return options.size();
    }

    @NonNull
    @Override
    public OptionHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = uiProvider.getOverrideFactory().create(parent.getContext(), parent);
        // The inner active view id picks the text view inside each created view; -1 means the
        // created view is itself the text.
        return new OptionHolder(view, uiProvider.getOverrideFactory().info().getInnerActiveViewId());
    }

    @Override
    public void onBindViewHolder(@NonNull OptionHolder holder, int position) {
        StatementOption option = options.get(position);

        // The first option keeps the start margin, the others the gap between options.
        ViewGroup.LayoutParams params = holder.itemView.getLayoutParams();
        // Example: with startMargin 16 and optionsMargin 8, position 0 gets 16 and positions 1 and
        // 2 get 8 each. Views whose params carry no margins keep their layout unchanged.
        if (params instanceof ViewGroup.MarginLayoutParams) {
            ((ViewGroup.MarginLayoutParams) params).setMarginStart(position == 0 ? uiProvider.getStartMargin() : uiProvider.getOptionsMargin());
        }

        if (holder.text != null) {
            holder.text.setText(option.getText());
            Channel channel = option.getNRchannel();
            // The drawable is set even when it is null, so a recycled holder does not keep the
            // previous option's channel image.
            Drawable channelImage = channel == null ? null
                    : uiProvider.getOverrideFactory().generateDefaultChannelImage(holder.itemView.getContext(), channel.getChannelType());
            holder.text.setCompoundDrawablesRelativeWithIntrinsicBounds(channelImage, null, null, null);
        }

        holder.itemView.setOnClickListener(view -> {
            // The position is read at click time rather than captured at bind time, because the
            // row may have moved since it was bound.
            int adapterPosition = holder.getAdapterPosition();
            // NO_POSITION covers a holder that is being removed; an index past the end covers a
            // list that shrank through setItems before the row was rebound.
            if (adapterPosition == RecyclerView.NO_POSITION || adapterPosition >= options.size()) return;

            StatementOption selected = options.get(adapterPosition);
            // The controller hears the selection before any listener does.
            controller.handleEvent("user_action", new StatementAction(statement, "quick_option_selection", selected, null));
            // Iterating over a copy lets a listener add listeners during onSelected without a
            // ConcurrentModificationException; listeners added this way are first called on the
            // next click.
            for (OptionActionListener listener : new ArrayList<>(listeners)) {
                listener.onSelected(selected, adapterPosition);
            }
        });
    }

    static class OptionHolder extends RecyclerView.ViewHolder {

        @Nullable
        final TextView text;

        OptionHolder(@NonNull View itemView, int textId) {
            super(itemView);
            View textView = textId == -1 ? itemView : UtilityMethodsKt.findOptionalIncSelf(itemView, textId);
            // A view that is not a TextView leaves text null, and binding then sets only the
            // margin and the click listener.
            this.text = textView instanceof TextView ? (TextView) textView : null;
        }
    }
}
