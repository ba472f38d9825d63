package com.welrolix.convesationui.viewholder.base;

/**
 * A chat list holder that can be bound to its content and cleared when recycled.
 */
public interface BindableViewHolder {

    void bind();

    void clear();
}
