/*
 * Creates a ConfigurationSource for an account; the return type allows null.
 */
package com.welrolix.nanoengine.model.configuration

import com.welrolix.nanoengine.AccountInfo

interface ConfigurationSourceFactory {

    fun create(account: AccountInfo): ConfigurationSource?
}
