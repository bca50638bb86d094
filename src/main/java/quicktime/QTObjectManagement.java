/*
 * Keeps a static registry of native QuickTime handles, keyed by handle and mapped to a type name,
 * so they can be freed one by one or all together. add turns a QTObject's Java type into a name,
 * optionally suffixed with an underscore and a sequence ID. remove and removeAll look that name up
 * and hand it to disposeSessionObject, which picks the native disposal routine by name prefix and
 * checks its status. removeAll frees device lists, note channels, sprite worlds and sequences
 * first, then other objects, then movies, then GWorlds, holding a flag that isMember and removeAll
 * wait on. The native methods are linked in the static initializer.
 */
package quicktime;

import java.security.AccessController;
import java.security.PrivilegedAction;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import quicktime.jdirect.QTNative;
import quicktime.jdirect.QTStreamingLib;
import quicktime.jdirect.QuickDraw3DLib;
import quicktime.jdirect.QuickTimeLib;
import quicktime.jdirect.QuickTimeVRLib;
import quicktime.qd.ColorTable;
import quicktime.qd.Pict;
import quicktime.qd.PixMap;
import quicktime.qd.Polygon;
import quicktime.qd.Region;
import quicktime.sound.SPBDevice;
import quicktime.sound.SndChannel;
import quicktime.std.anim.SpriteWorld;
import quicktime.std.clocks.TimeBase;
import quicktime.std.comp.Component;
import quicktime.std.image.CSequence;
import quicktime.std.image.DSequence;
import quicktime.std.movies.AtomContainer;
import quicktime.std.movies.Movie;
import quicktime.std.movies.MovieController;
import quicktime.std.movies.MovieEditState;
import quicktime.std.movies.TrackEditState;
import quicktime.std.movies.media.UserData;
import quicktime.std.music.NoteChannel;
import quicktime.std.sg.SGDeviceList;
import quicktime.streaming.Presentation;
import quicktime.streaming.Stream;
import quicktime.util.QTHandleRef;
import quicktime.util.QTPointerRef;

