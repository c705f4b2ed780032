/*
 * Tags a playback state with the reason it was sent; each constant is parcelled as its name.
 */
package fi.selbenix.booklibraryui.audiobooks

import android.os.Parcel
import android.os.Parcelable

/**
 * Why a playback state was emitted. It travels in the playback state's extras under
 * "statecontext".
 */
enum class AudiobookPlayerStateContext : Parcelable {
    BOOK_WILL_COMPLETE,
    BOOK_DID_COMPLETE,
    TRACK_WILL_CHANGE,
    TRACK_DID_CHANGE;

    override fun describeContents(): Int = 0

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(name)
    }

    companion object {
        /**
         * JvmField exposes CREATOR as the static field Android looks up when it unparcels the
         * enum.
         */
        @JvmField
        val CREATOR: Parcelable.Creator<AudiobookPlayerStateContext> = object : Parcelable.Creator<AudiobookPlayerStateContext> {
            // A null string fails the non-null assertion, and an unknown name makes valueOf throw.
            override fun createFromParcel(parcel: Parcel): AudiobookPlayerStateContext = valueOf(parcel.readString()!!)

            override fun newArray(size: Int): Array<AudiobookPlayerStateContext?> = arrayOfNulls(size)
        }
    }
}
