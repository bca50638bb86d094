/*
 * Checks UserData items keyed by type and index: text and raw data are added to movies, tracks,
 * media and free-standing lists, then counted, read back and removed. It also checks copies
 * between lists in both directions, in replace and in append mode.
 */
package quicktime.std.movies.media;

import static org.junit.Assert.*;

import org.junit.Test;

import quicktime.std.StdQTException;
import quicktime.std.movies.Movie;
import quicktime.std.movies.Track;
import quicktime.util.QTHandle;
import quicktime.util.QTPointer;

public class UserDataTest {
    private static final int NAME = 0x6e616d65, INFO = 0x696e666f; // 'name', 'info'

    @Test
    public void userDataOfMoviesTracksAndMedia() throws Exception {
        Movie movie = new Movie();
        Track track = new Track(movie, 320, 240, 0);
        Media media = new Media(track, 0x76696465, 600);
        UserData.fromMovie(movie).addText("movie", NAME, 1, 0);
        UserData.fromTrack(track).addText("track", NAME, 1, 0);
        // Non-ASCII text round-trips, as the read-back below shows.
        UserData.fromMedia(media).addText("m\u00e9dia", NAME, 1, 0);
        assertEquals("movie", UserData.fromMovie(movie).getTextAsString(NAME, 1, 0));
        assertEquals("track", UserData.fromTrack(track).getTextAsString(NAME, 1, 0));
        assertEquals("m\u00e9dia", UserData.fromMedia(media).getTextAsString(NAME, 1, 0));

        UserData ud = UserData.fromMovie(movie);
        // Index 2 under NAME adds a second item beside the first, so countType gives 2.
        ud.addText(new QTHandle("second".getBytes()), NAME, 2, 0);
        assertEquals(2, ud.countType(NAME));
        assertArrayEquals("second".getBytes(), ud.getText(NAME, 2, (short) 0).getBytes());
        ud.addData(new QTHandle(new byte[] { 1, 2, 3 }), INFO);
        assertArrayEquals(new byte[] { 1, 2, 3 }, ud.getData(INFO, 1).getBytes());
        assertEquals(1, ud.countType(INFO));
        // A type that was never added counts 0 instead of failing.
        assertEquals(0, ud.countType(0x61626364));
        ud.setDataItem(new QTPointer(2, true), INFO, 1);
        ud.removeText(NAME, 2, 0);
        ud.removeData(INFO, 1);
        try {
            // Index 3 under NAME never existed, so reading it throws with -5526.
            ud.getTextAsString(NAME, 3, 0);
            fail();
        } catch (StdQTException e) {
            assertEquals(-5526, e.errorCode());
        }
    }

    @Test
    public void copiesGoFromSourceToDestination() throws Exception {
        UserData a = new UserData(), b = new UserData(), c = new UserData();
        a.addText("a", NAME, 1, 0);
        // copyFromUserData copies the argument into this list; with false the items are appended.
        b.copyFromUserData(a, false);
        assertEquals("a", b.getTextAsString(NAME, 1, 0));
        b.addText("b", NAME, 2, 0);
        b.copyToUserData(c, true);
        assertEquals(2, c.countType(NAME));
        // With true, the destination's items are replaced, so c drops from 2 to 1.
        a.copyToUserData(c, true);
        assertEquals(1, c.countType(NAME));
        // With false, the items are appended: 1 + 2 = 3.
        c.copyFromUserData(b, false);
        assertEquals(3, c.countType(NAME));
        // The static form copies a into c; in this mode c is left with a's single item, and a is
        // unchanged.
        UserData.copyUserData(a, c, 0x72706c63); // 'rplc'
        assertEquals(1, c.countType(NAME));
        assertEquals(1, a.countType(NAME));
    }
}
