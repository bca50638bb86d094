/*
 * Wraps a native sprite world, whose handle is made by allocate and passed to the QTObject
 * constructor. The constructor records the pixel size of the image port, then sends an identity
 * matrix to the native world. setBounds and getBounds convert between a rectangle and the cached
 * matrix mMatrix, and both scale against that recorded size. Each native call runs inside
 * QTNative.globalsLock, and a nonzero status becomes a StdQTException through checkError.
 */
package quicktime.std.anim;

import java.security.AccessController;
import java.security.PrivilegedAction;

import quicktime.QTException;
import quicktime.QTObject;
import quicktime.jdirect.QTNative;
import quicktime.jdirect.QuickTimeLib;
import quicktime.qd.QDColor;
import quicktime.qd.QDException;
import quicktime.qd.QDGraphics;
import quicktime.qd.QDPoint;
import quicktime.qd.QDRect;
import quicktime.qd.Region;
import quicktime.std.StdQTException;
import quicktime.std.image.GraphicsMode;
import quicktime.std.image.Matrix;

public class SpriteWorld extends QTObject implements QuickTimeLib {
	static Class spriteWorldClass;
	private static Object linkage = AccessController.
		doPrivileged(new PrivilegedAction() {
			public Object run() {
				return QTNative.linkNativeMethods(spriteWorldClass == null ?
					(spriteWorldClass = loadClass("quicktime.std.anim.SpriteWorld")):
						spriteWorldClass);
			}
	});
	private int mWidth;
	private int mHeight;
	private Matrix mMatrix = new Matrix();
	private int destPort;

