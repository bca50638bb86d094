package quicktime.std.movies.media;

import java.security.AccessController;
import java.security.PrivilegedAction;

import quicktime.QTException;
import quicktime.QTObject;
import quicktime.jdirect.QTNative;
import quicktime.jdirect.QuickTimeLib;
import quicktime.qd.QDPoint;
import quicktime.std.StdQTException;
import quicktime.std.image.GraphicsMode;
import quicktime.std.image.ImageDescription;
import quicktime.std.image.Matrix;
import quicktime.util.QTUtils;
import quicktime.util.StringHandle;

/**
  The SpriteMediaHandler class provides an interface to the QuickTime
  sprite media handler. The sprite media handler manages complex
  arrangements of sprites, responds to mouse and keyboard events,
  and plays customized animations.
*/
public final class SpriteMediaHandler extends VisualMediaHandler implements QuickTimeLib{

  private static Object linkage;
  
  static {
    // The static initializer links this class's native methods inside doPrivileged before any
    // instance can call them.
    class PrivelegedAction {
      void establish(){
        linkage = AccessController.doPrivileged(
            new PrivilegedAction() {
							public Object run(){
                // The Class object is looked up only on first use and then cached in
                // spriteMediaHandlerClass.
                return QTNative.linkNativeMethods(
                  spriteMediaHandlerClass == null ?
                    (spriteMediaHandlerClass = classForName("quicktime.std.movies.media.SpriteMediaHandler")) : spriteMediaHandlerClass);
              }
            }
        );
      }
    };
    new PrivelegedAction().establish();
  }

  /**
   * Package-private, so instances are only created within this package from a native ID and its
   * owner object.
   */
  SpriteMediaHandler(int ID, Object owner) {
    super(ID, owner);
  }

  /**
    Set the transformation matrix for a sprite.
    @param spriteIndex the sprite's index.
    @param mat the transformation matrix to set.
    @exception StdQTException if an error occurs during this operation.*/
  public void setMatrix(int spriteIndex, Matrix mat) throws StdQTException {
    // Property code 1 is also the code getMatrix reads. Each setter and its getter must use the
    // same code: 4 for visibility, 5 for layer, 6 for graphics mode and 100 for image index.
    StdQTException.checkError(SpriteMediaSetSpriteProperty(_ID(), spriteIndex, 1, mat.getBytes()));
  }

  /**
    Set the visibility of a sprite.
    @param spriteIndex the sprite's index.
    @param visible <code>true</code> sets the sprite's visibilty to <code>true</code>.
    <code>false</code> sets it to <code>false</code>.
    @exception StdQTException if an error occurs during this operation.*/
  public void setVisible(int spriteIndex, boolean visible) throws StdQTException {
    // Visibility goes as a short 1 or 0, which selects the short overload of
    // SpriteMediaSetSpriteProperty. getVisible treats any nonzero value as true.
    short vis = (short)(visible ? 1 : 0);
    StdQTException.checkError(SpriteMediaSetSpriteProperty(_ID(), spriteIndex, 4, vis));
  }

  /**
    Set the layer of a sprite.
    @param spriteIndex the sprite's index.
    @param layerNum the sprites layer.
    @exception StdQTException if an error occurs during this operation.*/
  public void setLayer(int spriteIndex, int layerNum) throws StdQTException {
    // The cast keeps only the low 16 bits, so a layer outside the short range wraps. For example,
    // 32768 becomes -32768.
    StdQTException.checkError(SpriteMediaSetSpriteProperty(_ID(), spriteIndex, 5, (short)layerNum));
  }

  /**
    Set the graphics mode for compositing a sprite with its background image.
    @param spriteIndex the sprite's index.
    @param gMode the Graphics mode.
    @exception StdQTException if an error occurs during this operation.*/
  public void setGraphicsMode(int spriteIndex,GraphicsMode gMode) throws StdQTException {
    StdQTException.checkError(SpriteMediaSetSpriteProperty(_ID(), spriteIndex, 6, gMode.getBytes()));
  }

  /**
    Set the image index of a sprite.
    @param spriteIndex the sprite's index.
    @param imageIndex the image index.
    @exception StdQTException if an error occurs during this operation.*/
  public void setImageIndex(int spriteIndex, int imageIndex) throws StdQTException {
    // The same 16-bit narrowing as in setLayer applies to the image index.
    StdQTException.checkError(SpriteMediaSetSpriteProperty(_ID(), spriteIndex, 100, (short)imageIndex));
  }

