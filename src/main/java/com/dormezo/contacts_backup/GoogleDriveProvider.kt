/*
 * Wraps the Google Drive Android API in a singleton that checks sign-in with the file and
 * app-folder scopes, then lists, uploads, opens and deletes backup files inside folders found by
 * title. initializeIfPossible must return true before any @WorkerThread method runs, because those
 * methods dereference driveResourceClient with !!. Each Drive call returns an asynchronous Task,
 * and each method blocks its caller on a one-count CountDownLatch until a listener fires, then
 * reports null or false on failure. getFolderId resolves the folder for every listing,
 * delete-by-name and upload path.
 */
package com.dormezo.contacts_backup

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.webkit.MimeTypeMap
import androidx.annotation.WorkerThread
import app.report.CrashReporter
import com.google.android.gms.auth.api.signin.GoogleSignIn
import com.google.android.gms.auth.api.signin.GoogleSignInAccount
import com.google.android.gms.auth.api.signin.GoogleSignInOptions
import com.google.android.gms.common.api.Scope
import com.google.android.gms.drive.Drive
import com.google.android.gms.drive.DriveContents
import com.google.android.gms.drive.DriveFile
import com.google.android.gms.drive.DriveFolder
import com.google.android.gms.drive.DriveId
import com.google.android.gms.drive.DriveResourceClient
import com.google.android.gms.drive.Metadata
import com.google.android.gms.drive.MetadataChangeSet
import com.google.android.gms.drive.metadata.CustomPropertyKey
import com.google.android.gms.drive.query.Filters
import com.google.android.gms.drive.query.Query
import com.google.android.gms.drive.query.SearchableField
import com.google.android.gms.tasks.Tasks
import com.dormezo.activities.google_drive_connect.GoogleDriveConnectActivity
import org.apache.commons.io.FilenameUtils
import java.io.File
import java.io.FileInputStream
import java.util.concurrent.CountDownLatch

object GoogleDriveProvider {

    /**
     * Set only by initializeIfPossible, and isInitialized reports on it.
     */
    private var lastSignedInAccount: GoogleSignInAccount? = null

    @SuppressLint("StaticFieldLeak")
    private var driveResourceClient: DriveResourceClient? = null

    /**
     * The same set drives both the sign-in request and the granted-scope check, so the two always
     * ask for identical scopes.
     */
    private val requiredScopes = HashSet<Scope>()

    init {
        requiredScopes.add(Drive.SCOPE_FILE)
        requiredScopes.add(Drive.SCOPE_APPFOLDER)
    }

    /**
     * Succeeds only when a last signed-in account exists, is not expired and was granted every
     * scope in requiredScopes; only then is a Drive client built for that account from the
     * application context.
     */
    fun initializeIfPossible(someContext: Context): Boolean {
        val activityOrService = someContext.applicationContext
        val account = GoogleSignIn.getLastSignedInAccount(activityOrService)
        return if (account == null || account.isExpired || !account.grantedScopes.containsAll(requiredScopes)) {
            lastSignedInAccount = null
            false
        } else {
            lastSignedInAccount = account
            driveResourceClient = Drive.getDriveResourceClient(activityOrService, account)
            true
        }
    }

    /**
     * Expiry is checked again because an account cached earlier can expire after initialization.
     */
    fun isInitialized(): Boolean = lastSignedInAccount != null && !lastSignedInAccount!!.isExpired

    fun prepareIntentForSignIn(context: Context): Intent {
        // requestScopes takes the first scope separately from the rest
        val signInScope = requiredScopes.iterator().next()
        // Copies the set so the shared requiredScopes keeps both scopes; whichever one the
        // iterator yields first is passed alone and the other goes in the vararg, so the request
        // is complete either way.
        val remainingRequiredScopes = HashSet(requiredScopes).apply { remove(signInScope) }

        val signInOptions = GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
            .requestScopes(signInScope, *remainingRequiredScopes.toTypedArray())
            .build()

        return GoogleSignIn.getClient(context, signInOptions).signInIntent
    }

    @WorkerThread
    fun getContactsBackupFiles(): ArrayList<Metadata>? {
        return getFilesFromFolder(GoogleDriveConnectActivity.BackupFolder.CONTACTS_BACKUP)
    }