	/**
	 * Runs before the object exists, so it can only pass handles through ID. A null background
	 * colour is sent to native code as a null array.
	 */
	private static int allocate( QDGraphics destGraphics, QDGraphics imgGraphics, 
      QDColor bkgndColor, QDGraphics stencil) throws StdQTException, QDException {
		int []theSpriteWorld = new int[] {0};
    synchronized (QTNative.globalsLock) {
      StdQTException.checkError(NewSpriteWorld(theSpriteWorld, ID(destGraphics), ID(imgGraphics),
                       bkgndColor == null ? null : bkgndColor.getRGBColor(),
                       ID(stencil)));
    }
		return theSpriteWorld[0];
	}
public SpriteWorld(QDGraphics destGraphics, QDGraphics imgGraphics,
		QDColor bkgndColor, QDGraphics stencil) throws QTException {
		super(allocate(destGraphics, imgGraphics, bkgndColor, stencil));
		// mWidth and mHeight must be set before any setBounds or getBounds call, because both
		// divide or multiply by them.
		setWidthHeight(imgGraphics);
		// Sends the field's fresh identity matrix to the native world, so the native state and
		// mMatrix agree from the start.
		setMatrix(this.mMatrix);
		destPort = ID(destGraphics);
}
	private void setWidthHeight(QDGraphics src) {
    synchronized (QTNative.globalsLock) {
      QDRect rect = src.getPortRect();
      mWidth = rect.getWidth();
      mHeight = rect.getHeight();
    }
	}
	/**
	 * The rectangle becomes a translate-and-scale matrix against the image port size. For example,
	 * with a 200 by 100 port and bounds at (10, 20) sized 400 by 50, tx is 10, ty is 20, sx is 2.0
	 * and sy is 0.5.
	 */
	public final void setBounds(QDRect bounds) throws StdQTException {
		Matrix matrix = new Matrix();
		matrix.setTx(bounds.getX());
		matrix.setTy(bounds.getY());
		matrix.setSx(((float) bounds.getWidth()) / mWidth);
		matrix.setSy(((float) bounds.getHeight()) / mHeight);
		setMatrix(matrix);
	}
	private int[] savedPort = { 0 };
	private int[] savedDevice = { 0 };
	private QDRect bounds = new QDRect();
	/**
	 * Inverts setBounds from mMatrix, truncating each value to int. It always returns the same
	 * QDRect instance, so each call overwrites the result of the previous one.
	 */
	public final QDRect getBounds() throws StdQTException {
		bounds.setX((int) mMatrix.getTx());
		bounds.setY((int) mMatrix.getTy());
		bounds.setWidth((int) (mMatrix.getSx() * mWidth));
		bounds.setHeight((int) (mMatrix.getSy() * mHeight));
		return bounds;
	}
	public final void setClip(Region clip) throws StdQTException {
    synchronized (QTNative.globalsLock) {
      StdQTException
          .checkError(SetSpriteWorldClip(_ID(), ID(clip)));
    }
	}
	public final void setGraphicsMode(GraphicsMode mode) throws StdQTException {
		GraphicsMode theMode = mode == null ? new GraphicsMode() : mode;
    synchronized (QTNative.globalsLock) {
      StdQTException.checkError(SetSpriteWorldGraphicsMode(_ID(), theMode
          .getGraphicsMode(), theMode.getColor().getRGBColor()));
    }
	}
	/**
	 * Returns the cached matrix itself. Changing that object does not reach the native world until
	 * setMatrix is called with it.
	 */
	public final Matrix getMatrix() {
		return mMatrix;
	}
	/**
	 * A null matrix stands for identity. mMatrix is replaced before the native call, so it holds
	 * the new matrix even if checkError then throws.
	 */
	public final void setMatrix(Matrix matrix) throws StdQTException {
    synchronized (QTNative.globalsLock) {
      mMatrix = matrix == null ? new Matrix() : matrix;
      StdQTException
          .checkError(SetSpriteWorldMatrix(_ID(), mMatrix.getBytes()));
    }
	}
	/**
	 * The result is the wake-up time that the native idle call writes into the one-element array.
	 */
	public final int idle(int flags) throws StdQTException {
		int[] nextSpriteWakeupTime = new int[1];
    synchronized (QTNative.globalsLock) {
      StdQTException.checkError(
          SpriteWorldIdle(_ID(), flags, nextSpriteWakeupTime));
    }
		return nextSpriteWakeupTime[0];
	}
	public final void invalidate(QDRect rect) throws StdQTException {
    synchronized (QTNative.globalsLock) {
      StdQTException.checkError(
          InvalidateSpriteWorld(_ID(), rect == null ? null : rect.getRect()));
    }
	}
	/**
	 * A zero sprite id means nothing was hit, and the method returns null. Otherwise each call
	 * builds a new Sprite wrapper around the native id, tied to this world.
	 */
	public final Sprite hitTest(int hitTestKind, QDPoint loc)
			throws QTException {
		int[] hitClipID = new int[1];
    synchronized (QTNative.globalsLock) {
      StdQTException.checkError(
          SpriteWorldHitTest(_ID(), hitTestKind, loc.getPoint(), hitClipID));
    }
		return hitClipID[0] == 0 ? null : new Sprite(hitClipID[0], this);
	}
	public final void setFlags(int flagBits, int whichFlags)
			throws StdQTException {
    synchronized (QTNative.globalsLock) {
      StdQTException.checkError(SetSpriteWorldFlags(_ID(), flagBits, whichFlags));
    }
	}
private static native short NewSpriteWorld(int[] theSpriteWorld, int destination, int spriteLayer, byte[] bkgndColor, int stencil);
private static native short SetSpriteWorldClip(int sw, int aClip);
private static native short SetSpriteWorldGraphicsMode(int theSpriteWorld, int mode, byte[] color);
private static native short SetSpriteWorldMatrix(int sw, byte[] spriteWorldMatrix);
private static native short SpriteWorldIdle(int theSpriteWorld, int flags, int[] nextSpriteWakeupTime);
private static native short InvalidateSpriteWorld(int theSpriteWorld, byte[] where);
private static native short SpriteWorldHitTest(int theSpriteWorld, int hitTestFlags, int where, int[] hitClipID);
private static native short SetSpriteWorldFlags(int theSpriteWorld, int flags, int flagsMask);
private static native void DisposeAllSprites(int sw);
private static native short GetMoviesError();
   static Class loadClass(String name) {
     try {return Class.forName(name);} catch (ClassNotFoundException e) {throw new NoClassDefFoundError(e.getMessage());}}
}
