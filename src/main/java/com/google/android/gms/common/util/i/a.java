/*
 * Runs each submitted task on the thread of the given Looper by posting it to a Handler created
 * for that looper.
 */
package com.google.android.gms.common.util.i;

import android.os.Handler;
import android.os.Looper;

import j.d.a.d.d.f.e;

import java.util.concurrent.Executor;

public class a implements Executor {

    private final Handler y1;

    public a(Looper looper) {
        this.y1 = new e(looper);
    }

    @Override
    public final void execute(Runnable command) {
        y1.post(command);
    }
}
