/*
 * RecyclerView adapter that keeps a list of ChatElement items and builds a holder for each from
 * the controller's UI providers. Single elements enter through addElement, which keeps a trailing
 * run of StickyElement items at the end and inserts only what canAddElement accepts. Batches enter
 * through addItems, which prepends older history in the new-to-old mode the constructor selects.
 * While setLoading(true) is active, a placeholder element sits in the list at loadingPosition and
 * is shown with the progress layout, and single adds and updates are refused until it is removed.
 * Each mutation is followed by the matching notify call, so adapter positions stay equal to list
 * indexes.
 */
package com.welrolix.convesationui.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.LayoutRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import com.welrolix.convesationui.structure.elements.ChatElement;
import com.welrolix.convesationui.structure.elements.ElementListKt;
import com.welrolix.convesationui.structure.elements.StickyElement;
import com.welrolix.convesationui.structure.feedback.FeedbackViewHolder;
import com.welrolix.convesationui.structure.providers.ChatElementsUIProvider;
import com.welrolix.convesationui.viewholder.base.BaseComponentViewHolder;
import com.welrolix.convesationui.viewholder.base.ElementViewHolder;
import com.welrolix.convesationui.viewholder.controllers.UIElementController;

import java.util.ArrayList;
import java.util.List;

import kotlin.Pair;
import kotlin.jvm.functions.Function1;

public class ChatElementsAdapter extends RecyclerView.Adapter<BaseComponentViewHolder> {


    /**
     * Supplies the UI providers used by onCreateViewHolder and is passed to each holder it
     * creates.
     */
    protected final UIElementController elementController;
    /**
     * Backing list; while loading it also holds dummyElement at loadingPosition, so its indexes
     * equal adapter positions.
     */
    protected final List<ChatElement> chatElements = new ArrayList<>();
    protected boolean newToOldDisplay = true;
    /**
     * Position just past the last history batch, as returned by addItems.
     */
    protected int lastHistoryPosition;

    /**
     * Meaningful only while loading is true; getItemViewType checks both values.
     */
    private int loadingPosition;
    private boolean loading = false;

    // placeholder element occupying the progress row while loading
    private ChatElement dummyElement = new ChatElement(0, 0L, "") {
        @Override
        public boolean isRemovable() {
            // Being removable keeps the placeholder out of getLastUnremovablePosition's search and
            // lets it through canAddElement's first check.
            return true;
        }
    };

    public ChatElementsAdapter(@NonNull UIElementController elementController) {

        this.elementController = elementController;
        // Because new-to-old is always set here, lastHistoryPosition starts at Integer.MAX_VALUE.
        this.newToOldDisplay = true;
        this.lastHistoryPosition = newToOldDisplay ? Integer.MAX_VALUE : 0;
    }

    public int getInsertionPosition() {
        // In new-to-old mode inserts go to the front; otherwise they go to the end of the list.
        return this.newToOldDisplay ? 0 : this.chatElements.size();
    }

    private int getLastUnremovablePosition(){

        // Gives -1 for an empty adapter; otherwise it is the index findIndexOfLast finds for the
        // last non-null element that is not removable, and each element holder receives it in
        // bind.
        int pos = getItemCount() == 0 ? -1 :
                    ElementListKt.findIndexOfLast(chatElements, new Function1<ChatElement, Boolean>() {
                        @Override
                        public Boolean invoke(ChatElement chatElement) {
                            return chatElement != null && !chatElement.isRemovable();
                        }
                    });

        return pos;
    }

    public ChatElement getItemAt(int position) {

        // A position at or past the end yields null rather than an exception.
        return chatElements.size() > position ? chatElements.get(position) : null;

    }

    public synchronized void setLoading(boolean isLoading){
        // Uses the default insertion position, which is 0 in new-to-old mode.
        setLoading(isLoading, getInsertionPosition());
    }

    public synchronized void setLoading(boolean isLoading, int loadingPosition){

        // Only a change of state acts: repeated true calls keep the first placeholder, and
        // repeated false calls do nothing.
        boolean lastLoadingState = loading;
        loading = isLoading;

        if (isLoading && !lastLoadingState) {
            // Remembered so the row can later be typed as TYPE_PROGRESS and removed.
            this.loadingPosition = loadingPosition;

            chatElements.add(loadingPosition, dummyElement);
            notifyItemInserted(loadingPosition);
        } else if (!isLoading && lastLoadingState){

            // A stored position that no longer lies inside the list is left alone instead of
            // throwing.
            if (this.loadingPosition >= 0 && this.loadingPosition < chatElements.size()) {
                chatElements.remove((int) this.loadingPosition);
                notifyItemRemoved(this.loadingPosition);
            }
        }

    }

    public boolean isLoading() {
        return loading;
    }


