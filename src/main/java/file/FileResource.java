package file;

import java.io.File;

import app.resource.SimpleResource;

/**
 * Holds a File as the resource value, passed straight to SimpleResource.
 */
public class FileResource extends SimpleResource<File> {
    /**
     * @param o the file we are wrapping.
     */
    public FileResource(final File o) {
        super(o);
    }
}
