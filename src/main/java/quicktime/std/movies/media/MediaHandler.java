/*
 * Base wrapper for a media handler handle and its owner; the protected constructor limits creation
 * to subclasses and this package.
 */
package quicktime.std.movies.media;

import quicktime.QTObject;

/**
 * The handler of a media, which reads and draws or plays its data. Media.getHandler makes the
 * subclass for the media's type; other types get this class.
 */
public class MediaHandler extends QTObject {
    protected MediaHandler(int mediaHandler, Object owner) {
        super(mediaHandler, owner);
    }
}
