/*
 * Creates queue-position adapters: create asks overrideFactory for an adapter and passes it
 * through configure, whose base step is a QueueCmpConfig built from the constructor context. The
 * default factory returns a new QueuePositionView on each call.
 */
package com.welrolix.convesationui.structure.providers

import android.content.Context
import com.welrolix.convesationui.views.CancelOptions
import com.welrolix.convesationui.views.QueueCmpAdapter
import com.welrolix.convesationui.views.QueuePositionView

class QueueCmpUIProvider(context: Context) : ElementUIProvider<QueueCmpUIProvider.QueueFactory, QueueCmpAdapter, Unit>() {

    val queueUIConfig = CancelOptions()

    override var overrideFactory: QueueFactory = QueueFactory.DefaultQueueFactory()

    init {
        baseConfig = QueueCmpConfig(context)
    }

    fun create(context: Context): QueueCmpAdapter = configure.invoke(overrideFactory.create(context))

    interface QueueFactory {
        fun create(context: Context): QueueCmpAdapter

        // This class is open, so it can be subclassed and create overridden.
        open class DefaultQueueFactory : QueueFactory {

            override fun create(context: Context): QueueCmpAdapter = QueuePositionView(context)
        }
    }
}