  /**
    Get the transformation matrix for the given sprite.
    @param spriteIndex the sprite's index.
    @return spriteMatrix transformatio matrix.
    @exception StdQTException if an error occurs during this operation.*/
  public Matrix getMatrix(int spriteIndex) throws StdQTException {
    Matrix spriteMatrix = new Matrix();
    // The new matrix's bytes are passed as the buffer for the native call to fill.
    StdQTException.checkError(SpriteMediaGetSpriteProperty(_ID(), spriteIndex, 1, spriteMatrix.getBytes()));
    return spriteMatrix;
  }

  /**
    Get the visibility of a sprite.
    @param spriteIndex the sprite's index.
    @return spriteVisibility <code>true</code> if the sprite is visible.
    <code>false</code> if it is not visible.
    @exception StdQTException if an error occurs during this operation.*/
  public boolean getVisible(int spriteIndex) throws StdQTException {
    short[] spriteVisibility = new short[1];
    StdQTException.checkError(SpriteMediaGetSpriteProperty(_ID(), spriteIndex, 4, spriteVisibility));
    return spriteVisibility[0] != 0;
  }

  /**
    Get the layer of a sprite.
    @param spriteIndex the sprite's index.
    @return spriteLayer the sprite's layer.
    @exception StdQTException if an error occurs during this operation.*/
  public int getLayer(int spriteIndex) throws StdQTException {
    short[] spriteLayer = new short[1];
    StdQTException.checkError(SpriteMediaGetSpriteProperty(_ID(), spriteIndex, 5, spriteLayer));
    // The short widens to int with its sign kept, so results lie between -32768 and 32767.
    return spriteLayer[0];
  }

  /**
    Get the graphics mode for compositing a sprite with its background image.
    @param spriteIndex the sprite's index.
    @return spriteGraphicsMode the sprite's graphics mode.
    @exception StdQTException if an error occurs during this operation.*/
  public GraphicsMode getGraphicsMode(int spriteIndex) throws StdQTException {
    GraphicsMode spriteGraphicsMode = new GraphicsMode();
    // The new graphics mode's bytes are passed as the buffer for the native call to fill.
    StdQTException.checkError(SpriteMediaGetSpriteProperty(_ID(), spriteIndex, 6, spriteGraphicsMode.getBytes()));
    return spriteGraphicsMode;
  }

  /**
    Get the image index of a sprite.
    @param spriteIndex the sprite's index.
    @return imageIndex the image index of the sprite.
    @exception StdQTException if an error occurs during this operation.*/
  public int getImageIndex(int spriteIndex) throws StdQTException {
    short[] imageIndex = new short[1];
    StdQTException.checkError(SpriteMediaGetSpriteProperty(_ID(), spriteIndex, 100, imageIndex));
    return imageIndex[0];
  }

  /**
    Check for mouse clicks on all sprites in a sprite media.
    @param flags the flags that determine what region to use for hit testing.
    Set flags to SpriteConstants.all...
    @param loc the location to hit test. Note that this is taken to be in
    local coordinates assuming the matrix for the media is the identity matrix.
    @return ID ID of the sprite that was clicked, or 0 if no sprite was clicked.
    @exception StdQTException if an error occurs during this operation.*/
  public int hitTestAllSprites(int flags, QDPoint loc) throws StdQTException {
    // This is an out parameter, and 0 means no sprite was hit.
    int[] ID = new int[1];
    // The location is passed as a single int, as the native signature requires.
    StdQTException.checkError(SpriteMediaHitTestAllSprites(_ID(), flags, loc.getPoint(), ID));
    return ID[0];
  }

  /**
    Check for mouse clicks on a given sprite.
    @param spriteIndex the sprite's index.
    @param flags the flags that determine what region to use for hit testing.
    Set flags to SpriteConstants.all...
    @param loc the location to hit test. Note that this is taken to be in
    local coordinates assuming the matrix for the media is the identity matrix.
    @return result <code>true</code> if the specified location is within the
    given region.
    @exception StdQTException if an error occurs during this operation.*/
  public boolean hitTestOneSprite(int spriteIndex, int flags, QDPoint loc) throws StdQTException {
    byte[] result = new byte[1];
    StdQTException.checkError(SpriteMediaHitTestOneSprite(_ID(), spriteIndex, flags, loc.getPoint(), result));
    return result[0] != 0;
  }

