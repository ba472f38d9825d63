/*
 * Runs functions on a shared scheduled thread pool through coroutines, after an optional delay
 * and, if asked, on the main dispatcher. Both companion entry points forward to the single
 * ExecHelper, whose executor property returns that same pool.
 */
package com.welrolix.nanoengine

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.asCoroutineDispatcher
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import java.util.concurrent.Executors
import java.util.concurrent.ScheduledExecutorService

/**
 * Java Thread (Executor) API utility class.
 * Executes tasks on a shared scheduled thread pool, optionally switching to the UI thread.
 */
internal class TasksExecutor {

    companion object {
        /**
         * The pool size is twice the processor count, for example 8 threads on 4 cores.
         */
        private val executor = Executors.newScheduledThreadPool(Runtime.getRuntime().availableProcessors().times(2))

        @JvmStatic
        fun execute(fn: () -> Unit, delayMl:Long = 0, runOnUI:Boolean) = Exec.execute(fn,delayMl,runOnUI)
        @JvmStatic
        fun executeRunnable(runnable: Runnable, timeout:Long = 0, runOnUI:Boolean) = Exec.executeRunnable(runnable, timeout, runOnUI)

        @JvmField
        val Exec = ExecHelper()
    }

    class ExecHelper {

        internal val executor: ScheduledExecutorService
            get() = TasksExecutor.executor

        /**
         * Launches on GlobalScope, so the returned Job is not tied to any caller's lifecycle. With
         * runOnUI false, fn stays on the pool.
         */
        fun execute(fn: () -> Unit, delayMl:Long = 0, runOnUI:Boolean) = GlobalScope.launch(executor.asCoroutineDispatcher()) {
            Thread.currentThread().name
            delay(delayMl)
            withContext(if (runOnUI) Dispatchers.Main else coroutineContext) {
                Thread.currentThread().name
                fn.invoke()
            }
        }

        /**
         * The timeout argument is used as the start delay.
         */
        fun executeRunnable(runnable: Runnable, timeout:Long = 0, runOnUI:Boolean) =
            execute({ runnable.run()},timeout, runOnUI)
    }
}
