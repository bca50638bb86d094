/*
 * Tests a set of helpers, one method per class. It covers argument assertions, a FIFO queue with
 * waiting, a lock with a timeout, ordered name/value pairs, versions, platform matching, stream
 * copying, and streams over single zip entries. It also covers references that rebuild their
 * object after a flush, and a table that drops cleared references. The sleep helper turns
 * interruption into an unchecked exception so that lambdas can call it.
 */
package javax.commerce.util;

import static org.junit.Assert.*;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.util.Random;
import java.util.zip.ZipEntry;
import java.util.zip.ZipException;
import java.util.zip.ZipFile;
import java.util.zip.ZipOutputStream;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** Assertions, queue, lock, name/values, versions, platforms, streams, zip entries, reloadable references. */
public class HelpersTest {
	@Rule public TemporaryFolder tmp = new TemporaryFolder();

	@Test public void assertRefusesFalseAndNull() {
		Assert.notFalse(true);
		// The message argument goes unused because the value is not null.
		Assert.notNull("x", "unused");
		// Without a message, each check throws IllegalArgumentException with its own default text.
		assertEquals("boolean expression false", assertThrows(IllegalArgumentException.class, () -> Assert.notFalse(false)).getMessage());
		assertEquals("null argument", assertThrows(IllegalArgumentException.class, () -> Assert.notNull(null)).getMessage());
		assertEquals("why", assertThrows(IllegalArgumentException.class, () -> Assert.notFalse(false, "why")).getMessage());
		assertEquals("who", assertThrows(IllegalArgumentException.class, () -> Assert.notNull(null, "who")).getMessage());
	}

	@Test public void fifoGivesBackInPushOrder() throws Exception {
		FIFO fifo = new FIFO();
		assertTrue(fifo.push("a"));
		assertTrue(fifo.push("b"));
		// An equal but distinct String is refused, so duplicates are judged by equals.
		assertFalse(fifo.push(new String("a")));
		assertEquals(2, fifo.size());
		assertEquals("a", fifo.pop());
		assertEquals("b", fifo.pop());
		// Popping an empty queue returns null rather than blocking.
		assertNull(fifo.pop());
		fifo.setAllowDuplicates(true);
		fifo.push("c");
		// Once duplicates are allowed, "c" is accepted twice. Size is 2 because a and b were
		// already popped.
		assertTrue(fifo.push("c"));
		assertEquals(2, fifo.size());
	}

	@Test public void fifoWaitEndsOnPushOrTimeout() throws Exception {
		FIFO fifo = new FIFO();
		long start = System.currentTimeMillis();
		// On an empty queue the wait returns after the timeout. The 90 ms bound allows for timer
		// slack.
		fifo.waitForPop(100);
		assertTrue(System.currentTimeMillis() - start >= 90);
		new Thread(() -> { sleep(100); fifo.push("late"); }).start();
		// A timeout of 0 waits with no limit, until the other thread pushes.
		fifo.waitForPop(0);
		assertEquals("late", fifo.pop());
	}

	@Test public void lockBlocksUntilUnlockedOrTimedOut() throws Exception {
		// The 5000 ms timeout is long enough that the other thread is still blocked when it is
		// checked.
		TISLock lock = new TISLock(5000);
		lock.lock();
		boolean[] got = new boolean[1];
		Thread other = new Thread(() -> { lock.lock(); got[0] = true; lock.unlock(); });
		other.start();
		// Gives the other thread time to reach lock() and block.
		sleep(150);
		assertFalse(got[0]);
		lock.unlock();
		other.join(2000);
		assertTrue(got[0]);
		// after its timeout a waiter takes the lock anyway
		TISLock brief = new TISLock(100);
		brief.lock();
		long start = System.currentTimeMillis();
		// The thread already holds the lock, so this second call blocks until the 100 ms timeout.
		// The lock does not let its holder in again.
		brief.lock();
		assertTrue(System.currentTimeMillis() - start >= 100);
	}

	@Test public void nameValuesKeepOrderedPairs() {
		// The trailing & adds no empty pair.
		NameValues nv = new NameValues("a=1&b=2&");
		assertEquals("b", nv.getName(1));
		assertEquals("1", nv.getValue(0));
		// getNameValue joins the name and the value with a comma.
		assertEquals("b,2", nv.getNameValue(1));
		assertEquals("a=1&b=2", nv.toString());
		// Index 2 is one past the end, so the pair is appended. Here the name and value are split
		// at a colon.
		nv.setNameValue(2, "c:3");
		nv.setValue(0, "9");
		// Text without a colon is ignored, and pair 1 stays b=2.
		nv.setNameValue(1, "no colon");
		assertEquals("a=9&b=2&c=3", nv.toString());
		assertEquals("", new NameValues().toString());
		assertEquals("a=1&b=2", new NameValues("a=1&b=2").toString());
	}

	@Test public void versionsCompare() {
		Version v = new Version(1, 2);
		// Major 1 and minor 2 give 1.2.
		assertEquals(1.2, v.getVersion(), 0);
		assertEquals("1.2", v.toString());
		assertTrue(v.equals(new Version(1.2)));
		assertTrue(v.before(new Version(1.3)));
		assertTrue(v.after(new Version(1.1)));
		assertFalse(v.before(v));
		assertTrue(new Version(0).after(v));
	}

