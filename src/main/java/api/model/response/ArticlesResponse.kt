/*
 * Parses the lowercase "articles" key into a list of DiscoveryCentreArticle, which is null when
 * the key is absent.
 */
package api.model.response

import app.account.model.DiscoveryCentreArticle
import com.google.gson.annotations.SerializedName

class ArticlesResponse : BaseResponse() {
    @SerializedName("articles") val articles: ArrayList<DiscoveryCentreArticle>? = null

}
