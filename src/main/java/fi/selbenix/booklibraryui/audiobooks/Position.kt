/*
 * Playback point made of a file index, an offset within that file and overall progress, made
 * Parcelable so it can travel in Intents and Bundles.
 */
package fi.selbenix.booklibraryui.audiobooks

import android.os.Parcel
import android.os.Parcelable

data class Position(val fileIndex: Int, val positionInFile: Long, val progress: Double) : Parcelable {
    
    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<Position> = Creator()
        
        /**
         * First file, zero offset, zero progress.
         */
        val beginning: Position = Position(0, 0L, 0.0)
    }
    
    class Creator : Parcelable.Creator<Position> {
        override fun createFromParcel(parcel: Parcel): Position {
            // Reads Int, Long, Double in the same order writeToParcel writes them; changing one
            // order without the other garbles the fields.
            return Position(parcel.readInt(), parcel.readLong(), parcel.readDouble())
        }
        
        override fun newArray(size: Int): Array<Position?> {
            return arrayOfNulls(size)
        }
    }
    
    override fun describeContents(): Int {
        return 0
    }
    
    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeInt(fileIndex)
        dest.writeLong(positionInFile)
        dest.writeDouble(progress)
    }
    
}