    public int addElement(ChatElement element) {

        // While loading, and for elements that canAddElement refuses, nothing is inserted and -1
        // is returned.
        if (isLoading() || !canAddElement(element)) {
            return -1;
        }

        // sticky elements stay at the end of the list
        int insertPos = chatElements.size();
        // Example: with [A, S1, S2], where the S items are sticky, countStickyElements gives 2, so
        // a normal element goes to 3 - 2 = 1, before the sticky run, while a sticky element goes
        // to 3.
        if (!(element instanceof StickyElement)) {
            insertPos -= countStickyElements();
        }
        chatElements.add(insertPos, element);

        notifyItemInserted(insertPos);
        return insertPos;
    }

    /**
     * Inserts without notifying, so callers send the range notification; returns the batch size,
     * not a position.
     */
    protected int addElements(int initIndex, List<ChatElement> chatElements) {

        
        this.chatElements.addAll(initIndex, chatElements);

        return chatElements.size();
    }

    public int addItems(List<ChatElement> items) {
        return this.newToOldDisplay ? this.addOlderItems(items) : this.addNewerItems(items);
    }

    protected int addNewerItems(List<ChatElement> items) {
        int insertPos = chatElements.size();
        addElements(insertPos, items);

        // Example: 4 existing items plus 3 new ones give lastHistoryPosition 7, the size after
        // insertion.
        lastHistoryPosition = items.size() + insertPos;

        notifyItemRangeInserted(insertPos, items.size());

        return lastHistoryPosition;
    }

    protected int addOlderItems(List<ChatElement> items) {
        addElements(0, items);
        // Prepending shifts the placeholder down: a placeholder at 0 moves to 3 after 3 older
        // items are added.
        if (loading) {
            loadingPosition += items.size();
        }

        // The new history occupies positions 0 to items.size() - 1.
        lastHistoryPosition = items.size();
        notifyItemRangeInserted(0, items.size());
        return lastHistoryPosition;
    }

    protected boolean canAddElement(ChatElement element) {

        // An empty list or a removable element is accepted without any lookup.
        if (chatElements.size() <= 0 || element.isRemovable()) {
            return true;
        }

        element.getEId();
        element.timestamp();

        // Otherwise the element is accepted only when the lookup by its id and element type
        // returns -1.
        return ElementListKt.findIndexedLastElement(chatElements, element.getEId(), element.elementType()) == -1;
    }


    protected int countStickyElements() {

        int count = 0;
        // Walks back from the end and stops at the first non-sticky element, so only the trailing
        // run is counted.
        for (int i = chatElements.size()-1; i >= 0 ; i--) {

            if (chatElements.get(i) instanceof StickyElement){
                count++;
            } else break;
        }

        return count;
    }

    public void refresh(int position){

        if (chatElements.size() > 0) {
            // Rebinds from two rows before position to the end; with 10 items, position 5
            // refreshes 3 to 9, and positions 0 and 1 start at 0.
            int start = position > 1 ? position-2 : 0;
            notifyItemRangeChanged(start, chatElements.size() - start);
        }

    }

    @Deprecated
    public void updateElement(long eid, @Nullable ChatElement chatElement){

        // Updates are ignored while the placeholder is in the list.
        if (isLoading()) return;

        int position = ElementListKt.findElement(chatElements, eid);
        if (position > -1){

            // A null element keeps the stored item and only rebinds its row.
            if (chatElement != null){
                chatElements.set(position, chatElement);
            }

            notifyItemChanged(position);
        }
    }

    public void updateElement(String eid, @Nullable ChatElement chatElement){

        // Same rules as the long-id overload: ignored while loading, and a null element only
        // rebinds the row.
        if (isLoading()) return;

        int position = ElementListKt.findElement(chatElements, eid);
        if (position > -1){

            if (chatElement != null){
                chatElements.set(position, chatElement);
            }

            notifyItemChanged(position);
        }
    }

    public void removeByPredicate(final Function1<? super ChatElement, Boolean> handler){

        // Removed positions are not tracked, so the whole data set is reported as changed.
        ElementListKt.clean((ArrayList) chatElements, handler);

        notifyDataSetChanged();
    }

    public void removeElement(int position, Integer elementType) {

        // Positions outside the adapter are ignored.
        if (getItemCount() <= position || position < 0) {
            return;
        }

        if (elementType != null) {
            // With a type given, the row is removed only when its view type matches, and at the
            // loading position that view type is TYPE_PROGRESS.
            if (getItemViewType(position) == elementType) {
                removeElement(position);
            }
            else {
                elementType.toString();
            }
        } else{
            removeElement(position);
        }

    }

    public synchronized void removeElement(int position) {

        if (position < 0 || position >= chatElements.size()) {
            return;
        }
        chatElements.remove(position);
        notifyItemRemoved(position);
    }

