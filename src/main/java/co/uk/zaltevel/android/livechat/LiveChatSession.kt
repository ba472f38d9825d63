/*
 * Holds one live chat's state: its element map, its controller and its form provider. It is
 * `Parcelable`, but the parcel carries only a single int, which is read and thrown away. A session
 * rebuilt from a parcel therefore has an empty map, no form provider and no controller until
 * `configure` is called again.
 */
package co.uk.zaltevel.android.livechat

import android.os.Parcel
import android.os.Parcelable
import com.welrolix.convesationui.structure.controller.ChatController
import com.welrolix.convesationui.structure.elements.StorableChatElement
import java.util.concurrent.ConcurrentHashMap

class LiveChatSession() : Parcelable {
    val elements = ConcurrentHashMap<Long, StorableChatElement>()
    /**
     * A `lateinit` property: reading it before `configure` throws, and that includes the safe call
     * in `LiveChatSessionLocator.hasOpenChats`.
     */
    lateinit var chatController: ChatController
    var formProvider: ChatFormProvider? = null

    fun configure(chatController: ChatController, formProvider: ChatFormProvider) {
        this.chatController = chatController
        this.formProvider = formProvider
    }

    constructor(parcel: Parcel) : this() {
        parcel.readInt()
    }

    override fun writeToParcel(out: Parcel, flags: Int) {
        // Only a constant is written; the elements, controller and form provider are not written
        // to the parcel.
        out.writeInt(1)
    }

    override fun describeContents(): Int = 0

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<LiveChatSession> {
            override fun createFromParcel(parcel: Parcel): LiveChatSession {
                return LiveChatSession(parcel)
            }

            override fun newArray(size: Int): Array<LiveChatSession?> {
                return arrayOfNulls(size)
            }
        }
    }
}
