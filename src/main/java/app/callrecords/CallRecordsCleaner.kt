/*
 * Removes call records from the repository together with their audio files. The two delete methods
 * remove rows first and only then, once that Completable finishes, delete files, so a failed row
 * delete leaves the files in place. deleteExcessRecords works the other way round: it deletes the
 * files of old records first and removes only the rows whose file is gone.
 */
package app.callrecords

import app.repository.CallRecordRepository
import io.reactivex.CompletableObserver
import io.reactivex.CompletableSource
import io.reactivex.Single
import java.io.File

class CallRecordsCleaner(private val callRecordsRepository: CallRecordRepository) {

    fun deleteRecordsAndFiles(callRecordIds: List<Long>, filePathsToDelete: Collection<String>?) =
        callRecordsRepository.deleteByIds(callRecordIds)
            .andThen(
                CompletableSource { observer ->
                    deleteFiles(filePathsToDelete, observer)
                }
            )

    fun deleteRecordAndFile(callRecordId: Long, filePath: String?) =
        callRecordsRepository.deleteById(callRecordId)
            .andThen(
                CompletableSource { observer ->
                    deleteFile(filePath, observer)
                }
            )

    // Deletes the files of the records beyond the count to keep and the rows whose files are gone;
    // emits whether every file could be removed.
    fun deleteExcessRecords(recordsCountToStay: Int): Single<Boolean> {
        // A count of zero or less means no limit, so nothing is deleted and the result is true.
        if (recordsCountToStay <= 0) {
            return Single.just(true)
        }

        return callRecordsRepository.getOldRecords(recordsCountToStay)
            .map { callRecords ->
                val updatedCallRecordIds = mutableListOf<Long>()
                var allFilesDeleted = true
                callRecords.forEach { callRecord ->
                    val file = File(callRecord.filePath)
                    try {
                        file.delete()
                        // A record counts as cleaned when its file no longer exists, which
                        // includes a file that was already missing; otherwise the flag below drops
                        // to false.
                        if (!file.exists()) {
                            updatedCallRecordIds.add(callRecord.id)
                            return@forEach
                        }
                    } catch (ignored: Exception) {
                        /*NOP*/
                    }
                    allFilesDeleted = false
                }
                // Row deletion is not awaited, so the emitted flag can arrive before those rows
                // are gone.
                callRecordsRepository.deleteByIds(updatedCallRecordIds).subscribe()
                allFilesDeleted
            }
    }

    companion object {
        /**
         * Ignores each delete's result and completes even when nothing was removed; a null
         * collection completes at once.
         */
        private fun deleteFiles(files: Collection<String>?, observer: CompletableObserver) {
            files?.forEach { filePath ->
                File(filePath).delete()
            }
            observer.onComplete()
        }

        private fun deleteFile(filePath: String?, observer: CompletableObserver) {
            filePath?.let { File(filePath).delete() }
            observer.onComplete()
        }
    }
}
