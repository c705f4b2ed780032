package fi.selbenix.common

import android.os.Parcel
import android.os.Parcelable
import java.util.UUID
import kotlinx.serialization.Serializable

/**
 * An item identifier. Identifiers are UUID strings as a rule; [uuid] is null for one that is not.
 */
@Serializable(with = GuidSerializer::class)
class Guid private constructor(private val value: String) : Parcelable, java.io.Serializable {

    val uuid: UUID?
        get() = try {
            UUID.fromString(value)
        } catch (e: IllegalArgumentException) {
            null
        }

    override fun toString(): String = value

    override fun equals(other: Any?): Boolean = other is Guid && other.value == value

    override fun hashCode(): Int = value.hashCode()

    override fun describeContents(): Int = 0

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(value)
    }

    companion object {
        private const val serialVersionUID = 1L

        /**
         * Null for a blank string. A UUID string is kept in its canonical lower-case form, so the
         * same identifier in another case gives an equal Guid.
         */
        @JvmStatic
        fun newGuid(string: String): Guid? {
            val trimmed = string.trim()
            if (trimmed.isEmpty()) return null
            val canonical = try {
                UUID.fromString(trimmed).toString()
            } catch (e: IllegalArgumentException) {
                trimmed
            }
            return Guid(canonical)
        }

        @JvmField
        val CREATOR: Parcelable.Creator<Guid> = object : Parcelable.Creator<Guid> {
            override fun createFromParcel(source: Parcel): Guid = Guid(source.readString() ?: "")
            override fun newArray(size: Int): Array<Guid?> = arrayOfNulls(size)
        }
    }
}
