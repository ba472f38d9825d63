/*
 * One entry in a multi-answer list: a title and subtitle, an optional image and link, a default
 * flag and options.
 */
package com.welrolix.nanoengine.channel.request

import com.google.gson.annotations.SerializedName
import com.welrolix.nanoengine.model.conversation.statement.StatementOption

data class MultiAnswerItem @JvmOverloads constructor(val title: String, val subtitle: String, val imageUrl: String? = null, val imageTargetLink: String? = null, val isDefault: Boolean = false,
                            @SerializedName(value = "options", alternate = ["persistentOptions"])
                            var persistentOptions : List<StatementOption>? = null)
