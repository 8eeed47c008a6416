/*
 * Deletes temporary files and directories, and writes bitmaps to JPEG files. Temporary names come
 * from tempFileName as "temp_" plus the URL's hash. clearTempFiles removes every entry with that
 * prefix from both the cache and external files directories through deleteRecursively.
 * saveBitmapToExternal builds a path in the external files directory and hands the actual writing
 * to writeJpeg.
 */
package app.util

import android.content.Context
import android.graphics.Bitmap
import logging.Logger
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.util.LinkedList

object TempFiles {
    enum class ShareImage(val fileName: String) {
        GREETING_CARD_TO_SHARE("greeting_card_image.jpg"),
        EMOTICON_TO_SHARE("emoticon.jpg"),
        TEMP_POST_SYNC_GENERAL_IMAGE("post_sync_image"),
        FRIEND_INVITE_IMAGE_TO_SHARE("exampleapp_invitation.jpg")
    }

    @JvmStatic
    fun deleteDirectory(dirPath: String) {
        val f = File(dirPath)
        // A missing path or a plain file is ignored, not deleted.
        if (!f.isDirectory) return

        f.list()?.forEach { fileName ->
            val file = File(f, fileName)
            if (file.isDirectory) {
                deleteDirectory(file.absolutePath)
            } else {
                file.delete()
            }
        }
        // The individual delete results are not checked, so a directory that still has children
        // stays behind silently.
        f.delete()
    }

    private fun deleteWithPrefix(folderToScan: File, prefix: String) {
        val filePaths = folderToScan.list()
        if (filePaths != null && filePaths.isNotEmpty()) {
            for (filePath in filePaths) {
                // Matches on the entry name only, and a matching directory is removed together
                // with its contents.
                if (filePath.startsWith(prefix)) {
                    val file = File(folderToScan, filePath)
                    deleteRecursively(file)
                }
            }
        }
    }

    @JvmStatic
    fun deletePath(filePath: String?) {
        // Null or empty paths do nothing.
        filePath?.takeIf { it.isNotEmpty() }?.let {
            deleteRecursively(File(it))
        }
    }

    /**
     * Recursively delete files and directories starting with a file object.
     *
     * @param file - file or directory to delete
     */
    @JvmStatic
    fun deleteRecursively(file: File?): Boolean {
        // If valid file object
        if (file == null || !file.exists()) {
            // A file that does not exist counts as already deleted.
            return true
        }

        // If a file, delete it
        if (!file.isDirectory) {
            return file.delete()
        }

        // If a directory, walk its contents with a stack of directories
        val directoriesStack = LinkedList<File>()
        var mDirectory: File? = file
        var isSuccess = true
        val expanded = HashSet<File>()
        directoriesStack.add(0, file)

        while (directoriesStack.isNotEmpty()) {
            // Index 0 is the top, so the list works as a stack.
            mDirectory = directoriesStack.removeAt(0)
            // Second visit: its children were already handled, so only its own delete is tried.
            if (!expanded.add(mDirectory)) {
                isSuccess = isSuccess and mDirectory.delete()
                continue
            }
            val files = mDirectory.listFiles()

            // If no files are found, then this is an empty directory.
            if (files.isNullOrEmpty()) {
                // listFiles returns null for an unreadable directory, which is then just tried as
                // a delete.
                isSuccess = isSuccess and mDirectory.delete()
                continue
            }

            // To perform deletion step-by-step
            directoriesStack.add(0, mDirectory)

            for (currentFile in files) {
                if (currentFile.isDirectory) {
                    // Found another directory
                    directoriesStack.add(0, currentFile)
                } else {
                    // Found a file.
                    isSuccess = isSuccess and currentFile.delete()
                }
            }
        }

        // Because "and" does not short-circuit, every delete is still attempted after a failure,
        // and the result is false if any one of them failed.
        return isSuccess
    }

    @JvmStatic
    fun tempFileName(url: String): String {
        // Equal URLs always give the same name. The hash can be negative, giving names like
        // "temp_-42".
        return "temp_${url.hashCode()}"
    }

    @JvmStatic
    fun saveBitmapToExternal(context: Context, bitmap: Bitmap, fileName: String): File? {
        // Returns null when external storage is unavailable.
        val externalDir = context.getExternalFilesDir(null) ?: return null
        val file = File("$externalDir${File.separator}$fileName")
        return writeJpeg(bitmap, file)
    }

    fun clearTempFiles(context: Context) {
        context.cacheDir.takeIf { it.exists() }?.let {
            deleteWithPrefix(it, "temp_")
        }

        context.getExternalFilesDir(null)?.takeIf { it.exists() }?.let {
            deleteWithPrefix(it, "temp_")
        }
    }

    @Deprecated("")
    fun sanitizeUrl(url: String): String {
        val tempUrl = url.replace("://", "_")
        val tempUrlDot = tempUrl.replace(".", "_")
        return tempUrlDot.replace("/", "_")
    }

    fun writeJpeg(bitmap: Bitmap, file: File): File? {
        var os: FileOutputStream? = null
        try {
            // The parent directory is created if it is missing, and null is returned if that
            // fails.
            if (!file.parentFile.exists() && !file.parentFile.mkdirs()) {
                return null
            }
            os = FileOutputStream(file)
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, os)
            os.flush()
            return file
        } catch (e: IOException) {
            // I/O failures are logged and the method falls through to return null.
            Logger.logThrowable(e)
        } finally {
            // The stream is closed on every path, including early returns and exceptions.
            NetworkUtils.closeQuietly(os)
        }

        return null
    }
}
