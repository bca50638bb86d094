package quicktime.std;

import static org.junit.Assert.*;

import org.junit.Test;

import quicktime.std.movies.Movie;

public class RestrictionSetTest {
    @Test
    public void aMoviesRestrictions() throws Exception {
        RestrictionSet set = RestrictionSet.fromMovie(new Movie());
        assertEquals(0, set.getClassCount());
        assertEquals(0, set.getSeed());
        assertEquals(0, set.getItem(0));
        assertEquals(0, RestrictionSet.getSupportedRestrictions(1));
    }
}
