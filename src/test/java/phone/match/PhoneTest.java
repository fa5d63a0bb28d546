/*
 * Checks phone number helpers: the regex matcher for a number description, the world-region test
 * on calling codes, and loading metadata streams from the classpath, including the warning logged
 * when a resource is missing.
 */
package phone.match;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.google.i18n.phonenumbers.Phonemetadata;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Handler;
import java.util.logging.Level;
import java.util.logging.LogRecord;
import org.junit.Test;
import resources.ClasspathResourceLoader;

public class PhoneTest {
    @Test
    public void matchesNationalNumberPattern() {
        PhoneDescMatcher matcher = PhoneRegexMatcher.create();
        // Ten digits, the first one from 2 to 9.
        Phonemetadata.PhoneNumberDesc desc = new Phonemetadata.PhoneNumberDesc().setNationalNumberPattern("[2-9]\\d{9}");
        assertTrue(matcher.matchesDesc("6502530000", desc, false));
        // Twelve digits fail a full match, but with the last argument true a matching prefix is
        // enough.
        assertFalse(matcher.matchesDesc("650253000012", desc, false));
        assertTrue(matcher.matchesDesc("650253000012", desc, true));
        // A description with no pattern matches nothing, even when prefixes are allowed.
        assertFalse(matcher.matchesDesc("6502530000", new Phonemetadata.PhoneNumberDesc(), true));
    }

    @Test
    public void regionCodes() {
        // Calling code 1 has regions other than the world region, while 800 and 999 do not.
        assertTrue(RegionCodes.hasNonWorldRegions(1));
        assertFalse(RegionCodes.hasNonWorldRegions(800));
        assertFalse(RegionCodes.hasNonWorldRegions(999));
        try {
            // A null region code throws rather than returning false.
            RegionCodes.isNotWorldRegion(null);
            fail();
        } catch (NullPointerException expected) {
        }
    }

    @Test
    public void loadsMetadataFromTheClasspath() throws Exception {
        ClasspathResourceLoader loader = new ClasspathResourceLoader();
        // The resource exists, so a stream comes back, and try-with-resources closes it.
        try (InputStream in = loader.loadMetadata("/com/google/i18n/phonenumbers/data/PhoneNumberMetadataProto_US")) {
            assertNotNull(in);
        }
        List<LogRecord> records = new ArrayList<>();
        Handler handler = new Handler() {
            public void publish(LogRecord record) {
                records.add(record);
            }

            public void flush() {
            }

            public void close() {
            }
        };
        // A handler on the loader's shared logger captures the warning; it is removed in finally
        // so it does not stay attached after the test.
        ClasspathResourceLoader.LOGGER.addHandler(handler);
        try {
            assertNull(loader.loadMetadata("/missing/Proto"));
        } finally {
            ClasspathResourceLoader.LOGGER.removeHandler(handler);
        }
        assertEquals(Level.WARNING, records.get(0).getLevel());
        // A missing resource gives null and a WARNING record naming the path.
        assertEquals("File /missing/Proto not found", records.get(0).getMessage());
    }
}
