/*
 * Checks that sound records held in native memory keep their values across Java serialisation, and
 * that constructors fill and check the layout the host reads. Channel status and component data
 * are filled, serialised, checked for big-endian bytes in the stream, and read back. The scheduled
 * header is inspected byte by byte at the offsets the host reads, then through its getters.
 */
package quicktime.sound;

import static org.junit.Assert.*;
import static quicktime.TestSupport.*;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

import org.junit.Test;

import quicktime.std.clocks.TimeRecord;
import quicktime.util.QTPointer;

public class SoundRecordsTest {
    @Test
    public void channelStatusSurvivesSerialisation() throws Exception {
        SCStatus status = new SndChannel(0, 0).getStatus();
        assertEquals(SCStatus.kNativeSize, status.getSize());
        // as the host fills it: times, busy and paused flags, attributes, CPU load
        ByteBuffer.wrap(status.getBytes()).order(ByteOrder.nativeOrder())
            .putInt(0x10000).putInt(0x20000).putInt(0x18000).put((byte) 1).put((byte) 0).put((byte) 1)
            .put((byte) 0).putInt(0x40000000).putInt(37);
        byte[] stream = serialize(status);
        // The stream holds these ints big-endian, whatever native order the buffer above was
        // written in.
        assertTrue(holdsBigEndian(stream, 0x18000) && holdsBigEndian(stream, 0x40000000) && holdsBigEndian(stream, 37));
        SCStatus back = (SCStatus) deserialize(stream);
        assertEquals(0x10000, back.getStartTime());
        assertEquals(0x20000, back.getEndTime());
        assertEquals(0x18000, back.getCurrentTime());
        // With flag bytes 1, 0, 1, 0, busy is read from the first byte and paused from the third.
        assertTrue(back.getChannelBusy() && back.getChannelPaused());
        assertEquals(0x40000000, back.getChannelAttributes());
        assertEquals(37, back.getCPULoad());
        // Serialising leaves the original record's values as they were.
        assertEquals(0x18000, status.getCurrentTime());
    }

    @Test
    public void bufferDescriptionHoldsABufferLargeEnough() throws Exception {
        SoundComponentData data = new SoundComponentData();
        data.setFormat(0x74776f73); // 'twos'
        data.setNumChannels(2);
        data.setSampleSize(16);
        data.setSampleRate(44100f);
        data.setSampleCount(1000);
        try {
            // 1000 samples of 16 bits need 1000 × 2 = 2000 bytes, so a 1999-byte buffer is refused
            // with error -50.
            data.setBuffer(new QTPointer(1999, false));
            fail("16-bit samples need two bytes each");
        } catch (SoundException e) {
            assertEquals(-50, e.errorCode());
        }
        QTPointer samples = new QTPointer(2000, false);
        data.setBuffer(samples);
        // The record holds the same native pointer ID as the buffer passed in.
        assertEquals(samples._ID(), data.getBuffer()._ID());
        assertEquals(2000, data.getBuffer().getSize());

        byte[] stream = serialize(data);
        // 0xAC44 is 44100, so 0xAC440000 is the sample rate as a 16.16 fixed value.
        assertTrue(holdsBigEndian(stream, 0x74776f73) && holdsBigEndian(stream, 0xAC440000));
        SoundComponentData back = (SoundComponentData) deserialize(stream);
        assertEquals(2, back.getNumChannels());
        assertEquals(16, back.getSampleSize());
        assertEquals(44100f, back.getSampleRate(), 0f);
        assertEquals(1000, back.getSampleCount());
        // The buffer's native pointer does not survive the stream and reads back as ID 0.
        assertEquals(0, back.getBuffer()._ID());
    }

    @Test
    public void compressionInfoAsksWithItsRecordSize() throws Exception {
        // The record hands the host its own native size, so the size the host sees matches what
        // was allocated.
        CompressionInfo info = CompressionInfo.get(0x696d6134 /* 'ima4' */, 2, 16, 44100);
        assertEquals(CompressionInfo.kNativeSize, info.getRecordSize());
    }

    @Test
    public void scheduledSoundHeaderCarriesItsStartTime() throws Exception {
        QTPointer samples = new QTPointer(4000, true);
        ExtScheduledSoundHeader h = new ExtScheduledSoundHeader(samples, 2, 44100f, 1000, 16, 0x74776f73, -2, 0,
                                                                new TimeRecord(600, 1234L), 3);
        // as the host reads it: buffer and size, encoding and base note, flags, start time, record size
        assertEquals(samples._ID(), h.getIntAt(0));
        assertEquals(4000, h.getIntAt(102));
        // The -2 argument lands as the byte 0xfe, and the base note reads 0x3c.
        assertEquals((byte) 0xfe, h.getByteAt(20));
        assertEquals(0x3c, h.getByteAt(21));
        assertEquals(4, h.getIntAt(66));
        // The start time record sits inline: its 64-bit value at 78 and its scale eight bytes
        // later, at 86.
        assertEquals(1234L, h.getLongAt(78));
        assertEquals(600, h.getIntAt(86));
        // The header stores its own size, and the last constructor argument, 3, follows at 98.
        assertEquals(ExtScheduledSoundHeader.kNativeSize, h.getIntAt(94));
        assertEquals(3, h.getIntAt(98));
        TimeRecord start = h.getStartTime();
        assertEquals(600, start.getScale());
        assertEquals(1234L, start.getValue());
        assertEquals(-2, h.getCompressionID());
        // In the shorter constructor below, 4000 bytes ÷ (2 channels × 2 bytes) gives the 1000
        // frames.
        assertEquals(44100f, h.getSampleRate(), 0f);

        // without a frame count the frames come from the buffer: 4000 bytes of 2 channels, 16 bits
        assertEquals(1000, new ExtScheduledSoundHeader(samples, 2, 22050f, 16, 0x74776f73).getNumFrames());
    }
}
