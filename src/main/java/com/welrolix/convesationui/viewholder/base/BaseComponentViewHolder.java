/*
 * Base for RecyclerView view holders of conversation components. It keeps an enabled flag and a
 * listener held through a WeakReference, and it gives empty defaults for binding, clearing, pause,
 * destroy and visibility so subclasses override only the hooks they need. Listener registration
 * replaces the reference, and unregistration clears it only when it still points at the given
 * listener.
 */
package com.welrolix.convesationui.viewholder.base;

import android.graphics.Rect;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import com.welrolix.convesationui.structure.ComponentListener;

import java.lang.ref.WeakReference;

public abstract class BaseComponentViewHolder extends RecyclerView.ViewHolder implements BindableViewHolder {

    protected boolean isEnable = true;
    /**
     * Starts as an empty reference, so get() returns null until registerListener is called; a weak
     * reference does not keep the listener alive.
     */
    protected WeakReference<ComponentListener> componentListener = new WeakReference<>(null);

    public BaseComponentViewHolder(View itemView) {
        super(itemView);
    }

    @Override
    public void clear() {
        //Do nothing
    }

    /**
     * Returns a new Rect on each call, filled by getDrawingRect with the item view's drawing area
     * in the view's own coordinates.
     */
    public Rect getRect() {
        Rect rect = new Rect();
        itemView.getDrawingRect(rect);
        return rect;
    }

    public boolean isEnabled() {
        return isEnable;
    }

    public void onPause() {
        /* override if needed */
    }

    public void onDestroy() {
        /* override if needed */
    }

    // throws if any of the given view ids is missing from the item view
    void validateViewHolderContent(int[] resourceIds) {
        // Stops at the first id that findViewById cannot resolve; an empty array passes without
        // checks.
        for (int resourceId : resourceIds) {
            if (itemView.findViewById(resourceId) == null) {
                throw new RuntimeException("missing view in BubbleViewHolder");
            }
        }
    }

    public void registerListener(@Nullable ComponentListener componentListener) {
        // Passing null leaves an empty reference, so later get() calls return null.
        this.componentListener = new WeakReference<>(componentListener);
    }

    public void setEnable(boolean isEnable) {
        this.isEnable = isEnable;
    }

    public void unregisterListener(@NonNull ComponentListener componentListener) {
        ComponentListener lnr;
        // Another listener registered after the given one is kept, because the reference is
        // cleared only when it still holds a listener equal to the argument.
        if ((lnr = this.componentListener.get()) != null && lnr.equals(componentListener))
            this.componentListener.clear(); // clear when pointed to given listener
    }

    @Override
    public void bind() {
        // Do nothing
    }

    public void setVisibility(int visibility) {
        // Do nothing
    }
}
