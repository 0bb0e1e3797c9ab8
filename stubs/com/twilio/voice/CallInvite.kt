// Stand-in for Twilio's Voice SDK (see Voice.kt): the invites that a push payload carries.
package com.twilio.voice

import android.content.Context
import android.os.Parcel
import android.os.Parcelable

/**
 * Here accept ignores its context and options, and the call it returns keeps this invite's sid.
 */
class CallInvite internal constructor(
    private val callSid: String,
    val from: String?,
    val to: String?,
    val customParameters: Map<String, String>
) : Parcelable {
    fun getCallSid() = callSid

    /** The accepted call reports ringing and connected, as an outgoing one does. */
    fun accept(context: Context, options: AcceptOptions, listener: Call.Listener): Call =
        Call.start(from, null, listener, callSid)

    /** Declining would tell Twilio's cloud, which is not here: nothing is left to do. */
    fun reject(context: Context) {}

    override fun describeContents() = 0

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(callSid)
        dest.writeString(from)
        dest.writeString(to)
        dest.writeInt(customParameters.size)
        customParameters.forEach { (key, value) -> dest.writeString(key); dest.writeString(value) }
    }

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<CallInvite> {
            override fun createFromParcel(source: Parcel) = CallInvite(
                source.readString()!!, source.readString(), source.readString(),
                (0 until source.readInt()).associate { source.readString()!! to source.readString()!! }
            )

            override fun newArray(size: Int) = arrayOfNulls<CallInvite>(size)
        }
    }
}

class CancelledCallInvite internal constructor(val callSid: String, val from: String?, val to: String?) : Parcelable {
    override fun describeContents() = 0

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(callSid)
        dest.writeString(from)
        dest.writeString(to)
    }

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<CancelledCallInvite> {
            override fun createFromParcel(source: Parcel) =
                CancelledCallInvite(source.readString()!!, source.readString(), source.readString())

            override fun newArray(size: Int) = arrayOfNulls<CancelledCallInvite>(size)
        }
    }
}
