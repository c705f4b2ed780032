/*
 * Carries an audiobook's title, author and music flag through a Parcel. writeToParcel and Creator
 * must keep the same field order, with the flag stored as the int 1 or 0.
 */
package fi.selbenix.booklibraryui.audiobooks

import android.os.Parcel
import android.os.Parcelable

data class AudiobookInfo(
    val title: String,
    val author: String,
    val isMusic: Boolean
) : Parcelable {

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(title)
        dest.writeString(author)
        dest.writeInt(if (isMusic) 1 else 0)
    }

    class Creator : Parcelable.Creator<AudiobookInfo> {
        override fun createFromParcel(parcel: Parcel): AudiobookInfo {
            // Reads in the order writeToParcel wrote, and any nonzero int becomes true.
            return AudiobookInfo(
                parcel.readString()!!,
                parcel.readString()!!,
                parcel.readInt() != 0
            )
        }

        override fun newArray(size: Int): Array<AudiobookInfo?> {
            return arrayOfNulls(size)
        }
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<AudiobookInfo> = Creator()
    }
}