    @WorkerThread
    fun getFilesFromFolder(googleDriveFolderType: GoogleDriveConnectActivity.BackupFolder): ArrayList<Metadata>? {
        val foundFiles = ArrayList<Metadata>()
        // A missing folder is not created here and yields null, which callers can tell apart from
        // an existing but empty folder.
        val folderId = getFolderId(googleDriveFolderType, false)?.asDriveFolder() ?: run {
            return null
        }

        // An unfiltered query matches every child of the folder.
        val query = Query.Builder()
            .build()

        // isOk is written by a listener and read after await; the latch countdown makes that write
        // visible to this thread.
        var isOk = true
        val latch = CountDownLatch(1)
        driveResourceClient!!.queryChildren(folderId, query)
            .addOnSuccessListener {
                it.forEach { metadata -> foundFiles.add(metadata) }
                latch.countDown()
            }
            .addOnFailureListener {
                isOk = false
                latch.countDown()
            }

        // Listeners added without an executor run on the main thread, so awaiting there would
        // deadlock; this is why the method is marked @WorkerThread.
        latch.await()

        return if (isOk) {
            foundFiles
        } else {
            null
        }
    }

    @WorkerThread
    fun deleteFileFromFolder(metadata: Metadata): Boolean {
        return deleteFileFromFolder(metadata.driveId)
    }

    @WorkerThread
    fun deleteFileFromFolder(googleDriveFolderType: GoogleDriveConnectActivity.BackupFolder, fileName: String): Boolean {
        // With no folder there is nothing to delete, so this counts as success.
        val folderId = getFolderId(googleDriveFolderType, false)?.asDriveFolder() ?: run {
            return true
        }

        // Matching by title catches duplicates, and every file with this exact title is deleted.
        val query = Query.Builder()
            .addFilter(Filters.eq(SearchableField.TITLE, fileName))
            .build()

        var filesToDelete: ArrayList<Metadata>? = null
        var isOk = true
        val latch = CountDownLatch(1)
        driveResourceClient!!.queryChildren(folderId, query)
            .addOnSuccessListener {
                filesToDelete = it.mapTo(ArrayList(it.count)) { metadata -> metadata }
                latch.countDown()
            }
            .addOnFailureListener {
                isOk = false
                latch.countDown()
            }

        latch.await()

        if (!isOk) {
            return false
        }

        // Deletion continues past a failed file, and any single failure makes the overall result
        // false.
        filesToDelete?.forEach { metadata -> if (!deleteFileFromFolder(metadata)) isOk = false }

        return isOk
    }

    @WorkerThread
    fun deleteFileFromFolder(driveId: DriveId): Boolean {
        var isOk = true
        val latch = CountDownLatch(1)
        // Completes when Drive reports the delete; any failure from the Task turns the result
        // false.
        driveResourceClient!!.delete(driveId.asDriveResource())
            .addOnSuccessListener {
                latch.countDown()
            }
            .addOnFailureListener {
                isOk = false
                latch.countDown()
            }

        latch.await()
        return isOk
    }

    @WorkerThread
    fun deleteAllFilesInFolder(googleDriveFolderType: GoogleDriveConnectActivity.BackupFolder): Boolean {
        // Unlike the delete-by-name path, a missing folder or a failed listing returns false here.
        val filesFound = getFilesFromFolder(googleDriveFolderType) ?: run {
            return false
        }

        var isOk = true
        // Every file is attempted even after one delete fails.
        filesFound.forEach { metadata ->
            if (!deleteFileFromFolder(metadata)) {
                isOk = false
            }
        }

        return isOk
    }

    @WorkerThread
    fun deleteContactBackupFile(fileName: String): Boolean {
        return deleteFileFromFolder(GoogleDriveConnectActivity.BackupFolder.CONTACTS_BACKUP, fileName)
    }

