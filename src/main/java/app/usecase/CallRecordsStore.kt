/*
 * Declares saving call records as an Rx Completable, with maxRecordingsToHave defaulting to 0.
 */
package app.usecase

import app.model.CallRecord
import io.reactivex.Completable

interface CallRecordsStore {
  fun saveCallRecordsWithoutAddingConfiguration(callRecords: ArrayList<CallRecord>, maxRecordingsToHave: Int = 0) : Completable
}
