/*
 * Holds a Room query result that pairs a CallRecord with its config, both @Embedded so they are
 * filled from the columns of a joined row. Equality, hashing and toString use only callRecord and
 * ignore config.
 */
package app.callrecord2

import androidx.room.Embedded

class CallRecordWithConfig(@Embedded val callRecord: CallRecord) {

    @Embedded
    var config: CallRecordConfigDTO? = null

    override fun equals(other: Any?): Boolean {

        if (this === other) return true
        if (other !is CallRecordWithConfig) return false

        if (this.callRecord != other.callRecord) return false

        return true
    }

    override fun hashCode() = callRecord.hashCode()
    override fun toString() = "CallRecordWithConfigDTO(callRecord=$callRecord)"
}
