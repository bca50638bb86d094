/*
 * Checks that open and close set isInitialized, that a second open leaves the session initialised
 * and a single close still ends it, and that isCurrentOS answers from the os.name property as it
 * stands at the time of the call.
 */
package quicktime;

import static org.junit.Assert.*;

import org.junit.After;
import org.junit.Test;

public class QTSessionTest {
    /**
     * Saved at construction so the method after each test can put back the value the tests
     * overwrite.
     */
    private final String osName = System.getProperty("os.name");

    @After
    public void restore() {
        System.setProperty("os.name", osName);
        // Closing after each test makes the next one start uninitialised, which the first
        // assertion relies on.
        QTSession.close();
    }

    @Test
    public void opensAndClosesTheSession() throws QTException {
        assertFalse(QTSession.isInitialized());
        QTSession.open();
        QTSession.open();
        assertTrue(QTSession.isInitialized());
        QTSession.close();
        assertFalse(QTSession.isInitialized());
    }

    @Test
    public void tellsTheSystemFromItsName() {
        // This holds only on a machine whose real os.name matches none of codes 1, 2 and 4.
        assertFalse(QTSession.isCurrentOS(1) || QTSession.isCurrentOS(2) || QTSession.isCurrentOS(4));
        System.setProperty("os.name", "Mac OS X");
        assertTrue(QTSession.isCurrentOS(4));
        assertFalse(QTSession.isCurrentOS(1));
        // "Mac OS" matches code 1 and not code 4, so the name is compared as a whole and not only
        // by its prefix.
        System.setProperty("os.name", "Mac OS");
        assertTrue(QTSession.isCurrentOS(1));
        assertFalse(QTSession.isCurrentOS(4));
        System.setProperty("os.name", "Windows 10");
        assertTrue(QTSession.isCurrentOS(2));
    }
}
