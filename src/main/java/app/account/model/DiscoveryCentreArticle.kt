/*
 * Holds one article record deserialized by Gson. Every field is mutable and has a default, so a
 * missing JSON key leaves 0, null or false. equals compares all eleven fields, and hashCode folds
 * the same eleven in the same order, so equal articles get the same hash.
 */
package app.account.model

import com.google.gson.annotations.SerializedName

class DiscoveryCentreArticle {

    @SerializedName("id")
    var id: Int = 0

    @SerializedName("title")
    var title: String? = null

    @SerializedName("subtitle")
    var subtitle: String? = null

    @SerializedName("description")
    var description: String? = null

    /**
     * releaseDate and releaseVersionAndroid are kept as raw strings, and nothing here parses them.
     */
    @SerializedName("releaseDate")
    var releaseDate: String? = null

    @SerializedName("releaseVersionAndroid")
    var releaseVersionAndroid: String? = null

    @SerializedName("iconUrl")
    var iconUrl: String? = null

    @SerializedName("articleBody")
    var articleBody: String? = null

    @SerializedName("channel")
    var channel: Int = 0

    @SerializedName("country")
    var country: String? = null

    @SerializedName("isReleased")
    var isReleased: Boolean = false

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is DiscoveryCentreArticle) return false
        return id == other.id &&
                title == other.title &&
                subtitle == other.subtitle &&
                description == other.description &&
                releaseDate == other.releaseDate &&
                releaseVersionAndroid == other.releaseVersionAndroid &&
                iconUrl == other.iconUrl &&
                articleBody == other.articleBody &&
                channel == other.channel &&
                country == other.country &&
                isReleased == other.isReleased
    }

    override fun hashCode(): Int {
        // Starts from id and multiplies by 31 before each field is added; a null string adds 0 and
        // isReleased adds 1 or 0. With only id=3 and channel=2 set, the hash is 3·31^10 + 2·31^2,
        // with Int overflow wrapping.
        var result = id
        result = 31 * result + (title?.hashCode() ?: 0)
        result = 31 * result + (subtitle?.hashCode() ?: 0)
        result = 31 * result + (description?.hashCode() ?: 0)
        result = 31 * result + (releaseDate?.hashCode() ?: 0)
        result = 31 * result + (releaseVersionAndroid?.hashCode() ?: 0)
        result = 31 * result + (iconUrl?.hashCode() ?: 0)
        result = 31 * result + (articleBody?.hashCode() ?: 0)
        result = 31 * result + channel
        result = 31 * result + (country?.hashCode() ?: 0)
        result = 31 * result + (if (isReleased) 1 else 0)
        return result
    }

    override fun toString(): String {
        // The output labels releaseVersionAndroid as releaseVersion.
        return "DiscoveryCentreArticle(id=$id, title=$title, subtitle=$subtitle, " +
                "description=$description, releaseDate=$releaseDate, " +
                "releaseVersion=$releaseVersionAndroid, iconUrl=$iconUrl," +
                " articleBody=$articleBody, channel=$channel, country=$country, isReleased=$isReleased)"
    }
}
