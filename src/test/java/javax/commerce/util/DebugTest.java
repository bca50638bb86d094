/*
 * Debug reads its switch properties in a static initializer, so each case loads a fresh copy of
 * the class in its own class loader. loadDebug sets or clears the three properties, initializes
 * the new class while they are in effect, and then clears them for other tests. The test calls
 * Debug's static methods through reflection, because the freshly loaded class is not the one this
 * test was compiled against.
 */
package javax.commerce.util;

import static org.junit.Assert.*;

import java.io.File;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.file.Files;
import java.util.Arrays;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** Debug reads its switches once, when it loads, so each case loads it afresh. */
public class DebugTest {
	@Rule public TemporaryFolder tmp = new TemporaryFolder();

	static Class<?> loadDebug(String debug, String resources, File output) throws Exception {
		String[] keys = { Debug.JPROP_DEBUG, Debug.JPROP_DEBUGRESOURCES, Debug.JPROP_DEBUG_OUT };
		String[] values = { debug, resources, output == null ? null : output.getPath() };
		try {
			for (int i = 0; i < keys.length; i++)
				if (values[i] == null) System.clearProperty(keys[i]); else System.setProperty(keys[i], values[i]);
			URL classes = Debug.class.getProtectionDomain().getCodeSource().getLocation();
			// A null parent stops delegation to the application loader, so Debug is loaded again
			// and, with true, initialized at once while the properties are set.
			return Class.forName(Debug.class.getName(), true, new URLClassLoader(new URL[] { classes }, null));
		} finally {
			// Cleared even when loading fails, so no switch leaks into later tests.
			for (String key : keys)
				System.clearProperty(key);
		}
	}

	@Test public void switchesChooseWhatIsWrittenToTheOutputFile() throws Exception {
		File out = tmp.newFile("debug.txt");
		// "TRUE" in upper case turns debugging on.
		Class<?> debug = loadDebug("TRUE", "true", out);
		debug.getMethod("res", String.class).invoke(null, "loaded");
		debug.getMethod("cas", String.class).invoke(null, "hidden");
		debug.getMethod("println", String.class).invoke(null, "plain");
		debug.getMethod("print", boolean.class, String.class, String.class).invoke(null, false, "yes", "no");
		// res output is written with its prefix and cas output is absent, since only debug and
		// resources were switched on. print(false, ...) writes its second text after "Debug:".
		assertEquals(Arrays.asList("|| RESOURCES DBG: loaded", "plain", "Debug:no"), Files.readAllLines(out.toPath()));
		// a category is off unless jecf.debug is true
		debug = loadDebug("yes", "true", null);
		assertFalse(debug.getField("debug").getBoolean(null));
		assertFalse(debug.getField("resources").getBoolean(null));
	}
}
