/*
 * Lists the notification scopes, each flagged live or not; NanoBotScope and UnknownScope are the
 * ones not live.
 */
package com.welrolix.sdkcore.model

enum class NotificationScope(val isLive: Boolean) {
    NanoBotScope(isLive = false),
    BoldScope(isLive = true),
    AsyncScope(isLive = true),
    HandoverScope(isLive = true),
    UnknownScope(isLive = false);

    companion object {

        /**
         * Matches the exact, case-sensitive constant name, so both "UnknownScope" and "boldscope"
         * return fallbackScope because neither has a branch.
         */
        fun find(name:String, fallbackScope: NotificationScope): NotificationScope {
            return when(name){
                "NanoBotScope" -> NanoBotScope
                "AsyncScope" -> AsyncScope
                "HandoverScope" -> HandoverScope
                "BoldScope" -> BoldScope
                else -> fallbackScope
            }
        }
    }
}
