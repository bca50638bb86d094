/*
 * Walks through the library once. It prints a money sum before any session exists. Then, inside an
 * open session, it builds a small offscreen graphics world and reports its pixel byte count, plays
 * a raw sound, stores and reads back a movie's name as user data, and turns a frame number into
 * time code text. The finally block closes the session even when a step throws, and closing
 * disposes the native objects the session still records.
 */
import javax.commerce.util.Money;

import quicktime.QTSession;
import quicktime.qd.QDGraphics;
import quicktime.qd.QDRect;
import quicktime.sound.SndHandle;
import quicktime.sound.Sound;
import quicktime.std.movies.Movie;
import quicktime.std.movies.Track;
import quicktime.std.movies.media.TimeCodeMedia;
import quicktime.std.movies.media.UserData;
import quicktime.std.qtcomponents.TimeCodeDef;
import quicktime.util.RawEncodedImage;

/**
 * Opens a session, uses each part of the library once, and closes the session.
 */
public class Example {
    public static void main(String[] args) throws Exception {
        System.out.println("money: " + Money.Make("12.50 USD").plus(Money.Make("7.25 USD")).times(2));
        QTSession.open();
        try {
            QDGraphics world = new QDGraphics(32, new QDRect(0, 0, 4, 3));
            System.out.println("graphics: a " + world.getPortRect().getWidth() + "x" + world.getPortRect().getHeight()
                               + " offscreen world holds " + RawEncodedImage.fromPixMap(world.getPixMap()).getSize() + " bytes of pixels");

            SndHandle sound = new SndHandle(1, 22050f, 8, 0x72617720); // mono 8-bit 'raw '
            sound.appendSoundBuffer(22050);
            Sound.play(sound);
            System.out.println("sound: played a " + sound.getSize() + "-byte sound resource");

            Movie movie = new Movie();
            UserData.fromMovie(movie).addText("my movie", 0x6e616d65, 1, 0); // 'name'
            // Reads the name back with the same three arguments it was stored with.
            System.out.println("movies: a movie named \"" + UserData.fromMovie(movie).getTextAsString(0x6e616d65, 1, 0) + "\"");

            TimeCodeDef def = new TimeCodeDef();
            def.setFramesPerSecond(25);
            // 93132 frames at 25 per second are 3725 seconds plus 7 frames, that is 1 hour, 2
            // minutes, 5 seconds and 7 frames.
            System.out.println("components: frame 93132 at 25 fps is time code "
                               + new TimeCodeMedia(new Track(movie, 0, 0, 0), 2500).getHandler().timeCodeToString(def, 93132));
        } finally {
            QTSession.close();
        }
    }
}