	/** Only a descriptor missing all three fields is platform independent. */
	@Test public void platformsMatchFieldByField() {
		String name = System.getProperty("os.name"), arch = System.getProperty("os.arch"), version = System.getProperty("os.version");
		assertTrue(new PlatformDescriptor(name, arch, version).isSystemCompatible());
		// A different architecture is enough to fail the match.
		assertFalse(new PlatformDescriptor(name, "z80", version).isSystemCompatible());
		assertTrue(new PlatformDescriptor().isPlatformIndependent());
		assertTrue(PlatformDescriptor.isSystemCompatible(new PlatformDescriptor()));
		assertFalse(new PlatformDescriptor(name, arch, null).isPlatformIndependent());
		// A missing version matches any version, though the descriptor is no longer platform
		// independent.
		assertTrue(new PlatformDescriptor(name, arch, null).isSystemCompatible());
		assertFalse(new PlatformDescriptor("Windows 95", "x86", null).isSystemCompatible());
	}

	@Test public void streamsAreCopiedWhole() throws Exception {
		byte[] data = new byte[2500];
		// A fixed seed makes the data the same on every run.
		new Random(1).nextBytes(data);
		assertArrayEquals(data, StreamUtil.loadStream(new ByteArrayInputStream(data)));
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		StreamUtil.copyStream(StreamUtil.createFullyBufferedInputStream(new ByteArrayInputStream(data)), out);
		assertArrayEquals(data, out.toByteArray());
	}

	@Test public void zipEntryIsReadAndItsArchiveClosed() throws Exception {
		File zip = tmp.newFile("a.zip");
		// Closing the ZipOutputStream finishes the archive before it is read.
		try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip))) {
			out.putNextEntry(new ZipEntry("a.txt"));
			out.write("hello".getBytes("UTF-8"));
			out.putNextEntry(new ZipEntry("b.txt"));
			out.write("world".getBytes("UTF-8"));
		}
		ZipEntryInputStream in = new ZipEntryInputStream(zip.getPath(), "a.txt");
		assertEquals("hello", new String(StreamUtil.loadStream(in), "UTF-8"));
		in.close();
		// Closing a second time is allowed.
		in.close();
		ZipFile archive = new ZipFile(zip);
		in = new ZipEntryInputStream(zip, archive, archive.getEntry("b.txt"));
		assertEquals('w', in.read());
		in.close();
		assertThrows(IllegalStateException.class, () -> archive.getEntry("b.txt"));
		// A missing entry gives a ZipException whose message names the entry and the archive.
		assertEquals("Cannot find c.txt in " + zip, assertThrows(ZipException.class, () -> new ZipEntryInputStream(zip, "c.txt")).getMessage());
		assertThrows(FileNotFoundException.class, () -> new ZipEntryInputStream(new File(tmp.getRoot(), "none.zip"), "a.txt"));
	}

	/**
	 * A public static class with an implicit no-argument constructor, which CLObjectRef can build
	 * from its Class.
	 */
	public static class Thing { String name; }

	static CLObjectRef thingRef() {
		return new CLObjectRef(Thing.class) {
			public void initObject(Object o) { ((Thing) o).name = "built"; }
		};
	}

	@Test public void referenceIsRebuiltOnceCleared() throws Exception {
		CLObjectRef ref = thingRef();
		// Nothing is built until the first get.
		assertNull(ref.check());
		assertEquals(Thing.class, ref.getRefClass());
		Thing first = (Thing) ref.get();
		assertEquals("built", first.name);
		assertSame(first, ref.get());
		// The reload count rises once for each object built.
		assertEquals(1, ref.getReloadCount());
		// flush clears the object, so the next get builds a new one and counts it.
		ref.flush();
		assertNull(ref.check());
		assertNotSame(first, ref.get());
		assertEquals(2, ref.getReloadCount());
		// a class that cannot be made gives null and is not counted
		CLObjectRef none = new CLObjectRef(Integer.class) { public void initObject(Object o) { } };
		assertNull(none.get());
		assertEquals(0, none.getReloadCount());
	}

	@Test public void cacheDropsClearedReferences() {
		SelfCleaningHashtable cache = new SelfCleaningHashtable();
		CLObjectRef a = thingRef(), b = thingRef();
		a.get();
		b.get();
		cache.put("a", a);
		cache.put("b", b);
		cache.put("c", "plain");
		a.flush();
		// Lookups of an unrelated key give the table the chance to drop entries whose references
		// were cleared.
		for (int i = 0; i < 4; i++)
			cache.get("c");
		assertFalse(cache.containsKey("a"));
		assertSame(b, cache.get("b"));
		// The plain value and the still-loaded reference stay, and only a is gone.
		assertEquals(2, cache.size());
	}

	static void sleep(long ms) {
		try { Thread.sleep(ms); } catch (InterruptedException e) { throw new RuntimeException(e); }
	}
}
