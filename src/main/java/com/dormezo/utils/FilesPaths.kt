/*
 * Resolves where each kind of call-recording file lives and hands back a File for it. getFile
 * switches on the constant. The temporary audio gets a fixed name in an app-specific external
 * folder, falling back to internal storage. Finished recordings get a unique timestamped name in a
 * folder under the shared Documents directory. The folder constant returns that Documents folder
 * itself. The helpers create the parent directories and a ".nomedia" marker before choosing the
 * file, but never create the file itself.
 */
package com.dormezo.utils

import android.content.Context
import android.os.Environment
import java.io.File

enum class FilesPaths {

    PHONE_CALL_RECORDING_TEMP_AUDIO,
    PHONE_CALL_RECORDING_AUDIO,
    PHONE_CALL_RECORDING_AUDIO_FOLDER;

    /**
     * With isExternal, asks for the app-specific external directory named parentFileName. When
     * that yields null, or isExternal is false, it falls back to filesDir, or to a parentFileName
     * subfolder of filesDir.
     */
    private fun getParentFile(context: Context, isExternal: Boolean = false, parentFileName: String?): File {
        var parentFile: File? = null
        if (isExternal) {
            parentFile = context.getExternalFilesDir(parentFileName)
        }

        if (parentFile == null) {
            if (parentFileName == null)
                parentFile = context.filesDir
            else
                parentFile = File(context.filesDir, parentFileName)
        }

        return parentFile
    }

    /**
     * Only builds the path under the shared public directory of the given type. Nothing is created
     * or checked here.
     */
    private fun getParentFileOnSdCard(parentFileName: String?, type: String): File {
        val downloadDir = Environment.getExternalStoragePublicDirectory(type)
        val dir = if (parentFileName == null) {
            downloadDir
        } else {
            File(downloadDir, parentFileName)
        }
        return dir
    }

    /**
     * Returns a fixed-name File whose existence is not checked. deleteIfExisting lets the caller
     * start from an empty slot, and the file is left for the writer to create.
     */
    private fun prepareFile(context: Context,
                            parentFileName: String? = null,
                            fileName: String,
                            isExternal: Boolean = false,
                            deleteIfExisting: Boolean,
                            alsoCreateNoMediaFileForExternalFolder: Boolean = true): File {
        val parentFile = getParentFile(context, isExternal, parentFileName)

        //if creating parent for external file for first time, create also ".nomedia" file inside it
        parentFile.mkdirs()
        if (isExternal && alsoCreateNoMediaFileForExternalFolder) {
            File(parentFile, ".nomedia").createNewFile()
        }

        val f = File(parentFile, fileName)

        if (deleteIfExisting)
            // The delete result is ignored, so the returned File may still point at earlier
            // content.
            f.delete()

        return f
    }

    /**
     * Picks the first free name by putting the current millis into fileNameFormat's %s. For
     * example, if phone_recording_1000.m4a exists, it tries phone_recording_1001.m4a next.
     */
    private fun prepareFileWithTimestamp(context: Context,
                                         parentFileName: String? = null,
                                         fileNameFormat: String,
                                         isExternal: Boolean = false,
                                         alsoCreateNoMediaFileForExternalFolder: Boolean = true): File {
        var timeStamp = System.currentTimeMillis()
        val parentFile = getParentFile(context, isExternal, parentFileName)

        //if creating parent for external file for first time, create also ".nomedia" file inside it
        parentFile.mkdirs()
        if (isExternal && alsoCreateNoMediaFileForExternalFolder) {
            File(parentFile, ".nomedia").createNewFile()
        }

        // Ends only when a name not present on disk is found. The returned file is not created
        // here.
        while (true) {
            val f = File(parentFile, String.format(fileNameFormat, timeStamp.toString()))
            if (!f.exists())
                return f

            timeStamp++
        }
    }

    /**
     * Same timestamp search as prepareFileWithTimestamp, but under a shared public directory. Here
     * the .nomedia marker depends only on alsoCreateNoMediaFileForExternalFolder.
     */
    private fun prepareFileWithTimestampOnSdCard(parentFileName: String?,
                                                 fileNameFormat: String,
                                                 parentType: String,
                                                 alsoCreateNoMediaFileForExternalFolder: Boolean = true): File {
        var timeStamp = System.currentTimeMillis()
        val parentFile = getParentFileOnSdCard(parentFileName, parentType)

        //if creating parent for external file for first time, create also ".nomedia" file inside it
        parentFile.mkdirs()
        if (alsoCreateNoMediaFileForExternalFolder) {
            // A ".nomedia" file tells the Android media scanner to skip this folder, keeping
            // recordings out of gallery and music apps.
            File(parentFile, ".nomedia").createNewFile()
        }

        while (true) {
            val f = File(parentFile, String.format(fileNameFormat, timeStamp.toString()))
            if (!f.exists())
                return f

            timeStamp++
        }
    }

    companion object {
        /**
         * Shared by the recording and folder cases, so both resolve to the same directory.
         */
        const val CALL_RECORDING_FOLDER_ON_SD_CARD = "DormeZo_recordings"
    }

    /**
     * deleteIfExisting is used only for the temporary audio; the other constants ignore it.
     */
    fun getFile(context: Context, deleteIfExisting: Boolean): File {
        val f: File
        when (this) {

            // isExternal is true here, so the default also drops a .nomedia marker in the parent.
            PHONE_CALL_RECORDING_TEMP_AUDIO -> f = prepareFile(context, "phone_call_recording", "temp_phone_recording.m4a", true, deleteIfExisting)

            PHONE_CALL_RECORDING_AUDIO -> f = prepareFileWithTimestampOnSdCard(CALL_RECORDING_FOLDER_ON_SD_CARD,
                    "phone_recording_%s.m4a",
                    Environment.DIRECTORY_DOCUMENTS,
                    true)

            // Returns the folder path without creating it, so it may not exist before the first
            // recording is prepared.
            PHONE_CALL_RECORDING_AUDIO_FOLDER -> f = getParentFileOnSdCard(CALL_RECORDING_FOLDER_ON_SD_CARD, Environment.DIRECTORY_DOCUMENTS)
        }

        return f
    }
}
