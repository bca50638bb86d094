/*
 * Checks time records: a 64-bit value survives conversion to a coarser scale, and addition and
 * subtraction first convert the operand to the receiver's scale.
 */
package quicktime.std.clocks;

import static org.junit.Assert.*;

import org.junit.Test;

public class TimeRecordTest {
    @Test
    public void timeArithmetic() throws Exception {
        TimeRecord t = new TimeRecord(600, 1L << 33);
        assertEquals(1L << 33, t.getValue());
        assertEquals(600, t.getScale());
        t.convertTimeScale(30);
        // Going from scale 600 to 30 divides the value by 600/30 = 20.
        assertEquals((1L << 33) / 20, t.getValue());
        assertEquals(30, t.getScale());

        TimeRecord a = new TimeRecord(600, 1200);
        a.addTime(new TimeRecord(30, 3));
        // 3 units at scale 30 are 60 at scale 600, so 1200 + 60 = 1260.
        assertEquals(1260, a.getValue());
        a.subtractTime(new TimeRecord(600, 60));
        assertEquals(1200, a.getValue());
        assertNull(a.getTimeBase());
        a.convertTime(null);
    }
}