    /**
     * Searches by title across everything this client can query, not under one parent. When
     * nothing is found and alsoCreateIfNotFound is set, it creates a folder with that title in the
     * app folder. Returns null when the folder is absent and not created, or when creation fails.
     */
    @WorkerThread
    fun getFolderId(googleDriveFolderType: GoogleDriveConnectActivity.BackupFolder, alsoCreateIfNotFound: Boolean): DriveId? {
        val folderName = googleDriveFolderType.folderName

        val query = Query.Builder()
            .addFilter(Filters.eq(SearchableField.TITLE, folderName))
            .build()

        val latch = CountDownLatch(1)
        var foundFolderId: DriveId? = null
        driveResourceClient!!.query(query)
            .continueWithTask<Void> { task ->
                val metadataBuffer = try {
                    // A failed query is logged and treated as "not found". With
                    // alsoCreateIfNotFound set, it therefore leads into the create branch.
                    task.result
                } catch (e: Exception) {
                    CrashReporter.recordError("GoogleDriveProvider GoogleDriveProvider failed to get access to $folderName", e)
                    e.printStackTrace()
                    null
                }

                // If several folders share the title, only the first result is used.
                val foundFolderMetadata = metadataBuffer?.firstOrNull()
                val foundFolderDriveId = foundFolderMetadata?.driveId
                // The buffer is released once the DriveId has been read from it.
                metadataBuffer?.release()

                if (alsoCreateIfNotFound && foundFolderDriveId == null) {
                    // The create branch counts the latch down in its own listeners, so the outer
                    // continuation returns without waiting for the folder to be created.
                    driveResourceClient!!.appFolder
                        .continueWithTask { googleDriveId ->
                            val googleDriveFolder = googleDriveId.result!!
                            val changeSet = MetadataChangeSet.Builder()
                                .setTitle(folderName)
                                .setMimeType(DriveFolder.MIME_TYPE)
                                .build()

                            driveResourceClient!!.createFolder(googleDriveFolder, changeSet)
                        }
                        .addOnSuccessListener { driveFolder ->
                            foundFolderId = driveFolder.driveId
                            latch.countDown()
                        }
                        .addOnFailureListener {
                            latch.countDown()
                        }

                } else {
                    foundFolderId = foundFolderDriveId
                    latch.countDown()
                }
                // Returns an already completed task so the outer chain finishes; the latch has
                // been or will be counted down by one of the branches.
                Tasks.forResult<Void>(null)
            }
            .addOnFailureListener {
                // If the continuation itself throws, this still releases the waiting thread, which
                // then returns null.
                latch.countDown()
            }

        latch.await()

        return foundFolderId
    }

    @WorkerThread
    fun uploadContactBackupFile(fileToUpload: File, customPropertiesMap: Map<CustomPropertyKey, String>?): DriveFile? {
        return uploadFileToGoogleDrive(GoogleDriveConnectActivity.BackupFolder.CONTACTS_BACKUP, fileToUpload, customPropertiesMap)
    }

    @WorkerThread
    fun uploadFileToGoogleDrive(googleDriveFolderType: GoogleDriveConnectActivity.BackupFolder, fileToUpload: File, customPropertiesMap: Map<CustomPropertyKey, String>?): DriveFile? {
        // Passing true creates the folder on first upload; null is returned only when the folder
        // can be neither found nor created.
        val folderId = getFolderId(googleDriveFolderType, true)?.asDriveFolder() ?: run {
            return null
        }

        val latch = CountDownLatch(1)
        var createdFile: DriveFile? = null
        // createContents yields empty contents; they are filled from the local file first and then
        // committed together with the metadata by createFile.
        driveResourceClient!!.createContents()
            .continueWithTask { task ->
                val contents = task.result!!
                // use closes only the local input stream; the Drive output stream belongs to
                // contents, which createFile takes over.
                FileInputStream(fileToUpload).use { inputStream ->
                    val outputStream = contents.outputStream
                    inputStream.copyTo(outputStream)
                }

                // The Drive title is the local file name. For example, "contacts.zip" gives
                // extension "zip", and MimeTypeMap is asked for that extension's type; if it
                // returns null, no MIME type is set.
                val encryptedFileName = fileToUpload.name
                val extension = FilenameUtils.getExtension(encryptedFileName)
                val mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension)
                val metadataBuilder = MetadataChangeSet.Builder()
                    .setTitle(encryptedFileName)

                if (mimeType != null)
                    metadataBuilder.setMimeType(mimeType)

                // Each map entry becomes a custom property on the uploaded file's metadata.
                customPropertiesMap?.forEach {
                    metadataBuilder.setCustomProperty(it.key, it.value)
                }
                val metadata = metadataBuilder.build()

                // Returning this Task makes the created DriveFile the chain's result, which the
                // success listener receives.
                driveResourceClient!!.createFile(folderId, metadata, contents)
            }
            .addOnSuccessListener { driveFile ->
                createdFile = driveFile
                latch.countDown()
            }
            .addOnFailureListener {
                // A failure at any step, including an IOException while copying the file, leaves
                // createdFile null.
                latch.countDown()
            }

        latch.await()

        return createdFile
    }

    @WorkerThread
    fun openFileForReading(metadata: Metadata): DriveContents? {
        val latch = CountDownLatch(1)
        var result: DriveContents? = null
        driveResourceClient!!.openFile(metadata.driveId.asDriveFile(), DriveFile.MODE_READ_ONLY)
            .continueWithTask<Void> { resultContent ->
                result = resultContent.result
                latch.countDown()
                null
            }
            .addOnFailureListener {
                latch.countDown()
            }

        latch.await()

        return result
    }
}
