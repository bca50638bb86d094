/*
 * Exercises the preference store and access-key registry. A preference that is absent at first
 * reads back as the same container once set. Registering and then unregistering a key, by string
 * and by handle, still leaves getAccessKeys returning a container.
 */
package quicktime.std;

import static org.junit.Assert.*;

import org.junit.Test;

import quicktime.std.movies.AtomContainer;
import quicktime.util.QTHandle;

public class QTPreferencesTest {
    @Test
    public void preferencesAndAccessKeys() throws Exception {
        assertNull(QTPreferences.getPreference(0x61636373));
        AtomContainer value = new QTPreferences.PreferenceContainer(new QTHandle(8, true)._ID());
        QTPreferences.setPreference(0x61636373, value);
        // Compared by native ID rather than object identity.
        assertEquals(value._ID(), QTPreferences.getPreference(0x61636373)._ID());

        QTPreferences.registerAccessKey("Sample", 0, "key");
        QTPreferences.registerAccessKey("Sample", 0, new QTHandle(new byte[] { 'k' }));
        QTPreferences.unregisterAccessKey("Sample", 0, "key");
        QTPreferences.unregisterAccessKey("Sample", 0, new QTHandle(new byte[] { 'k' }));
        AtomContainer keys = QTPreferences.getAccessKeys("Sample");
        assertNotNull(keys);
    }
}