  /**
    Get the number of sprites in a sprite track.
    @return the number of sprites in a sprite track.
    @exception StdQTException if an error occurs during this operation.*/
  public int countSprites() throws StdQTException {
    short[] numSprites = new short[1];
    StdQTException.checkError(SpriteMediaCountSprites(_ID(), numSprites));
    // Counts come back as shorts, so they never exceed 32767.
    return numSprites[0];
  }

  /**
    Get the number of images in a sprite track.
    @return the number of images in a sprite track.
    @exception StdQTException if an error occurs during this operation.*/
  public int countImages() throws StdQTException {
    short[] numImages = new short[1];
    StdQTException.checkError(SpriteMediaCountImages(_ID(), numImages));
    return numImages[0];
  }

  /**
    Get an image description from a sprite media handler.Each image in a key frame sprite media
    can have its own image description, but each frame of a non-key frame sprite media must use the
    same image description.
    @param imageIndex the image's index.
    @return imgDescription the ImageDescription object associated with the image in the sprite
    track that has the given index.
    @exception QTException if an error occurs during this operation.*/
  public ImageDescription getIndImageDescription(int imageIndex) throws QTException {
    // Unlike the other getters, this native call receives the description's ID rather than a Java
    // buffer.
    ImageDescription imgDescription = new ImageDescription(0);
    StdQTException.checkError(SpriteMediaGetIndImageDescription(_ID(), (short)imageIndex, QTObject.ID(imgDescription)));
    return imgDescription;
  }

  /**
    Get the currently displayed sample number of a sprite track.
    @return the currently displayed sample number of a sprite track.
    @exception StdQTException if an error occurs during this operation.*/
  public int getDisplayedSampleNumber() throws StdQTException {
    int[] displayedSampleNumber = new int[1];
    StdQTException.checkError(SpriteMediaGetDisplayedSampleNumber(_ID(), displayedSampleNumber));
    return displayedSampleNumber[0];
  }

  /**
    Get sprite's name.
    @param spriteIndex the sprite's index.
    @return a string containing the sprite name, or <code>""</code> if no name is set.
    @exception StdQTException if an error occurs during this operation.*/
  public String getSpriteName(int spriteIndex) throws StdQTException {
    // The name comes back as a Pascal-style string read from offset 0: a length byte followed by
    // the characters. 256 bytes hold a length byte plus up to 255 characters.
    byte[] spriteName = new byte[256];
    StdQTException.checkError(SpriteMediaGetSpriteName(_ID(), spriteIndex, spriteName));
    return QTUtils.PString2String(spriteName, 0);
  }

  /**
    Get image name of an image in the sprite image collection.
    @param imageIndex the image's index.
    @return a string containing the image name, or <code>""</code> if no name is set.
    @exception StdQTException if an error occurs during this operation.*/
  public String getImageName(int imageIndex) throws StdQTException {
    // 256 bytes hold a length byte plus up to 255 characters.
    byte[] imageName = new byte[256];
    StdQTException.checkError(SpriteMediaGetImageName(_ID(), (short)imageIndex, imageName));
    return QTUtils.PString2String(imageName, 0);
  }

  /**
    Get an sprite ID from a sprite index of a given sprite.
    @param spriteIndex the sprite's index.
    @return spriteID the sprite ID (an integer) for the given sprite.
    @exception StdQTException if an error occurs during this operation.*/
  public int spriteIndexToID(int spriteIndex) throws StdQTException {
    // The index is narrowed to short for the native call, so values outside the short range wrap.
    int[] spriteID = new int[1];
    StdQTException.checkError(SpriteMediaSpriteIndexToID(_ID(), (short)spriteIndex, spriteID));
    return spriteID[0];
  }

  /**
    Get the sprite index from a sprite ID of a given sprite.
    @param spriteID the sprite ID (an integer) for the given sprite.
    @return spriteIndex the sprite index for the given sprite ID.
    @exception StdQTException if an error occurs during this operation.*/
  public short spriteIDtoIndex(int spriteID) throws StdQTException {
    short[] spriteIndex = new short[1];
    StdQTException.checkError(SpriteMediaSpriteIDToIndex(_ID(), spriteID, spriteIndex));
    return spriteIndex[0];
  }

