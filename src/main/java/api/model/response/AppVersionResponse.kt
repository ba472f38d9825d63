/*
 * Gson fills these fields from an app version JSON body by their key names. Only updatePriority
 * can be read outside this class. The rest are private and are kept only as parsed data.
 */
package api.model.response

import com.google.gson.annotations.SerializedName

class AppVersionResponse : BaseResponse() {
    @SerializedName("AppName") private val appName: String? = null
    @SerializedName("AppId") private val appId: String? = null
    @SerializedName("OsType") private val osType: String? = null
    @SerializedName("BuildVersion") private val buildVersion: String? = null
    @SerializedName("MinSupportedOS") private val minSupportedOs: String? = null
    @SerializedName("BuildNumber") private val buildNumber: Int = 0
    /**
     * Reads 0 when "UpdatePriority" is absent, because Gson builds this class through its
     * no-argument constructor, so the field initializers run.
     */
    @SerializedName("UpdatePriority") val updatePriority: Int = 0
    @SerializedName("UpdateVersions") private val updateVersions: Int = 0
    @SerializedName("ReleaseDate") private val releaseDate: String? = null
    @SerializedName("UpdateRequestFrequency") private val updateRequestFrequency: Int? = null
    @SerializedName("UpdateLink") private val updateLink: String? = null
    @SerializedName("UpdateMessage") private val updateMessage: String? = null
}
