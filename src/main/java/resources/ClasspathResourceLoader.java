/*
 * Serves metadata to the phone-number library by opening the path with Class.getResourceAsStream,
 * relative to this package unless it starts with a slash; a missing file logs a warning and
 * returns null.
 */
package resources;

import com.google.i18n.phonenumbers.MetadataLoader;

import java.io.InputStream;
import java.util.logging.Level;
import java.util.logging.Logger;

public final class ClasspathResourceLoader implements MetadataLoader {
    public static final Logger LOGGER = Logger.getLogger(ClasspathResourceLoader.class.getName());

    @Override
    public InputStream loadMetadata(String path) {
        InputStream resourceAsStream = ClasspathResourceLoader.class.getResourceAsStream(path);
        if (resourceAsStream == null) {
            LOGGER.log(Level.WARNING, String.format("File %s not found", path));
        }
        return resourceAsStream;
    }
}
