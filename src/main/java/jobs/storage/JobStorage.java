/*
 * Persists serializable jobs as one file each under the app's files/jobs directory, keyed by id. A
 * catalog map from id to file path is loaded lazily from files/jobs/catalog on first use, kept in
 * memory, and rewritten after each successful save or delete, so loads in a later process can find
 * the files.
 */
package jobs.storage;

import android.content.Context;

import app.util.FileStore;
import logging.Logger;

import java.io.File;
import java.io.Serializable;
import java.util.HashMap;

public class JobStorage {

    public static final JobStorage INSTANCE = new JobStorage();

    private JobStorage(){}

    private final FileStore store = new FileStore();
    private String jobsDirectory;

    private String catalogPath;
    private HashMap<String, String> catalog;

    private HashMap<String, String> getCatalog(Context context)
    {
        // Loads once per process; a catalog load that throws yields an empty map.
        return catalog != null ? catalog : (catalog = loadCatalog(context));
    }

    private String getCatalogPath(Context context)
    {
        return catalogPath != null ? catalogPath : (catalogPath = context.getFilesDir() + "/jobs/catalog");
    }

    private HashMap<String, String> loadCatalog(Context context)
    {
        try
        {
            return (HashMap<String, String>) store.loadObject(getCatalogPath(context));
        }
        catch (Exception ignored)
        {
            return new HashMap<>();
        }
    }

    private void saveCatalog(Context context)
    {
        try
        {
            store.saveObject(getCatalogPath(context), this.catalog);
        }
        catch (Exception e)
        {
            Logger.logThrowable(e);
        }
    }

    public void remove(Context context, final String id)
    {
        // Get file info from map
        String filePath = this.getCatalog(context).remove(id);

        // Delete the file
        try
        {
            // The catalog file is rewritten only if the delete succeeds, but the id has already
            // left the in-memory map either way.
            store.deleteFile(filePath);
            this.saveCatalog(context);
        }
        catch (Exception e)
        {
            Logger.logThrowable(e);
        }
    }

    public Serializable load(Context context, final String id)
    {
        // Get job instance from files
        String filePath = this.getCatalog(context).get(id);

        try
        {
            // Any exception while reading is logged and the method then returns null.
            return store.loadObject(filePath);
        }
        catch (Exception e)
        {
            Logger.logThrowable(e);
        }

        return null;
    }

    public void save(Context context, String id, final Serializable job)
    {
        // The directory is created once per process, on the first save.
        if (jobsDirectory == null)
        {
            jobsDirectory = context.getFilesDir() + "/jobs/";

            File directory = new File(jobsDirectory);
            directory.mkdirs();
        }

        String filePath = this.jobsDirectory + id;

        // Saving an existing id maps it to the same path, replacing its catalog entry.
        this.getCatalog(context).put(id, filePath);

        // Write the file
        try
        {
            store.saveObject(filePath, job);
            this.saveCatalog(context);
        }
        catch (Exception e)
        {
            Logger.logThrowable(e);
        }
    }
}
