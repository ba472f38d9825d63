/*
 * Shared single instance whose invoke casts its argument to ChatComponent and calls pause,
 * returning null; other argument types throw ClassCastException.
 */
package com.welrolix.convesationui.fragments;

import com.welrolix.convesationui.structure.components.ChatComponent;

import kotlin.jvm.functions.Function1;

public final class PauseComponentAction implements Function1 {
    public static final PauseComponentAction instance = new PauseComponentAction();

    private PauseComponentAction() {
    }

    @Override
    public final Object invoke(Object component) {


        ((ChatComponent)component).pause();
        return null;
    }
}
