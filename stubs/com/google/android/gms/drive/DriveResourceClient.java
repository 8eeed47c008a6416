// Stand-in for play-services-drive (not served here; the Drive Android API is gone): keeps the
// files and folders it is given in memory for the life of the process.
package com.google.android.gms.drive;

import com.google.android.gms.drive.metadata.CustomPropertyKey;
import com.google.android.gms.drive.query.Filter;
import com.google.android.gms.drive.query.Query;
import com.google.android.gms.tasks.Task;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class DriveResourceClient {
    private static final DriveId APP_FOLDER_ID = new DriveId("appDataFolder");
    /**
     * Static, so every client shares one store and it lasts only as long as the process, where the
     * Drive API kept files on the server.
     */
    private static final Map<String, Item> items = new LinkedHashMap<>();

    DriveResourceClient() {
    }

    public Task<MetadataBuffer> query(Query query) {
        // Runs the search on the calling thread and gives an already finished task, where the
        // Drive API answered asynchronously.
        return DoneTask.run(() -> find(null, query));
    }

    public Task<MetadataBuffer> queryChildren(DriveFolder folder, Query query) {
        return DoneTask.run(() -> find(folder.getDriveId().getResourceId(), query));
    }

    public Task<Void> delete(DriveResource resource) {
        return DoneTask.run(() -> {
            synchronized (items) {
                String id = resource.getDriveId().getResourceId();
                if (items.remove(id) == null) throw new FileNotFoundException(id);
                items.values().removeIf(item -> id.equals(item.parentId));
            }
            return null;
        });
    }

    public Task<DriveFolder> getAppFolder() {
        // A fixed id stands for the app folder on every call, where the Drive API looked up the
        // signed-in account's own app data folder.
        return DoneTask.run(APP_FOLDER_ID::asDriveFolder);
    }

    public Task<DriveFolder> createFolder(DriveFolder parent, MetadataChangeSet changeSet) {
        return DoneTask.run(() -> add(parent, changeSet, null).asDriveFolder());
    }

    public Task<DriveContents> createContents() {
        return DoneTask.run(() -> new Contents(null, null));
    }

    public Task<DriveFile> createFile(DriveFolder parent, MetadataChangeSet changeSet, DriveContents contents) {
        return DoneTask.run(() -> add(parent, changeSet, ((Contents) contents).output.toByteArray()).asDriveFile());
    }

    public Task<DriveContents> openFile(DriveFile file, int openMode) {
        return DoneTask.run(() -> {
            synchronized (items) {
                Item item = items.get(file.getDriveId().getResourceId());
                // The open mode is ignored here, while the Drive API gave contents matching the
                // requested mode.
                if (item == null || item.data == null) throw new FileNotFoundException(file.getDriveId().getResourceId());
                return new Contents(item.driveId, item.data);
            }
        });
    }

    private static MetadataBuffer find(String parentId, Query query) {
        List<Metadata> found = new ArrayList<>();
        synchronized (items) {
            for (Item item : items.values()) {
                if (parentId != null && !parentId.equals(item.parentId)) continue;
                boolean matches = true;
                for (Filter filter : query.getFilters()) {
                    matches &= filter.matches(item);
                }
                if (matches) found.add(item);
            }
        }
        return new MetadataBuffer(found);
    }

    private static DriveId add(DriveFolder parent, MetadataChangeSet changeSet, byte[] data) {
        Item item = new Item(new DriveId(UUID.randomUUID().toString()), parent.getDriveId().getResourceId(),
                changeSet.getTitle(), changeSet.getMimeType(), new HashMap<>(changeSet.getCustomPropertyChangeMap()), data);
        synchronized (items) {
            items.put(item.driveId.getResourceId(), item);
        }
        return item.driveId;
    }

    private static final class Item implements Metadata {
        final DriveId driveId;
        final String parentId;
        final String title;
        final String mimeType;
        final Map<CustomPropertyKey, String> customProperties;
        final byte[] data;

        Item(DriveId driveId, String parentId, String title, String mimeType, Map<CustomPropertyKey, String> customProperties, byte[] data) {
            this.driveId = driveId;
            this.parentId = parentId;
            this.title = title;
            this.mimeType = mimeType;
            this.customProperties = customProperties;
            this.data = data;
        }

        @Override
        public DriveId getDriveId() {
            return driveId;
        }

        @Override
        public String getTitle() {
            return title;
        }

        @Override
        public String getMimeType() {
            return mimeType;
        }

        @Override
        public Map<CustomPropertyKey, String> getCustomProperties() {
            return customProperties;
        }
    }

    /** New contents collect what is written; opened contents read the stored bytes. */
    private static final class Contents implements DriveContents {
        final DriveId driveId;
        final byte[] data;
        final ByteArrayOutputStream output = new ByteArrayOutputStream();

        Contents(DriveId driveId, byte[] data) {
            this.driveId = driveId;
            this.data = data;
        }

        @Override
        public DriveId getDriveId() {
            return driveId;
        }

        @Override
        public InputStream getInputStream() {
            return new ByteArrayInputStream(data != null ? data : output.toByteArray());
        }

        @Override
        public OutputStream getOutputStream() {
            return output;
        }
    }
}
