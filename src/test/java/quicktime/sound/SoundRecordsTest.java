package quicktime.sound;

import static org.junit.Assert.*;
import static quicktime.TestSupport.*;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

import org.junit.Test;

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
        assertTrue(holdsBigEndian(stream, 0x18000) && holdsBigEndian(stream, 0x40000000) && holdsBigEndian(stream, 37));
        SCStatus back = (SCStatus) deserialize(stream);
        assertEquals(0x10000, back.getStartTime());
        assertEquals(0x20000, back.getEndTime());
        assertEquals(0x18000, back.getCurrentTime());
        assertTrue(back.getChannelBusy() && back.getChannelPaused());
        assertEquals(0x40000000, back.getChannelAttributes());
        assertEquals(37, back.getCPULoad());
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
            data.setBuffer(new QTPointer(1999, false));
            fail("16-bit samples need two bytes each");
        } catch (SoundException e) {
            assertEquals(-50, e.errorCode());
        }
        QTPointer samples = new QTPointer(2000, false);
        data.setBuffer(samples);
        assertEquals(samples._ID(), data.getBuffer()._ID());
        assertEquals(2000, data.getBuffer().getSize());

        byte[] stream = serialize(data);
        assertTrue(holdsBigEndian(stream, 0x74776f73) && holdsBigEndian(stream, 0xAC440000));
        SoundComponentData back = (SoundComponentData) deserialize(stream);
        assertEquals(2, back.getNumChannels());
        assertEquals(16, back.getSampleSize());
        assertEquals(44100f, back.getSampleRate(), 0f);
        assertEquals(1000, back.getSampleCount());
        assertEquals(0, back.getBuffer()._ID());
    }

    @Test
    public void compressionInfoAsksWithItsRecordSize() throws Exception {
        CompressionInfo info = CompressionInfo.get(0x696d6134 /* 'ima4' */, 2, 16, 44100);
        assertEquals(CompressionInfo.kNativeSize, info.getRecordSize());
    }
}
