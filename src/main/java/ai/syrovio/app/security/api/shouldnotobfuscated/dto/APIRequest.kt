/*
 * Carries the five string fields of an API request, named in JSON by the Gson annotations and
 * passed between Android components as a Parcelable. The parcel constructor reads the strings in
 * the same order that writeToParcel writes them, so the two lists must change together.
 */
package ai.syrovio.app.security.api.shouldnotobfuscated.dto

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

data class APIRequest (
    @SerializedName("key")
    var key: String? = "",
    @SerializedName("channelId")
    var channelId: String? = "",
    @SerializedName("encryptedRequest")
    var encryptedRequest: String? = "",
    @SerializedName("sessionId")
    var sessionId: String? = "",
    @SerializedName("flag")
    var flag: String? = ""
) : Parcelable {

   /**
    * Android finds a Parcelable's creator by the name CREATOR, so the companion object keeps that
    * name.
    */
   companion object CREATOR : Parcelable.Creator<APIRequest> {
        override fun createFromParcel(parcel: Parcel): APIRequest {
            return APIRequest(parcel)
        }

        override fun newArray(size: Int): Array<APIRequest?> {
            return arrayOfNulls(size)
        }
    }

    /**
     * A null written by writeString reads back as null, not as the empty-string default.
     */
    constructor(parcel: Parcel) : this(
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
    )

    override fun describeContents(): Int = 0
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(key)
        parcel.writeString(channelId)
        parcel.writeString(encryptedRequest)
        parcel.writeString(sessionId)
        parcel.writeString(flag)
    }
    override fun toString(): String {
        return "APIRequest(key=$key, channelId=$channelId, encryptedRequest=$encryptedRequest, sessionId=$sessionId, flag=$flag)"
    }
}
