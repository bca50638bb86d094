package quicktime.std;

import org.junit.Test;

import quicktime.std.movies.Movie;

public class RestrictionSetTest {
    @Test
    public void aMoviesRestrictions() throws Exception {
        RestrictionSet set = RestrictionSet.fromMovie(new Movie());
        set.getClassCount();
        set.getSeed();
        set.getItem(0);
        RestrictionSet.getSupportedRestrictions(1);
    }
}