final class QTObjectManagement
extends Object
implements QuickTimeLib, QuickTimeVRLib, QuickDraw3DLib, QTStreamingLib
{
  // Result of linking this class's native methods
  @SuppressWarnings("unused")
  private static java.lang.Object linkage;

	static {
    // The local class only wraps the privileged call; the class object is resolved through
    // classForName and cached in qtObjectManagementClass, and QTNative.linkNativeMethods then
    // links the native methods declared below.
    class PrivelegedAction {
      void establish() {
        linkage = AccessController.doPrivileged(
          new PrivilegedAction() {
            public java.lang.Object run() {
              return QTNative.linkNativeMethods((qtObjectManagementClass == null) ?
                qtObjectManagementClass = classForName("quicktime.QTObjectManagement") :
                qtObjectManagementClass);
            }
          }
          );
      }
    };
    new PrivelegedAction().establish();
  }
    private QTObjectManagement() {}
	static final boolean debug = false;
	static final boolean addDebug = false;
	static final boolean removeDebug = false;
	static int addCount = 0;
	static int removeCount = 0;
	/**
	 * Set by removeAll for its whole teardown; isMember and removeAll spin with Thread.yield until
	 * it is cleared.
	 */
	private static boolean lock = false;
    /**
     * Maps an Integer handle to its type name, possibly ending in an underscore and ID; created
     * lazily by add and set back to null by removeAll.
     */
    private static Hashtable qtObjs;
    /**
     * These names double as prefixes that disposeSessionObject tests with startsWith, so a
     * suffixed name such as NoteChannel_3 still selects its routine.
     */
    private static final String atomContainerName = "AtomContainer";
	private static final String componentName = "Component";
	private static final String cdSequence = "CDSequence";
    private static final String codecNameListName = "CodecNameList";
	private static final String colorTableName = "ColorTable";
	private static final String qtHandleRefName = "QTHandleRef";
	private static final String movieName = "Movie";
    private static final String movieEditStateName = "MovieEditState";
	private static final String movieControllerName = "MovieController";
    private static final String noteChannelName = "NoteChannel";
	private static final String pictName = "Pict";
	private static final String pixMapName = "PixMap";
	private static final String presentationName = "Presentation";
	private static final String qtPointerRefName = "QTPointerRef";
	private static final String qdGraphics = "QDGraphics";
	private static final String regionName = "Region";
	private static final String polygonName = "Polygon";
    private static final String sndChannelName = "SndChannel";
	private static final String spbDeviceName = "SPBDevice";
	private static final String sgDeviceListName = "SGDeviceList";
	private static final String spriteWorldName = "SpriteWorld";
	private static final String streamName = "Stream";
	private static final String timeBaseName = "TimeBase";
	private static final String trackEditStateName = "TrackEditState";
	private static final String userDataName = "UserData";

	static boolean isMember(int key) {
	    while (lock) Thread.yield();

	    // There is no table before the first add or after removeAll, so every handle counts as
	    // absent then.
	    if (qtObjs == null) return false;
	    Integer theKey = new Integer(key);
	    return qtObjs.containsKey(theKey);
	}
	
	/**
	 * Returns false and stores nothing for a null object, a zero handle, a handle already
	 * registered (the existing name is kept) or a type that maps to no name.
	 */
	static boolean add(QTObject qto, int aHandle, int seqID) {
		if (qto == null || aHandle == 0) return false;
		if (qtObjs == null) {
		    qtObjs = new Hashtable();
		}

		Integer theKey = new Integer(aHandle);
		if (qtObjs.containsKey(theKey)) {
		    return false;
		}
		// Create an entry

		String aName = null;
		if (qto instanceof Component) {
			// MovieController is tested inside the Component branch so it gets its own name and is
			// later freed with DisposeMovieController rather than CloseComponent.
			if (qto instanceof MovieController)
				aName = movieControllerName;
			else 
				aName = componentName;
		}
		else if (qto instanceof QTHandleRef) {
			if (qto instanceof Region)
				aName = regionName;
			else if (qto instanceof Polygon)
				aName = polygonName;
			else if (qto instanceof Pict)
				aName = pictName;
			else if (qto instanceof AtomContainer)
				aName = atomContainerName;
			else if (qto instanceof ColorTable)
				aName = colorTableName;
			else if (qto instanceof PixMap)
				aName = pixMapName;
			else if (qto instanceof SGDeviceList)
				aName = sgDeviceListName;
			else aName = qtHandleRefName;
		}
		else if (qto instanceof QTPointerRef) {
                    // QTPointerRef subtypes are told apart by the suffix of the runtime class name
                    // rather than by instanceof.
                    String classname = qto.getClass().getName();
			if (classname.endsWith (qdGraphics))
				aName = qdGraphics;
            else if (classname.endsWith (codecNameListName))
                aName = codecNameListName;
			else aName = qtPointerRefName;
		} else if (qto instanceof DSequence || qto instanceof CSequence)
			aName = cdSequence;
        else if (qto instanceof Movie)
			aName = movieName;
		else if (qto instanceof SpriteWorld)
			aName = spriteWorldName;
        else if (qto instanceof MovieEditState)
            aName = movieEditStateName;
        else if (qto instanceof SPBDevice)
            aName = spbDeviceName;
        else if (qto instanceof SndChannel)
            aName = sndChannelName;
		else if (qto instanceof TimeBase)
			aName = timeBaseName;
		else if (qto instanceof TrackEditState)
			aName = trackEditStateName;
        else if (qto instanceof UserData)
            aName = userDataName;
		else if (qto instanceof NoteChannel)
			aName = noteChannelName;
        else if (!QTSession.hasSecurityRestrictions()) {
            // Presentations and Streams are only tracked without security restrictions and off OS 2
            if (!QTSession.isCurrentOS(2)) {
                if (qto instanceof Presentation)
                    aName = presentationName;
                else if (qto instanceof Stream)
                    aName = streamName;
            }
        }

		if (aName == null) return false;
		// A nonzero seqID is appended after an underscore: seqID 7 on a note channel gives
		// NoteChannel_7, which pullIDFromName later turns back into 7 for NADisposeNoteChannel.
		if (seqID != 0) {
			aName = aName + "_" + Integer.toString(seqID);
		}
		qtObjs.put(theKey, aName);
		return true;
	}
	
	/**
	 * Returns false if the handle was never registered; otherwise frees it by its stored name and
	 * returns true, or rethrows the QTException once the finally block has dropped the entry. The
	 * object is passed on so a SndChannel can use its own quiet-now flag.
	 */
	static boolean remove(int aHandle, QTObject qto) throws QTException {
		Integer theKey = new Integer(aHandle);	
		if (qtObjs.containsKey(theKey)) { 
			try {
				String aName = (String)qtObjs.get(theKey);
				// The entry is removed from the table even if disposal fails
				disposeSessionObject(aHandle, aName, qto);
			}
			catch (QTException qte) {
				throw qte;
			}
			finally {
				qtObjs.remove(theKey);
			}	
			return true;
		}
		return false;
	}

	/**
	 * A failure on one handle is printed and the loops move on, so it does not stop the rest of
	 * the teardown.
	 */
	static void removeAll() {
		if (qtObjs == null) return;

		// Set lock so nothing else can access the table
		while (lock) Thread.yield();
		lock = true;

		// First dispose of the device lists, note channels, sprite worlds and sequences
		Enumeration objList = qtObjs.keys();
			
		while (objList.hasMoreElements()) {
			Integer theKey = (Integer)objList.nextElement();
			String aName = (String)qtObjs.get(theKey);
		
			// Device lists and note channels are handed their recorded name, whose "_ID" suffix
			// names the grabber or allocator that disposes them.
			if (aName.startsWith(sgDeviceListName)) {
				try {
					disposeSessionObject(theKey.intValue(), aName);
				}
				catch(QTException qte) {
					qte.printStackTrace();
				}
			}
			if (aName.startsWith(noteChannelName)) {
				try {
					disposeSessionObject(theKey.intValue(), aName);
				}
				catch(QTException qte) {
					qte.printStackTrace();
				}
			}
			// Sprite worlds and sequences need no ID, so the bare prefix is passed; it selects the
			// same routine as the stored name would.
			if (aName.startsWith(spriteWorldName)) {
				try {
					disposeSessionObject(theKey.intValue(), spriteWorldName);
				}
					catch(QTException qte) {
					qte.printStackTrace();
				}
			}
			if (aName.startsWith(cdSequence)) {
				try {
					disposeSessionObject(theKey.intValue(), cdSequence);
				}
				catch(QTException qte) {
					qte.printStackTrace();
				}
			}
		}

		// Dispose of everything else, collecting movies and GWorlds for later
		objList = qtObjs.keys();

        Vector movies = new Vector();
        Vector gworlds = new Vector();
                
		while (objList.hasMoreElements()) {
			Integer theKey = (Integer)objList.nextElement();
			String aName = (String)qtObjs.get(theKey);
		
            // put the movies on the movie list
            if (aName.startsWith(movieName) && !aName.startsWith(movieControllerName) &&
                !aName.startsWith(movieEditStateName)) {
                // MovieController and MovieEditState names also start with Movie, hence the
                // exclusions in the test above; those two are freed in this pass like other
                // objects, before any movie.
                movies.addElement(theKey);
                continue;
            }

            // put the gworlds on the gworlds list
            if (aName.startsWith(qdGraphics)) {
                gworlds.addElement(theKey);
                continue;
            }
            
            // already disposed in the first pass
			if (aName.startsWith(sgDeviceListName) ||
                aName.startsWith(noteChannelName) ||
                aName.startsWith(spriteWorldName) ||
				aName.startsWith(cdSequence))
                continue;
            
 			try {
				disposeSessionObject(theKey.intValue(), aName);
			}
				catch(QTException qte) {
				qte.printStackTrace();
			}
		}

        // get rid of the movies and the GWorlds last
        Enumeration e = movies.elements();
        while (e.hasMoreElements()) {
            Integer theKey = (Integer)e.nextElement();
            try {
                // Movies are freed by the bare Movie name, after the controllers and edit states
                // of the previous pass.
                disposeSessionObject(theKey.intValue(), movieName);
            }
                catch(QTException qte) {
                qte.printStackTrace();
            }
        }
        e = gworlds.elements();
        while (e.hasMoreElements()) {
            Integer theKey = (Integer)e.nextElement();
            try {
                // GWorlds go last of all, after the movies.
                disposeSessionObject(theKey.intValue(), qdGraphics);
            }
                catch(QTException qte) {
                qte.printStackTrace();
            }
        }
        
		// The table is emptied and then dropped; a later add creates a fresh one.
		qtObjs.clear();
		lock = false;

		qtObjs = null;
        movies.removeAllElements();
        gworlds.removeAllElements();
        movies = gworlds = null;
	}

	/**
	 * Parses the text after the last underscore, so SGDeviceList_12 gives 12; a name with no
	 * underscore gives 0.
	 */
	private static int pullIDFromName(String aName) {
		int index = aName.lastIndexOf("_");
		if (index != -1) {
			String idString = aName.substring(index + 1);
			Integer id = new Integer(idString);
			return id.intValue();
		}
		return 0;
	}

    /**
     * Only a SndChannel takes a separate path, passing its own quiet-now flag as a byte; any other
     * object, or null, falls through to the name-based routine, which passes 1 for sound channels.
     */
    private static void disposeSessionObject(int theHandle, String aName, Object qto) 
       throws QTException {
    
        if (qto == null)
            disposeSessionObject(theHandle, aName);
        else if (qto instanceof SndChannel) {
            SndChannel snd = (SndChannel) qto;
            QTException.checkError (SndDisposeChannel (theHandle, snd.isQuietNow() ? (byte) 1 : (byte) 0));
        } else
            disposeSessionObject(theHandle, aName);
    }

    /**
     * Prefixes are tested in order, and MovieEditState and MovieController come before Movie
     * because they share its prefix. A name that matches none leaves result at 0.
     */
    private static void disposeSessionObject(int theHandle, String aName) 
	throws QTException {
        
		int result = 0; // disposal
		// Extract sequence ID if any
		int seqID = 0;	// NoteChannel, SGDeviceList
		 
		// -- Handle the names that mean something
		if (aName.startsWith(atomContainerName)) {
			result = QTDisposeAtomContainer(theHandle);
		}
		else if (aName.startsWith(componentName)) {
			result = CloseComponent(theHandle);	
		}
		else if (aName.startsWith(cdSequence)) {
			result = CDSequenceEnd(theHandle);
		}
        else if (aName.startsWith(codecNameListName)) {
			result = DisposeCodecNameList(theHandle);
		}
		else if (aName.startsWith(colorTableName)) {
			DisposeCTable(theHandle);
		}
		else if (aName.startsWith(qdGraphics)) {
			DisposeGWorld(theHandle);
		}
		else if (aName.startsWith(qtHandleRefName)) {
			DisposeHandle(theHandle);
		}
        else if (aName.startsWith(movieEditStateName)) {
            result = DisposeMovieEditState(theHandle);
        }
		else if (aName.startsWith(movieControllerName)) {
			DisposeMovieController(theHandle);
		}
		else if (aName.startsWith(movieName)) {
			DisposeMovie(theHandle);
		}
		else if (aName.startsWith(noteChannelName)) {
			// Without an ID suffix seqID stays 0, no native call is made and result stays 0.
			seqID = pullIDFromName(aName);
			if (seqID != 0)
			result = NADisposeNoteChannel(seqID, theHandle);
		}
		else if (aName.startsWith(pictName)) {
			KillPicture(theHandle);
		}
		else if (aName.startsWith(pixMapName)) {
			DisposeMatte(theHandle);
		}
		else if (aName.startsWith(qtPointerRefName)) {
			DisposePtr(theHandle);
		}
		else if (aName.startsWith(regionName)) {
			DisposeRgn(theHandle);
		}
		else if (aName.startsWith(polygonName)) {
			KillPoly(theHandle);
		}
		else if (aName.startsWith(presentationName)) {
			result = QTSDisposePresentation(theHandle, 0);
		}
        else if (aName.startsWith(sndChannelName)) {
            result = SndDisposeChannel (theHandle, (byte) 1);
        }
		else if (aName.startsWith(spbDeviceName)) {
            result = SPBCloseDevice (theHandle);
        }
		else if (aName.startsWith(sgDeviceListName)) {
			seqID = pullIDFromName(aName);
			if (seqID != 0)
              result = SGDisposeDeviceList(seqID, theHandle);
		}
		else if (aName.startsWith(spriteWorldName)) {
			DisposeSpriteWorld(theHandle);
		}
		else if (aName.startsWith(streamName)) {
			result = QTSDisposeStream(theHandle, 0);
		}
		else if (aName.startsWith(timeBaseName)) {
			DisposeTimeBase(theHandle);
		}
		else if (aName.startsWith(trackEditStateName)) {
			result = DisposeTrackEditState(theHandle);
		}
        else if (aName.startsWith(userDataName)) {
            result = DisposeUserData(theHandle);
        }
       	// Only the natives that return a short or int status set result; the void ones leave it at
       	// 0.
       	QTException.checkError(result);
	}

	// ---------------------- Native methods

	private static native short QTDisposeAtomContainer(int ac);
    private static native void DisposeCTable(int ctHandle);
    private static native void DisposeHandle(int handle);
    private static native void DisposeRgn(int rgnHandle);

    private static native short DisposeCodecNameList(int cnl);
    private static native void DisposeMatte(int m);
    private static native void DisposePtr(int x);
    private static native short DisposeMovieEditState(int mes);
    private static native void DisposeTimeBase(int tb);
    private static native short DisposeTrackEditState(int tes);
    private static native short DisposeUserData(int ud);

	private static native void DisposeMovieController(int mc);
    private static native void DisposeMovie(int m);
    private static native short CloseComponent(int c);
    private static native short CDSequenceEnd(int s);
	private static native void DisposeSpriteWorld(int sw);
	private static native void KillPicture(int x);
	private static native void KillPoly(int x);
    private static native void DisposeGWorld(int gworld);
	private static native short SPBCloseDevice(int device);
	private static native short SndDisposeChannel(int sndChan, byte quietNow);
	/**
	 * The first argument of this and SGDisposeDeviceList is the ID taken from the name's suffix.
	 */
	private static native int NADisposeNoteChannel(int vers, int nac);
	private static native int SGDisposeDeviceList(int vers, int dl);
	private static native short QTSDisposePresentation(int pres, int flags);
	private static native short QTSDisposeStream(int stream, int flags);

    // finds the class
    static Class classForName (String name)
    {
       // ClassNotFoundException becomes NoClassDefFoundError, an unchecked Error, which the
       // privileged run method in the static initializer can throw without declaring it.
       try {
          return Class.forName (name);
       } catch (ClassNotFoundException exc) {
           throw new NoClassDefFoundError (exc.getMessage());
       }
    }
    
    /**
     * Null until the static initializer resolves and caches it.
     */
    static Class qtObjectManagementClass;

}
