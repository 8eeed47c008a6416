package app.util;

import androidx.annotation.NonNull;
import androidx.annotation.WorkerThread;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

/**
 * Java serialization helpers for files. All calls do blocking I/O and are meant for worker
 * threads.
 */
public class FileStore {

    /**
     * Tries to delete the given file
     * @param path file path
     * @return true if the file was deleted or does not exist
     */
    @WorkerThread
    public boolean deleteFile(@NonNull String path) throws IOException {
        File file = new File(path);
        // A false from delete is not a failure by itself. An absent file also counts as deleted,
        // so the result is false only if the file still exists.
        if (file.delete()) return true;
        return !file.exists();
    }

    /**
     * Load and returns a Serializable object from the given file
     * @param file source file
     * @return a serializable object
     */
    @WorkerThread
    public Serializable loadObjectFromFile(@NonNull File file) throws ClassNotFoundException, IOException {
        FileInputStream fis = new FileInputStream(file);
        try {
            ObjectInputStream iis = new ObjectInputStream(fis);
            // The caller casts to the stored type. An object saved as null loads back as null.
            Serializable loadedObject = (Serializable) iis.readObject();
            iis.close();
            return loadedObject;
        } finally {
            fis.close();
        }
    }

    /**
     * Load and returns a Serializable object by first reading the given file as a full path
     * @param filePath file path
     * @return a serializable object
     */
    @WorkerThread
    public Serializable loadObject(@NonNull String filePath) throws ClassNotFoundException, IOException {
        return loadObjectFromFile(new File(filePath));
    }

    /**
     * Save the given serializable object to the given file
     * @param file dest file
     * @param serializableToSave the serializable object to save
     */
    @WorkerThread
    public void saveObjectToFile(@NonNull File file, Serializable serializableToSave) throws IOException {
        // Opening the stream truncates the file, so any existing content is replaced.
        FileOutputStream fos = new FileOutputStream(file);
        try {
            ObjectOutputStream oos = new ObjectOutputStream(fos);
            oos.writeObject(serializableToSave);
            oos.close();
        } finally {
            fos.close();
        }
    }

    /**
     * Save the given serializable object to the given filePath
     * @param filePath full file path
     * @param serializableToSave the serializable object to save
     */
    @WorkerThread
    public void saveObject(@NonNull String filePath, Serializable serializableToSave) throws IOException {
        saveObjectToFile(new File(filePath), serializableToSave);
    }
}
