package quicktime.std.anim;

import java.awt.Dimension;
import java.security.AccessController;
import java.security.PrivilegedAction;

import quicktime.QTException;
import quicktime.QTObject;
import quicktime.jdirect.PrimitivesLib;
import quicktime.jdirect.QTNative;
import quicktime.jdirect.QuickTimeLib;
import quicktime.qd.QDDimension;
import quicktime.qd.QDPoint;
import quicktime.std.StdQTException;
import quicktime.std.image.GraphicsMode;
import quicktime.std.image.ImageDescription;
import quicktime.std.image.Matrix;
import quicktime.util.ByteEncodedImage;
import quicktime.util.EncodedImage;
import quicktime.util.IntEncodedImage;
import quicktime.util.RawEncodedImage;

/**
 * Java handle for a native sprite belonging to a SpriteWorld. Every native call here is made while
 * holding QTNative.globalsLock.
 */
public final class Sprite extends QTObject
  implements QuickTimeLib, PrimitivesLib {
	static Class spriteClass;
	private static Object linkage = AccessController.
		doPrivileged(new PrivilegedAction() {
			public Object run() {
				return QTNative.linkNativeMethods(spriteClass == null ?
					(spriteClass = loadClass("quicktime.std.anim.Sprite")):
						spriteClass);
			}
	});

	/**
	 * Wraps an existing native sprite id without creating one; SpriteWorld.hitTest uses it.
	 */
	Sprite(int id, SpriteWorld sw) throws QTException {
		super(id);
		this.sw = sw;
	}
	
	public Sprite( SpriteWorld sw, ImageDescription desc, 
		EncodedImage image, 
		Matrix matrix, 
		boolean visible, 
		int layer ) throws QTException {
		// The native sprite must exist before super() runs, so creation lives in the static
		// allocate.
		super( allocate( sw, desc, image, matrix, visible, layer ) );
		this.sw = sw;
	}

  private static int allocate( SpriteWorld sw, ImageDescription desc, 
      EncodedImage image, Matrix matrix, boolean visible, int layer)
      throws StdQTException {
		// Visibility and layer are narrowed to the native byte and short parameters. A layer
		// outside the short range wraps, so 40000 arrives as -25536.
		byte visibleFlag = (byte) (visible ? 1 : 0);
		int[] newSprite = new int[1];
    // Stays at this preset nonzero code when image is none of the three supported types, null
    // included, so checkError receives it instead of a success code.
    int errCode = -50;
    // image param can be RawEncodedImage, IntEncodedImage, & ByteEncodedImage
    synchronized (QTNative.globalsLock) {
      if (image instanceof ByteEncodedImage) {
        errCode = NewSprite(newSprite, ID(sw), ID(desc), 
                        ((ByteEncodedImage) image).getBytes(), 
                        matrix.getBytes(), visibleFlag, (short) layer);
      } else if (image instanceof IntEncodedImage) {
        errCode = NewSprite(newSprite, ID(sw), ID(desc), 
                        ((IntEncodedImage) image).getInts(), 
                        matrix.getBytes(), visibleFlag, (short) layer);
      } else if (image instanceof RawEncodedImage) {
        errCode = NewSprite(newSprite, ID(sw), ID(desc), 
                        ID((RawEncodedImage) image),
                        matrix.getBytes(), visibleFlag, (short) layer);
      }
      StdQTException.checkError(errCode);
    }
    return newSprite[0];
  }
	/**
	* Get the SpriteWorld
	* @return     sw SpriteWorld associated with this Sprite object
	*/
	public SpriteWorld getSpriteWorld() {
		return sw;
	}
	/**
	* Invalidate a sprite
	*/
	public void invalidate() {
    synchronized (QTNative.globalsLock) {
      InvalidateSprite(_ID());
    }
	}
	/**
	* Hit test a sprite
	* @param hitTestKind   kind of test (based on pixel alignment)
	* @param loc           location of hit
	* @return        true if hit; false otherwise
	* @exception QTException if QTJava error occurs
	*/
	public boolean hitTest(int hitTestKind, QDPoint loc)
	throws StdQTException {
		byte []hitFlag = new byte[] {0};
    synchronized (QTNative.globalsLock) {
      StdQTException.checkError(
          SpriteHitTest(_ID(), hitTestKind, loc.getPoint(), hitFlag));
    }
		return hitFlag[0] != 0;
	}
	/**
	* Get a Sprite's matrix
	* @return        Matrix of the Sprite
	* @exception QTException if QTJava error occurs
	*/
	public Matrix getMatrix() throws StdQTException {
		// The native call writes into matrix.getBytes(), so that array must be the matrix's own
		// storage for the returned matrix to carry the result.
		Matrix matrix = new Matrix();
    synchronized (QTNative.globalsLock) {
      StdQTException.checkError(GetSpriteProperty(_ID(), 1, 
          	matrix.getBytes()));
    }
		return matrix;
	}
	/**
	* Set the Sprite's matrix
	* @param matrix   new matrix
	* @exception QTException if QTJava error occurs
	*/
	public void setMatrix(Matrix matrix) throws StdQTException {
    synchronized (QTNative.globalsLock) {
      StdQTException.checkError(SetSpriteProperty(_ID(), 1, 
          matrix.getBytes()));
    }
	}
	/**
	* Get the Sprite's image description
	* @return        ImageDescription of the Sprite
	* @exception QTException if QTJava error occurs
	*/
	public ImageDescription getImageDescription()
		throws StdQTException {
		return ImageDescription.fromSprite(this);
	}
	/**
	 * Reads a 16-bit value at a byte offset inside a native handle.
	 */
	native private static short getShortFromHandle(int handle, int offset);
	/**
	* Get the Sprite's initial size
	* @return        Dimension of the initial size
	* @exception QTException if QTJava error occurs
	*/
	public Dimension getInitialSize()
		throws StdQTException {
		// Receives the image description handle, not a size; width and height are read from it
		// below.
		int []descHandle = new int[] {0};
    synchronized (QTNative.globalsLock) {
      StdQTException.checkError(GetSpriteProperty(_ID(), 2, 
          descHandle));
    }
		// width and height are read from the image description handle
		return new Dimension(getShortFromHandle(descHandle[0], 32),
		getShortFromHandle(descHandle[0], 34));
	}
	/**
	* Get the Sprite's original size
	* @return        QDDimension of the original size
	* @exception QTException if QTJava error occurs
	*/
	public QDDimension getOriginalSize()
		throws StdQTException {
		int []descHandle = new int[] {0};
    synchronized (QTNative.globalsLock) {
      StdQTException.checkError(GetSpriteProperty(_ID(), 2, 
          descHandle));
    }
		// Same data as getInitialSize, returned as a QDDimension.
		return new QDDimension(getShortFromHandle(descHandle[0], 32),
		getShortFromHandle(descHandle[0], 34));
	}
	/**
	* Set the Sprite's image description
	* @param desc    new image description
	* @exception QTException if QTJava error occurs
	*/
	public void setImageDescription(ImageDescription desc)
		throws StdQTException {
		int [] currentDesc = {0};
    synchronized (QTNative.globalsLock) {
      StdQTException.checkError(GetSpriteProperty(_ID(), 2, 
          currentDesc));
      // The sprite already holds this description id, so nothing is set.
      if (currentDesc[0] == ID(desc))
        return;
        StdQTException.checkError(SetSpriteProperty(_ID(), 2, 
          ID(desc)));
    }
	}
	/**
	* Get the Sprite's image data
	* @return        data of the sprite
	* @exception QTException if QTJava error occurs
	*/
	public RawEncodedImage getImageData() throws StdQTException {
		return RawEncodedImage.fromSprite( this );
	}

	/**
	* Set the Sprite's image data
	* @param image   new image data
	* @exception QTException if QTJava error occurs
	*/
	public void setImageData(EncodedImage image) throws StdQTException {
		int errCode = -50;
    synchronized (QTNative.globalsLock) {
      if (image instanceof ByteEncodedImage) {
        errCode = SetSpriteProperty(_ID(), 3, 
                        ((ByteEncodedImage) image).getBytes() );
      } else if (image instanceof IntEncodedImage) {
        errCode = SetSpriteProperty(_ID(), 3, 
                        ((IntEncodedImage) image).getInts() );
      } else if (image instanceof RawEncodedImage) {
        errCode = SetSpriteProperty(_ID(), 3, 
                        ID((RawEncodedImage) image) );
      }
      StdQTException.checkError(errCode);
    }
    // Kept after the data call and its error check, so the size is written only for data that was
    // set.
    setImageDataSize(image.getSize());
	}
	/**
	* Set sprite data if different
	* @param image  new image data
	* @return true if set and false otherwise
	* @exception QTException if QTJava error occurs
	*/
	public boolean setImageDataIfDifferent(EncodedImage image)
		throws StdQTException {
    // Data handle id before the update, compared afterwards to tell whether the native side
    // replaced it.
    int [] oldData = {0};
    synchronized (QTNative.globalsLock) {
      StdQTException.checkError(GetSpriteProperty(_ID(), 3, 
          oldData));
    }

		int errCode = -50;
    synchronized (QTNative.globalsLock) {
      if (image instanceof ByteEncodedImage) {
        errCode = SetSpriteProperty(_ID(), 3, 
                        ((ByteEncodedImage) image).getBytes() );
      } else if (image instanceof IntEncodedImage) {
        errCode = SetSpriteProperty(_ID(), 3, 
                        ((IntEncodedImage) image).getInts() );
      } else if (image instanceof RawEncodedImage) {
        errCode = SetSpriteProperty(_ID(), 3, 
                        ID((RawEncodedImage) image) );
      }
      StdQTException.checkError(errCode);
    }

    int[] newData = {0};
    synchronized (QTNative.globalsLock) {
      StdQTException.checkError(GetSpriteProperty(_ID(), 3, newData));
    }
		// Only a changed data reference counts as different, and the size property is written only
		// then.
		if (newData[0] != oldData[0]) {
			setImageDataSize(image.getSize());
			return true;
		}
		return false;
	}
	/**
	* Get the Sprite's visibility
	* @return  visibility status
	* @exception QTException if QTJava error occurs
	*/
	public boolean getVisible() throws StdQTException {
		byte []visibleFlag = new byte[] {0};
    synchronized (QTNative.globalsLock) {
      StdQTException.checkError(GetSpriteProperty(_ID(), 4, 
          visibleFlag));
    }
		return visibleFlag[0] != 0;
	}
	/**
	* Set the Sprite's visibility
	* @param visible  new visibility status
	* @exception QTException if QTJava error occurs
	*/
	public void setVisible(boolean visible) throws StdQTException {
		byte visibleFlag = (byte) (visible ? 1 : 0);
    synchronized (QTNative.globalsLock) {
      StdQTException.checkError(SetSpriteProperty(_ID(), 4, 
          visibleFlag));
    }
	}
	/**
	* Get the Sprite's layer
	* @return        layer
	* @exception QTException if QTJava error occurs
	*/
	public int getLayer() throws StdQTException {
		short []layer = new short[] {0};
    synchronized (QTNative.globalsLock) {
      StdQTException.checkError(GetSpriteProperty(_ID(), 5, 
          layer));
    }
		// The native short is sign-extended to int.
		return layer[0];
	}
	/**
		* @exception QTException if QTJava error occurs
	 */
	public void setLayer(int layer) throws StdQTException {
    synchronized (QTNative.globalsLock) {
      StdQTException.checkError(SetSpriteProperty(_ID(), 5, 
          (short) layer));
    }
	}
	/**
	* Get the Sprite's graphics mode
	* @return      graphics mode of the sprite
	* @exception QTException if QTJava error occurs
	*/
	public GraphicsMode getGraphicsMode() throws StdQTException {
		GraphicsMode gr = new GraphicsMode();
    synchronized (QTNative.globalsLock) {
      StdQTException.checkError(GetSpriteProperty(_ID(), 6, 
          gr.getBytes()));
    }
		return gr;
	}
	/**
	* Set the Sprite's graphics mode
	* @param gr  graphics mode of the sprite
	* @exception QTException if QTJava error occurs
	*/
	public void setGraphicsMode(GraphicsMode gr) throws StdQTException {
		// A null mode is ignored and leaves the current mode in place, unlike
		// SpriteWorld.setGraphicsMode, which substitutes a default.
		if (gr != null) {
      synchronized (QTNative.globalsLock) {
        StdQTException.checkError(
                    SetSpriteProperty(_ID(), 6, gr.getBytes()));
      }
    }
	}
	/**
		* @exception QTException if QTJava error occurs
	 */
	public int getImageDataSize() throws StdQTException {
		int []dataSize = new int[] {0};
    synchronized (QTNative.globalsLock) {
      StdQTException.checkError(GetSpriteProperty(_ID(), 7, 
          dataSize));
    }
		return dataSize[0];
	}
	/**
		* @exception QTException if QTJava error occurs
	 */
	public void setImageDataSize(int size) throws StdQTException {
    synchronized (QTNative.globalsLock) {
      StdQTException.checkError(SetSpriteProperty(_ID(), 7, 
          size));
    }
	}
	/**
	 * Remove the Sprite
	 */
	public void remove() {
    synchronized (QTNative.globalsLock) {
      DisposeSprite(_ID());
    }
		// After removal, getSpriteWorld returns null.
		sw = null;
		try {
			// Any Throwable from finalize is discarded, so it cannot escape remove.
			this.finalize();
		} catch (Throwable t) {}
	}
	private SpriteWorld sw;

private static native short NewSprite(int[] aSprite, int theSpriteWorld, int theImageDescription, byte[] theImageData, byte[] initialMatrix, byte initiallyVisible, short layer);
private static native short NewSprite(int[] aSprite, int theSpriteWorld, int theImageDescription, int[] theImageData, byte[] initialMatrix, byte initiallyVisible, short layer);
private static native short NewSprite(int[] aSprite, int theSpriteWorld, int theImageDescription, int imageHandle, byte[] initialMatrix, byte initiallyVisible, short layer);
private static native void InvalidateSprite(int aClip);
private static native short SpriteHitTest(int aClip, int hitTestKind, int loc, byte[] hitFlag);
private static native short GetSpriteProperty(int aClip, int propertyType, short[] theProperty);
private static native short GetSpriteProperty(int aClip, int propertyType, int[] theProperty);
private static native short GetSpriteProperty(int aClip, int propertyType, byte[] theProperty);
private static native short SetSpriteProperty(int aClip, int propertyType, short[] theProperty);
private static native short SetSpriteProperty(int aClip, int propertyType, short theProperty);
private static native short SetSpriteProperty(int aClip, int propertyType, int[] theProperty);
private static native short SetSpriteProperty(int aClip, int propertyType, int theProperty);
private static native short SetSpriteProperty(int aClip, int propertyType, byte[] theProperty);
private static native void DisposeSprite(int aClip);
   static Class loadClass(String name) {
     try {return Class.forName(name);} catch (ClassNotFoundException e) {throw new NoClassDefFoundError(e.getMessage());}}
}
