/*
 * Account credentials built with an empty argument that store the given provider configuration in
 * their info, with null stored as empty.
 */
package com.welrolix.convesationui.structure

import com.welrolix.nanoengine.AccountCredentials
import com.welrolix.nanoengine.channel.request.providerConfig

class ProviderConfigSource(providerConfig :String? = "") : AccountCredentials("") {

    init {
        this.info().providerConfig = providerConfig.orEmpty()
    }
}
