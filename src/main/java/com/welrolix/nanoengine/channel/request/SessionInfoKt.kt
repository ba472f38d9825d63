/*
 * Typed extension properties over SessionInfo's configurations map. Each reads its own key,
 * falling back to an empty string, 0 or false when the lookup yields null, and writes it back
 * through addConfigurations. Setting welcomeMessage to null removes its key instead.
 */
@file:JvmName("SessionInfoKt")

package com.welrolix.nanoengine.channel.request

// region Configurations Data
var SessionInfo.applicationId: String
    get() = getConfiguration("applicationId") ?: ""
    set(value) {
        addConfigurations("applicationId" to value)
    }

var SessionInfo.chatId: Long
    get() = getConfiguration("chatId") ?: 0
    set(value) {
        addConfigurations("chatId" to value)
    }

var SessionInfo.providerConfig: String
    get() = getConfiguration("providerConfig") ?: ""
    set(value) {
        addConfigurations("providerConfig" to value)
    }

var SessionInfo.skipPrechat: Boolean
    get() = getConfiguration("skipPrechat") ?: false
    set(value) {
        addConfigurations("skipPrechat" to value)
    }

var SessionInfo.welcomeMessage: String?
    get() = getConfiguration("welcomeMessage")
    set(value) {
        if (value != null) addConfigurations("welcomeMessage" to value) else removeConfiguration("welcomeMessage")
    }

var SessionInfo.isTextOnly: Boolean
    get() = getConfiguration("isTextOnly") ?: false
    set(value) {
        addConfigurations("isTextOnly" to value)
    }


/**
 * Stored as the decimal text of id. An empty id reads as 0, while non-numeric text makes toLong
 * throw NumberFormatException.
 */
var SessionInfo.visitorId : Long
    get() {
        if (id.isEmpty()) return 0
        return id.toLong()
    }
    set(value) {
        this.id = value.toString()
    }
// endregion
