package com.welrolix.convesationui.adapter;

import android.view.ViewGroup;

import androidx.annotation.LayoutRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.welrolix.convesationui.structure.elements.ChatElement;
import com.welrolix.convesationui.structure.elements.NonRemovableElement;
import com.welrolix.convesationui.structure.elements.StickyElement;
import com.welrolix.convesationui.viewholder.base.BaseComponentViewHolder;
import com.welrolix.convesationui.viewholder.controllers.UIElementController;
import com.welrolix.sdkcore.utils.UtilityMethodsKt;

import java.util.ArrayList;
import java.util.List;

import ui.viewholder.HeaderViewHolder;

/**
 * The chat list with a date header (a type 0 element, shown through the datestamp layout) before
 * the first kept message of each day. Removable elements (waiting messages, options) get no header
 * of their own, as they may go again.
 */
public class DatestampChatAdapter extends ChatElementsAdapter {

    private static final int TYPE_DATESTAMP = 0;

    @LayoutRes
    private int datestampHeaderLayout;

    public DatestampChatAdapter(@NonNull UIElementController elementController) {
        super(elementController);
    }

    public DatestampChatAdapter setDatestampHeaderLayout(@LayoutRes int layoutRes) {
        this.datestampHeaderLayout = layoutRes;
        return this;
    }

    @Override
    public int addElement(ChatElement element) {

        if (!isLoading() && canAddElement(element) && needsHeader(element)) {
            // the header lands where the element would, so the element follows it
            ChatElement last = lastDatedElement(chatElements.size() - countStickyElements());
            if (last == null || !sameDay(last, element)) {
                super.addElement(new NonRemovableElement(element.timestamp(), ""));
            }
        }
        return super.addElement(element);
    }

    @Override
    public int addItems(List<ChatElement> items) {

        List<ChatElement> headers = new ArrayList<>();
        ChatElement last = newToOldDisplay ? null : lastDatedElement(chatElements.size());

        for (ChatElement item : items) {
            if (needsHeader(item)) {
                if (last == null || !sameDay(last, item)) {
                    headers.add(new NonRemovableElement(item.timestamp(), ""));
                }
                last = item;
            }
        }

        // Older items go on top: a header the list already starts with for the same day as the
        // newest of them is dropped, so the day keeps one header.
        if (newToOldDisplay && last != null && !chatElements.isEmpty()
                && chatElements.get(0).elementType() == TYPE_DATESTAMP && sameDay(chatElements.get(0), last)) {
            removeElement(0);
        }

        return super.addItems(headers.isEmpty() ? items : merge(items, headers));
    }

    @Override
    public BaseComponentViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        if (viewType == TYPE_DATESTAMP) {
            return new HeaderViewHolder(inflate(datestampHeaderLayout, parent), elementController);
        }
        return super.onCreateViewHolder(parent, viewType);
    }

    /**
     * The items with each header put before the item it was made for.
     */
    private List<ChatElement> merge(List<ChatElement> items, List<ChatElement> headers) {
        List<ChatElement> merged = new ArrayList<>();
        int next = 0;
        for (ChatElement item : items) {
            if (next < headers.size() && needsHeader(item) && headers.get(next).timestamp() == item.timestamp()) {
                merged.add(headers.get(next++));
            }
            merged.add(item);
        }
        return merged;
    }

    private boolean needsHeader(ChatElement element) {
        return element.elementType() != TYPE_DATESTAMP && !element.isRemovable() && !(element instanceof StickyElement);
    }

    @Nullable
    private ChatElement lastDatedElement(int before) {
        for (int i = Math.min(before, chatElements.size()) - 1; i >= 0; i--) {
            ChatElement element = chatElements.get(i);
            if (element.elementType() == TYPE_DATESTAMP || needsHeader(element)) return element;
        }
        return null;
    }

    private static boolean sameDay(ChatElement first, ChatElement second) {
        return UtilityMethodsKt.getDaysBetween(first.timestamp(), second.timestamp()) == 0L;
    }
}
