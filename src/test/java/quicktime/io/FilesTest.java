/*
 * Checks file aliases and opened files. An alias made from a file, from its bytes, from a relative
 * target or from a data reference must resolve back to the same path. Files opened with a
 * permission get a host reference number and close once. Rejected permissions and types fail, and
 * access is checked against the installed security manager.
 */
package quicktime.io;

import static org.junit.Assert.*;
import static quicktime.TestSupport.field;

import java.io.FilePermission;
import java.security.Permission;

import org.junit.Test;

import quicktime.QTException;
import quicktime.std.movies.media.DataRef;
import quicktime.util.QTHandle;

public class FilesTest {
    private static String path(AliasHandle alias) throws QTException {
        return alias.resolve().getPath();
    }

    @Test
    public void aliasesNameTheirFiles() throws Exception {
        QTFile f = new QTFile("/tmp/clip.mov");
        AliasHandle a = f.newAlias(true);
        // newAlias(true) gives a minimal alias, while fromTargetQTFile with false below gives a
        // full one.
        assertTrue(a.isMinimal());
        assertEquals("/tmp/clip.mov", path(a));
        byte[] bytes = new byte[a.getSize()];
        // The alias bytes are copied out and rebuilt with fromArray, which must resolve to the
        // same file.
        a.copyToArray(0, bytes, 0, bytes.length);
        assertEquals("/tmp/clip.mov", path(AliasHandle.fromArray(bytes)));
        assertFalse(AliasHandle.fromTargetQTFile(null, f, false).isMinimal());
        assertEquals("/tmp/clip.mov", path(AliasHandle.fromTargetQTFile(new QTFile("/tmp"), f, false)));

        DataRef ref = new DataRef(f);
        AliasHandle shared = AliasHandle.fromDataRef(ref);
        // The alias uses the data reference's own handle rather than a copy, so the IDs are equal.
        assertEquals(ref._ID(), shared._ID());
        assertEquals("/tmp/clip.mov", path(shared));
        try {
            // A data reference over a zeroed four-byte handle holds no alias, so the call fails
            // with -50.
            AliasHandle.fromDataRef(new DataRef(new QTHandle(4, true)));
            fail();
        } catch (QTException e) {
            assertEquals(-50, e.errorCode());
        }
    }

    @Test
    public void filesOpenWithTheirPermissionAndType() throws Exception {
        QTFile f = new QTFile("/tmp/clip.aiff");
        // The empty braces make an anonymous subclass of OpenedFile.
        OpenedFile[] files = { new OpenFile(f, 0x300), new OpenedFile(f, 0x200, OpenedFile.kMovie) {} };
        for (OpenedFile file : files) {
            assertTrue("the host's file reference number", file._ID() != 0);
            file.close();
            assertEquals(true, field(file, "closed"));
            file.close(); // a no-op
        }
        try {
            // Permission 0x400 is refused with a SecurityException whose message is the file's
            // path.
            new OpenFile(f, 0x400);
            fail();
        } catch (SecurityException e) {
            assertEquals(f.getPath(), e.getMessage());
        }
        try {
            // Type 3 is refused with error -50.
            new OpenedFile(f, 0x100, 3) {};
            fail();
        } catch (QTIOException e) {
            assertEquals(-50, e.errorCode());
        }
    }

    @Test
    public void theSecurityManagerDecidesAccess() throws Exception {
        final QTFile f = new QTFile("/tmp/locked.mov");
        final String path = f.getCanonicalPath();
        // This manager refuses only write permission on this one path and allows everything else.
        System.setSecurityManager(new SecurityManager() {
            public void checkPermission(Permission p) {
                if (p instanceof FilePermission && p.getName().equals(path) && p.getActions().contains("write"))
                    throw new SecurityException(path);
            }
        });
        try {
            // 0x100 passes, so it asks for no write permission, while 0x200 below does and is
            // refused.
            QTFile.checkSecurity(path, 0x100);
            new OpenFile(f, 0x100).close();
            try {
                QTFile.checkSecurity(path, 0x200);
                fail();
            } catch (SecurityException expected) {
            }
            try {
                // newAlias(false) also checks write access to the file.
                f.newAlias(false);
                fail();
            } catch (SecurityException expected) {
            }
        } finally {
            // Removing the manager in finally keeps it from affecting later tests.
            System.setSecurityManager(null);
        }
    }
}
