/*
 * Shared single instance whose invoke casts its argument to ChatComponent and calls clear,
 * returning null; other argument types throw ClassCastException.
 */
package com.welrolix.convesationui.fragments;

import com.welrolix.convesationui.structure.components.ChatComponent;

import kotlin.jvm.functions.Function1;

public final class ClearComponentAction implements Function1 {
    public static final ClearComponentAction instance = new ClearComponentAction();

    private ClearComponentAction() {
    }

    @Override
    public final Object invoke(Object component) {

        ((ChatComponent)component).clear();
        return null;
    }
}
