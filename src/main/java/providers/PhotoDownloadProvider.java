/*
 * Fetches contact photos on a small fixed thread pool and reports each outcome to a
 * DownloadListener. startFetch reads the photo URL from the field and queues a task, unless the
 * pool was shut down. That task calls download, which streams the HTTP body into a new file under
 * the cache folder's contact_photos directory. The listener is called on a pool thread, once per
 * queued task. On success it gets the file and its file URI string; otherwise it gets a failure
 * call.
 */
package providers;

import android.net.Uri;

import androidx.annotation.NonNull;

import com.dormezo.sync.sync_model.PhotoSyncField;
import com.dormezo.sync.sync_model.SyncDeviceContact;
import com.dormezo.sync.sync_model.SyncField;
import com.dormezo.syncmeapp.App;
import com.dormezo.syncmecore.log.ErrorLogger;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Downloads contacts' new photos into the cache folder, a few at a time, and reports each result
 * on a worker thread.
 */
public class PhotoDownloadProvider implements SyncFieldProvider<PhotoSyncField> {

    public interface DownloadListener {
        void onDownloadFail(String contactKey, String phone);

        void onDownloadSuccess(String contactKey, String phone, @NonNull File file, String localUrl);
    }

    private static final int MAX_PARALLEL_DOWNLOADS = 3;
    private static final int TIMEOUT_MILLIS = 20_000;

    private final ExecutorService mExecutor;
    private final DownloadListener mListener;

    /**
     * @param expectedDownloads how many photos may be asked for; bounds the parallel downloads
     */
    public PhotoDownloadProvider(int expectedDownloads, @NonNull DownloadListener listener) {
        // Pool size is expectedDownloads clamped to 1..3. For example, 0 or a negative count gives
        // 1 thread, 2 gives 2, and 10 gives 3.
        mExecutor = Executors.newFixedThreadPool(Math.max(1, Math.min(expectedDownloads, MAX_PARALLEL_DOWNLOADS)));
        mListener = listener;
    }

    @Override
    public void startFetch(@NonNull SyncDeviceContact contact, @NonNull SyncField syncField) {
        final String contactKey = contact.getContactKey();
        // A contact without a phone number is reported to the listener with an empty string, never
        // null.
        final String phone = contact.getContactPhoneNumber() != null ? contact.getContactPhoneNumber() : "";
        // A field that is not a PhotoSyncField yields no URL, so its task reports failure without
        // any network call.
        final String url = syncField instanceof PhotoSyncField ? ((PhotoSyncField) syncField).getUrl() : null;
        // After shutdown a fetch is dropped silently: the listener gets neither success nor
        // failure for it.
        if (mExecutor.isShutdown()) {
            return;
        }
        mExecutor.execute(() -> {
            File file = url == null ? null : download(url, contactKey);
            if (file == null) {
                mListener.onDownloadFail(contactKey, phone);
            } else {
                mListener.onDownloadSuccess(contactKey, phone, file, Uri.fromFile(file).toString());
            }
        });
    }

    @Override
    public void shutdown() {
        mExecutor.shutdown();
    }

    private static File download(String url, String contactKey) {
        File folder = new File(App.getAppContext().getCacheDir(), "contact_photos");
        // mkdirs returns false when the folder already exists, so isDirectory tells that case
        // apart from a real failure.
        if (!folder.mkdirs() && !folder.isDirectory()) {
            return null;
        }
        // The key's hash in hex plus nanoTime gives repeated downloads for one contact separate
        // files. String.valueOf turns a null key into "null" before hashing.
        File file = new File(folder, "photo_" + Integer.toHexString(String.valueOf(contactKey).hashCode()) + "_" + System.nanoTime());
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setConnectTimeout(TIMEOUT_MILLIS);
            connection.setReadTimeout(TIMEOUT_MILLIS);
            // Any status outside 200..299, such as 304 or 404, returns null here, before the
            // output file is opened.
            if (connection.getResponseCode() / 100 != 2) {
                return null;
            }
            try (InputStream in = connection.getInputStream(); OutputStream out = new FileOutputStream(file)) {
                byte[] buffer = new byte[8192];
                int read;
                while ((read = in.read(buffer)) != -1) {
                    out.write(buffer, 0, read);
                }
            }
            // A zero-length body counts as a failed download.
            return file.length() > 0 ? file : null;
        } catch (Exception e) {
            // Any exception, including a connect or read timeout after 20 seconds, is logged and
            // the partly written file is removed.
            ErrorLogger.logException(e);
            //noinspection ResultOfMethodCallIgnored
            file.delete();
            return null;
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }
}
