/*
 * Checks that a MusicComponent stores synthesizer settings, and that an instance with no component
 * behind it turns the host's error codes into StdQTException.
 */
package quicktime.std.music;

import static org.junit.Assert.*;

import org.junit.Test;

import quicktime.std.StdQTException;

public class MusicComponentTest {
    private static final int BAD_COMPONENT_INSTANCE = 0x80008001;

    @Test
    public void setsAndReadsSynthesizerParameters() throws Exception {
        MusicComponent mc = new MusicComponent();
        mc.setKnob(3, 64);
        assertEquals(64, mc.getKnob(3));
        mc.setMasterTune(440.5f);
        assertEquals(440.5f, mc.getMasterTune(), 0f);
        String name = "Acoustic grand piano, left hand part";
        mc.setPartName(1, name);
        // Part names keep at most 31 characters.
        assertEquals(name.substring(0, 31), mc.getPartName(1));
    }

    @Test
    public void hostErrorsAreThrown() throws Exception {
        // Every call on this instance fails; where the error code is checked, it is
        // BAD_COMPONENT_INSTANCE.
        MusicComponent gone = new MusicComponent(0, null);
        try {
            gone.getMasterTune();
            fail("a negative tune is the host's error");
        } catch (StdQTException e) {
            assertEquals(BAD_COMPONENT_INSTANCE, e.errorCode());
        }
        try {
            // Only the exception type is checked here, not the code.
            gone.getKnob(3);
            fail("a knob value of 0x8000xxxx is the host's error");
        } catch (StdQTException e) {
        }
        try {
            gone.setPartName(1, "Piano");
            fail();
        } catch (StdQTException e) {
            assertEquals(BAD_COMPONENT_INSTANCE, e.errorCode());
        }
    }
}