  /**
    Set an action variable.
    @param varID the action variable's ID.
    @param value the value to set the variable.
    @exception StdQTException if an error occurs during this operation.*/
  public void setActionVariable(int varID, float value) throws StdQTException {
      // The native call takes the value through a one-element array.
      float[] theValue = new float[1];
      theValue[0] = value;
      StdQTException.checkError(SpriteMediaSetActionVariable(_ID(), varID, theValue));
  }

  /**
    Get the value of an action variable.
    @param varID the action variable's ID.
    @return varValue the action variable value.
    @exception StdQTException if an error occurs during this operation.*/
  public float getActionVariable(int varID) throws StdQTException {
    float[] varValue = new float[1];
    StdQTException.checkError(SpriteMediaGetActionVariable(_ID(), varID, varValue));
    return varValue[0];
  }

  /**
    Set a string action variable.
    @param varID the action variable's ID.
    @param value the string value to set the variable.
    @exception StdQTException if an error occurs during this operation.*/
  public void setActionVariableToString(int varID, String value) throws StdQTException {
    // The Java string is converted to C-string bytes before it is passed.
    StdQTException.checkError(SpriteMediaSetActionVariableToString(_ID(), varID, QTUtils.String2CString(value)));
  }

  /**
    Get the value of an action String variable.
    @param varID the action variable's ID.
    @return the current string value of the variable, or <code>null</code>
    if the string could not be read from the returned handle.
    @exception StdQTException if an error occurs during this operation.*/
  public String getActionVariableAsString(int varID) throws StdQTException {
    // The native call writes a handle ID into handle[0], which starts at 0.
    int[] handle = {0};
    StdQTException.checkError(SpriteMediaGetActionVariableAsString(_ID(), varID, handle));
    try {
      // The handle is wrapped with this handler as parent and flags 1. If reading fails, the stack
      // trace is printed and null is returned instead of an exception.
      return new MyStringHandle(this,handle[0], this,1).toJavaString();
    } catch(QTException e) {
      e.printStackTrace();
      return null;
    }
  }

  /**
    Get the sprite image group ID which contains a given sprite image index.
    @param imageIndex the image's index.
    @return groupID the sprite image group ID which contains the image index.
    @exception StdQTException if an error occurs during this operation.*/
  public int getSpriteImageGroupID(int imageIndex) throws StdQTException {
    int[] groupID = new int[1];
    // Image property code 1001 reads the group ID as an int. Code 1000 in the next method reads
    // the registration point into bytes instead.
    StdQTException.checkError(SpriteMediaGetIndImageProperty (_ID(), (short) imageIndex, 1001, groupID));
    return groupID[0];
  }

  /**
    Get the image registration point.
    @param imageIndex the image index.
    @return the registration point of the image in the sprite image collection.
    @exception StdQTException if an error occurs during this operation.*/
  public QDPoint getSpriteImageRegistrationPoint(int imageIndex) throws StdQTException {
    // The native call fills this 8-byte buffer, which is then turned into a QDPoint.
    byte[] regPoint = new byte[8];
    StdQTException.checkError(SpriteMediaGetIndImageProperty(_ID(), (short)imageIndex, 1000, regPoint));
    return QDPoint.fromArray(regPoint, 8);
  }

