/*
 * Creates a track's media of a given type and time scale through native calls, and hands back a
 * handler object chosen by that type. The type is kept in mediaType at construction, so getHandler
 * picks the subclass without asking the host. An error from either native call is raised as
 * StdQTException.
 */
package quicktime.std.movies.media;

import java.security.AccessController;
import java.security.PrivilegedAction;

import quicktime.QTException;
import quicktime.QTObject;
import quicktime.jdirect.QTNative;
import quicktime.jdirect.QuickTimeLib;
import quicktime.std.StdQTException;
import quicktime.std.movies.Track;

/**
 * The media of a track: its data of one kind (video, sound, text ...) in one time scale.
 */
public class Media extends QTObject implements QuickTimeLib {
    private static Object linkage = AccessController.doPrivileged(new PrivilegedAction() {
        public Object run() {
            return QTNative.linkNativeMethods(Media.class);
        }
    });

    /**
     * Set once in the constructor; getHandler's switch reads it, and subclasses supply it through
     * super.
     */
    private int mediaType;

    /** New media of the given type (e.g. 'soun') for the track, its data in the movie's file. */
    public Media(Track track, int mediaType, int timeScale) throws QTException {
        super(allocate(track, mediaType, timeScale), track);
        this.mediaType = mediaType;
    }

    private static int allocate(Track track, int mediaType, int timeScale) throws StdQTException {
        int media = NewTrackMedia(QTObject.ID(track), mediaType, timeScale, 0, 0);
        StdQTException.checkError(GetMoviesError());
        return media;
    }

    /** The media's handler, as the handler class for the media's type. */
    public MediaHandler getHandler() throws StdQTException {
        // The error is checked before the switch, so no handler is built after a failed lookup.
        int mh = GetMediaHandler(_ID());
        StdQTException.checkError(GetMoviesError());
        // Example: media made with 0x736f756e gets a SoundMediaHandler, while an unlisted type
        // such as 'tmcd' falls to default and gets a plain MediaHandler; every handler has this
        // media as owner.
        switch (mediaType) {
        case 0x76696465: return new VideoMediaHandler(mh, this); // 'vide'
        case 0x736f756e: return new SoundMediaHandler(mh, this); // 'soun'
        case 0x74657874: return new TextMediaHandler(mh, this); // 'text'
        case 0x73707274: return new SpriteMediaHandler(mh, this); // 'sprt'
        case 0x666c7368: return new FlashMediaHandler(mh, this); // 'flsh'
        case 0x4d504547: return new MPEGMediaHandler(mh, this); // 'MPEG'
        case 0x7374726d: return new StreamMediaHandler(mh, this); // 'strm'
        case 0x6d6f6f76: return new MovieMediaHandler(mh, this); // 'moov'
        case 0x71747672: return new QTVRMediaHandler(mh, this); // 'qtvr'
        default: return new MediaHandler(mh, this);
        }
    }

    private static native int NewTrackMedia(int track, int mediaType, int timeScale, int dataRef, int dataRefType);
    private static native int GetMediaHandler(int media);
    private static native short GetMoviesError();
}
