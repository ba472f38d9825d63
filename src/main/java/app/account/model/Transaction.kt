/*
 * Holds a transaction record read by Gson and makes it Parcelable through a separate
 * TransactionCreator. The nullable Provider and Int fields are written as a 1/0 presence flag,
 * followed by the value only when it is present, while the nullable strings are written directly.
 * createFromParcel must read the fields in the same order that writeToParcel writes them.
 */
package app.account.model

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName
import ctt.uk.co.api.zaltevel.rest.models.data.enums.Provider

class Transaction(
    @SerializedName("Provider") var provider: Provider? = null,
    @SerializedName("IsRetrospective") var isRetrospective: Int? = null,
    @SerializedName("UTCStart") var utcStart: String? = null,
    @SerializedName("UTCEnd") var utcEnd: String? = null,
    @SerializedName("Cost") var cost: Int? = null,
    @SerializedName("MatchRef") var matchRef: String? = null,
    @SerializedName("ProdRef") var prodRef: String? = null
) : Parcelable {

    override fun describeContents() = 0

    override fun writeToParcel(dest: Parcel, flags: Int) {
        // Provider is written as its constant name and restored through Provider.valueOf.
        provider?.let {
            dest.writeInt(1)
            dest.writeString(it.name)
        } ?: run {
            dest.writeInt(0)
        }

        isRetrospective?.let {
            dest.writeInt(1)
            dest.writeInt(it)
        } ?: run {
            dest.writeInt(0)
        }

        dest.writeString(utcStart)
        dest.writeString(utcEnd)

        // For cost = 250 this writes 1 and then 250; for null it writes only 0, and the reader
        // then skips reading a value.
        cost?.let {
            dest.writeInt(1)
            dest.writeInt(it)
        } ?: run {
            dest.writeInt(0)
        }


        dest.writeString(matchRef)
        dest.writeString(prodRef)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<Transaction> = TransactionCreator()
    }

    internal class TransactionCreator : Parcelable.Creator<Transaction> {

        override fun newArray(size: Int): Array<Transaction?> = arrayOfNulls(size)

        override fun createFromParcel(source: Parcel): Transaction {

            val provider = if (source.readInt() != 0)
                Provider.valueOf(source.readString()!!) else null

            val isRetro= if (source.readInt() != 0) source.readInt()
            else null

            return Transaction(
                provider,
                isRetro,
                source.readString(),
                source.readString(),
                if (source.readInt() != 0) source.readInt() else null,
                source.readString(),
                source.readString()
            )

        }
    }
}
