package com.welrolix.convesationui.structure.providers

abstract class ElementUIProvider<Factory, Adapter, DataElement>(){

    protected var baseConfig: (Adapter) -> Adapter = { it }
    /**
     * Starting equal to baseConfig marks that no extra configuration was set, so the getter runs
     * only the base one.
     */
    private var configureImpl: (Adapter) -> Adapter = baseConfig

    /**
     * Action which will be used by the [ElementUIProvider] in order to deliver customization factory.
     */
    abstract var overrideFactory: Factory

    /**
     * Entry point for changing UI default configuration.
     * The base configuration is always applied first; a different configuration set here is applied after it.
     */
    open var configure: (Adapter) -> Adapter
        get() = { adapter ->
            baseConfig.invoke(adapter)
            if (baseConfig != configureImpl) {
                // Both results are ignored and the original adapter is returned, so configurations
                // must change the adapter in place.
                configureImpl.invoke(adapter)
            }
            adapter
        }
        set(config) { configureImpl = config }


    open var customize: ((Adapter, DataElement) -> Adapter)? = null

    internal fun revertChanges(adapter: Adapter) {
        // Reapplies configure only when a customize function is set, so per-element changes are
        // overwritten by the configured defaults.
        customize?.let { configure(adapter) }
    }
}