	/**
		* Adds the specified image to an existing sprite media handler.
	 	* The image must be the same dimensions as the other images that the sprite media
		* handler contains.
		* @param imageRef the DataRef to the image to add to the sprite media handler; its type is
		* passed along with it.
		* @param dataRefType a further value passed to the native call together with the DataRef.
		* @exception StdQTException if an error occurs during this operation.
	 	*/
	 public void newImage(DataRef imageRef, int dataRefType) throws StdQTException	{
		  // The DataRef's own type is passed together with its ID, and dataRefType goes as the
		  // last native argument.
		  StdQTException.checkError(SpriteMediaNewImage(_ID(), QTObject.ID(imageRef), imageRef.getType(), dataRefType));
	 }

/**
  Deletes the specified sprite image and destroys any associated sprite image
  description.
  @param imageIndex the index of the image in the sprite media handler to dispose of.
  @exception StdQTException if an error occurs during this operation.*/
  public void disposeImage(int imageIndex) throws StdQTException {
    StdQTException.checkError(SpriteMediaDisposeImage(_ID(), (short)imageIndex));
  }

/**
  A StringHandle that keeps a reference to the SpriteMediaHandler it was created for.*/
  static class MyStringHandle extends StringHandle {
    /**
     * Holding the handler in this field keeps it reachable for as long as this handle is
     * reachable.
     */
    private final SpriteMediaHandler handler;
/**
  Create a StringHandle associated with the given id and flags.
  @param hand the SpriteMediaHandler this handle belongs to
  @param ID the id of the StringHandle
  @param owner the object that "owns" the String
  @param flags one or more of the <b>NEW</b> flags.
  @see Handle*/
    protected MyStringHandle(SpriteMediaHandler hand,int ID,Object owner,int flags) {
      super(ID, owner, flags);
      handler = hand;
    }
  }

  /**
   * Several natives are overloaded by value type (byte[], int, short and their arrays). Java picks
   * the overload from the argument's static type, so changing a cast changes which native entry is
   * called.
   */
  private static native int SpriteMediaDisposeImage(int mh, int imageIndex);
  private static native int SpriteMediaNewImage(int mh, int dataRef, int dataRefType, int desc);
  private static native int SpriteMediaSetSpriteProperty(int mh, int spriteIndex, int propertyType, byte[] propertyValue);
  private static native int SpriteMediaSetSpriteProperty(int mh, int spriteIndex, int propertyType, int propertyValue);
  private static native int SpriteMediaSetSpriteProperty(int mh, int spriteIndex, int propertyType, short propertyValue);
  private static native int SpriteMediaGetSpriteProperty(int mh, int spriteIndex, int propertyType, byte[] propertyValue);
  private static native int SpriteMediaGetSpriteProperty(int mh, int spriteIndex, int propertyType, int[] propertyValue);
  private static native int SpriteMediaGetSpriteProperty(int mh, int spriteIndex, int propertyType, short[] propertyValue);
  private static native int SpriteMediaHitTestAllSprites(int mh, int flags, int loc, int[] spriteHitID);
  private static native int SpriteMediaHitTestOneSprite(int mh, int spriteIndex, int flags, int loc, byte[] wasHit);
  private static native int SpriteMediaCountSprites(int mh, short[] numSprites);
  private static native int SpriteMediaCountImages(int mh, short[] numImages);
  private static native int SpriteMediaGetIndImageDescription(int mh, short imageIndex, int imageDescription);
  private static native int SpriteMediaGetDisplayedSampleNumber(int mh, int[] sampleNum);
  private static native int SpriteMediaGetSpriteName(int mh, int spriteIndex, byte[] spriteName);
  private static native int SpriteMediaGetImageName(int mh, short imageIndex, byte[] imageName);
  private static native int SpriteMediaSpriteIndexToID(int mh, short spriteIndex, int[] spriteID);
  private static native int SpriteMediaSpriteIDToIndex(int mh, int spriteID, short[] spriteIndex);
  private static native int SpriteMediaSetActionVariable(int mh, int variableID, float[] value);
  private static native int SpriteMediaGetActionVariable(int mh, int variableID, float[] value);
  private static native int SpriteMediaGetIndImageProperty(int mh, short imageIndex, int imageProperty, byte[] imageValue);
  private static native int SpriteMediaGetIndImageProperty(int mh, short imageIndex, int imageProperty, int[] imageValue);
  private static native int SpriteMediaSetActionVariableToString(int mh, int varID, byte[] theCString);
  private static native int SpriteMediaGetActionVariableAsString(int mh, int varID, byte[] theCString);
  private static native int SpriteMediaGetActionVariableAsString(int mh, int varID, int[] handle);

  static Class spriteMediaHandlerClass;
  /**
   * The checked ClassNotFoundException becomes NoClassDefFoundError so it can escape the static
   * initializer, and class initialization then fails.
   */
  static Class classForName(String cl) {
    try {
      return Class.forName(cl);
    }
    catch (ClassNotFoundException e) {
      throw new NoClassDefFoundError(e.getMessage());
    }  
  }    
}
