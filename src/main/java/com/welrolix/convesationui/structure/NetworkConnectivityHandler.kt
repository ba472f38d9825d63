package com.welrolix.convesationui.structure

import android.content.Context
import com.welrolix.sdkcore.utils.network.ConnectivityReceiver
import com.welrolix.sdkcore.utils.network.hasNetworkConnection
import com.welrolix.sdkcore.utils.weakRef
import java.lang.ref.WeakReference

/**
 * A helper class for controller instances to handle network connectivity.
 */
class NetworkConnectivityHandler(controller : ConnectivityController? = null) : ConnectivityReceiver.ConnectivityListener {

    private val connectivityReceiver:ConnectivityReceiver = ConnectivityReceiver()

    /**
     * Held weakly so this handler does not keep the controller, or its context, alive.
     */
    private var controller: WeakReference<ConnectivityController>? = null

    private var registeredContext: WeakReference<Context>? = null

    var isConnected: Boolean = false
        private set

    init {
        // Stores the reference and registers the receiver through setController.
        setController(controller)
    }

    /**
     * Clears the object for to collect memory.
     */
    fun clear() {
        // Unregistering needs the context used for registering, which is kept weakly on its own,
        // as the controller may be gone.
        registeredContext?.get()?.let { connectivityReceiver.unregister(it) }
        registeredContext = null

        // After this, connectionChanged only updates isConnected.
        this.controller?.clear()
    }

    /**
     * Updates controller with the actual network connectivity changes.
     */
    override fun connectionChanged(isConnected: Boolean) {
        this.isConnected = isConnected
        this.controller?.get()?.connectionChanged(isConnected)
    }

    /**
     * Setter for network connectivity controller object [ConnectivityController] instances.
     *
     * @param controller the connectivity controller.
     */
    fun setController(controller: ConnectivityController?) {
        this.controller = controller?.let {
            connectivityReceiver.register(it.context, this)
            registeredContext = it.context?.let { ctx -> WeakReference(ctx) }
            // Seeds isConnected with the current state so it holds a value before the first
            // callback.
            isConnected = hasNetworkConnection(it.context)

            weakRef(it)
        }
    }

    /**
     * A network connectivity controller.
     */
    interface ConnectivityController: ConnectivityReceiver.ConnectivityListener {
        val context: Context?
    }
}
