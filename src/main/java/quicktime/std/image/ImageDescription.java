/*
 * Wraps an image description handle that was given by the caller, made empty here, or taken from a
 * sprite. The owner records whose handle it is: a fresh Object for a caller's handle, null for a
 * handle made here, and the sprite for a sprite's.
 */
package quicktime.std.image;

import java.security.AccessController;
import java.security.PrivilegedAction;

import quicktime.jdirect.QTNative;
import quicktime.jdirect.QuickTimeLib;
import quicktime.std.StdQTException;
import quicktime.std.anim.Sprite;
import quicktime.util.QTHandleRef;

/**
 * A handle to the host's description of an image (its ImageDescription record).
 */
public class ImageDescription extends QTHandleRef implements QuickTimeLib {
    private static Object linkage = AccessController.doPrivileged(new PrivilegedAction() {
        public Object run() {
            return QTNative.linkNativeMethods(ImageDescription.class);
        }
    });

    /**
     * Wraps the description handle id, which belongs to whoever made it; id 0 makes a new empty
     * description, owned by this object, for a host call to size and fill.
     */
    public ImageDescription(int id) {
        // An id of 0 selects NewEmptyHandle with a null owner. Any other id keeps the given handle
        // under a new Object owner.
        this(id != 0 ? id : NewEmptyHandle(), id != 0 ? new Object() : null);
    }

    private ImageDescription(int id, Object owner) {
        super(id, owner, false);
    }

    /** The description of a sprite's image, owned by the sprite. */
    public static ImageDescription fromSprite(Sprite sprite) throws StdQTException {
        int[] desc = { 0 };
        // The sprite's handle arrives through the one-element array. A non-zero result throws
        // before anything is wrapped.
        StdQTException.checkError(GetSpriteProperty(ID(sprite), 2, desc));
        return new ImageDescription(desc[0], sprite);
    }

    private static native int NewEmptyHandle();
    private static native short GetSpriteProperty(int sprite, int property, int[] value);
}
