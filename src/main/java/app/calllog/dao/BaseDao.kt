/*
 * Declares an empty abstract Room DAO with no queries of its own.
 */
package app.calllog.dao

import androidx.room.Dao

@Dao
abstract class BaseDao
