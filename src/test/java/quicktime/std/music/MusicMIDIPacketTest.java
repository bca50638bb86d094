/*
 * Checks that MusicMIDIPacket edits its MIDI bytes in place and caps their length, and that clones
 * and serialised copies keep their own data.
 */
package quicktime.std.music;

import static org.junit.Assert.*;
import static quicktime.TestSupport.*;

import org.junit.Test;

public class MusicMIDIPacketTest {
    @Test
    public void carriesMidiDataThroughCloneAndSerialisation() throws Exception {
        MusicMIDIPacket p = new MusicMIDIPacket(new byte[] {(byte) 0x90, 60, 100});
        p.setDataByte(2, 64);
        // Index 3 lies past the three bytes given, so the data stays three bytes long.
        p.setDataByte(3, 1);
        assertArrayEquals(new byte[] {(byte) 0x90, 60, 64}, p.getMIDIData());
        MusicMIDIPacket copy = (MusicMIDIPacket) p.clone();
        // Changing p after cloning leaves copy untouched; the 300 bytes are cut to 249.
        p.setMIDIData(new byte[300]);
        assertEquals(249, p.getMIDIData().length);
        byte[] stream = serialize(copy);
        MusicMIDIPacket back = (MusicMIDIPacket) deserialize(stream);
        assertArrayEquals(new byte[] {(byte) 0x90, 60, 64}, back.getMIDIData());
        // The reserved field reads 0 after deserialising.
        assertEquals(0, back.getReserved());
    }
}
