package com.welrolix.convesationui.structure

import com.welrolix.nanoengine.AccountCredentials
import com.welrolix.nanoengine.channel.request.setProviderConfig

class ProviderConfigSource(providerConfig :String? = "") : AccountCredentials("") {

    init {
        // A null config is stored as an empty string.
        setProviderConfig(this.info(), providerConfig.orEmpty())
    }
}