    @Deprecated
    @Nullable
    public ChatElement removeElement(long eid) {

        // Returns the removed element, or null when no element has that id.
        Pair<Integer, ChatElement> element = ElementListKt.findIndexedElement(chatElements, eid);

        if (element != null) {

            chatElements.remove(element.getFirst().intValue());
            notifyItemRemoved(element.getFirst());

            return element.getSecond();
        }

        return null;
    }
    
    @Nullable
    public ChatElement removeElement(String eid) {

        Pair<Integer, ChatElement> element = ElementListKt.findIndexedElement(chatElements, eid);

        if (element != null) {
            chatElements.remove(element.getFirst().intValue());
            notifyItemRemoved(element.getFirst());

            return element.getSecond();
        }

        return null;
    }

    @Deprecated
    public ChatElement getElement(final long eid) {
        Pair<Integer, ChatElement> element = ElementListKt.findIndexedElement(chatElements, eid);
        return element != null ? element.getSecond() : null;
    }
    
    public ChatElement getElement(String eid) {
        Pair<Integer, ChatElement> element = ElementListKt.findIndexedElement(chatElements, eid);
        return element != null ? element.getSecond() : null;
    }

    @Override
    public long getItemId(int position) {
        ChatElement element = chatElements.get(position);
        // The id is the hash code of the element's eId, so ids with equal hash codes share an item
        // id; a null element falls back to its position.
        return element != null ?  element.getEId().hashCode() : position;
    }

    /**
     * View type of the loading placeholder row, which onCreateViewHolder maps to the
     * waiting-progress layout.
     */
    static final int TYPE_PROGRESS = 111;

    @Override
    public int getItemViewType(int position) {
        // The placeholder is typed by its position, not by its own elementType.
        return loading && position == loadingPosition ? TYPE_PROGRESS : chatElements.get(position).elementType();
    }

    @Override
    public int getItemCount() {
        int count = chatElements.size();
        // A list holding only the placeholder reports zero items.
        return count == 1 && chatElements.get(0).equals(dummyElement) ? 0 : count;
    }

    @Override
    public void onBindViewHolder(@NonNull BaseComponentViewHolder holder, int position) {
        // Element holders also get the position and the last unremovable position; any other
        // holder binds with no data.
        if (holder instanceof ElementViewHolder) {
            ((ElementViewHolder) holder).bind(chatElements.get(position), position, getLastUnremovablePosition());
        } else{
            holder.bind();
        }
    }

    protected View inflate(@LayoutRes int layoutRes, ViewGroup parent){
        // attachToRoot is false because RecyclerView attaches item views itself.
        return LayoutInflater.from(parent.getContext()).inflate(layoutRes, parent, false);
    }

    @Override
    public BaseComponentViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View childView;
        ChatElementsUIProvider elementUIProvider = elementController.getElementUIProvider();

        // Each view type selects a provider; types 4 and 8 share the system layout, and any type
        // not listed returns null.
        switch (viewType) {

            case 1:
                return elementUIProvider.getOutgoingUIProvider().internal_getOutgoingViewHolder(parent.getContext(), elementController);
            case 2:
                return elementUIProvider.getIncomingUIProvider().internal_getIncomingViewHolder(parent.getContext(), elementController);
            case 3:
                return elementUIProvider.getIncomingUIProvider().internal_getIncomingCarouselViewHolder(parent.getContext(), elementController);
            case 4:
            case 8:
                childView = inflate(elementUIProvider.getSystemUIProvider().getOverrideFactory().info().getLayoutRes(), parent);
                return elementUIProvider.getSystemUIProvider().internal_getSystemViewHolder(childView, elementController);
            case 5:
                // The feedback view comes from the feedback factory, built for the controller's
                // configured feedback type.
                return new FeedbackViewHolder(elementUIProvider.getIncomingUIProvider().getFeedbackUIProvider().getOverrideFactory().create(parent.getContext(), elementController.getFeedbackConfiguration().getType()),
                        elementController);
            case 6:
                return elementUIProvider.getIncomingUIProvider().getQuickOptionsUIProvider().internal_getQuickOptionsViewHolder(parent.getContext(), elementController);
            case 9:
                return elementUIProvider.getUploadUIProvider().internal_getOutgoingViewHolder(parent.getContext(), elementController);
            case TYPE_PROGRESS:
                childView = inflate(elementUIProvider.getOverrideFactory().waitingProgressInfo().getLayoutRes(), parent);
                return elementUIProvider.internal_getProgressViewHolder(childView);
            default:
                break;
        }
        return null;
    }

    @Override
    public void onViewDetachedFromWindow(@NonNull BaseComponentViewHolder holder) {
        // Stops any running item animation when a row leaves the window.
        holder.itemView.clearAnimation();
    }

    @Override
    public void onViewRecycled(@NonNull BaseComponentViewHolder holder) {
        // Clearing the animation and the holder state lets the recycled holder be reused for
        // another element.
        holder.itemView.clearAnimation();
        holder.clear();
    }
}
