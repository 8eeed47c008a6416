package experiment.dao

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.Index
import androidx.room.PrimaryKey

/**
 * The unique index on experimentId means a REPLACE insert with an existing experimentId replaces
 * the old row.
 */
@Entity(tableName = "experiments", indices = [Index(value = ["experimentId"], unique = true)])
class ExperimentEntity(@PrimaryKey(autoGenerate = true) @ColumnInfo(name = "_id") val id: Long, @ColumnInfo(name = "experimentId") val experimentId: String, @ColumnInfo(name = "experimentJson") val experimentJson: String, @ColumnInfo(name = "tag") val tag: String, @ColumnInfo(name = "experimentVersion") val experimentVersion: Int, @ColumnInfo(name = "experimentLevel") val experimentLevel: Int) {
    companion object
}
