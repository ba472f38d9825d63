/*
 * Carries OS type, OS version, app id and build number as immutable private values, which Gson
 * writes under the same camel-case keys.
 */
package app.account.request

import com.google.gson.annotations.SerializedName

class DeviceInfo (@SerializedName("osType") private val osType: String,
                                           @SerializedName("osVersion") private val osVersion: String,
                                           @SerializedName("appId") private val appId: String,
                                           @SerializedName("buildNumber") private val buildNumber: String)
