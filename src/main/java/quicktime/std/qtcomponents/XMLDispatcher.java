/*
 * Turns one Java XML callback object into a native callback closure. Each constructor stores a
 * single handler and records the name and JVM signature of the matching private method, plus a
 * procInfo value. On its first call, ID() builds an XMLMethodClosure over this object and returns
 * its native closure, which runs that private method on each callback. Each callback method
 * converts native string pointers and string arrays to Java values and calls the stored handler.
 * It returns 0, or the error code of a QTException the handler throws. cleanup drops the closure,
 * so a later ID() creates a new one.
 */
package quicktime.std.qtcomponents;

import java.security.AccessController;
import java.security.PrivilegedAction;

import quicktime.QTException;
import quicktime.jdirect.MethodClosure;
import quicktime.jdirect.PrimitivesLib;
import quicktime.jdirect.QTNative;
import quicktime.util.QTUtils;

/**
 * Helper class for XMLDocument. Sorry, nothing really to see here,
 * folks. It's just a dispatcher to get your proc pointers.
 */

final class XMLDispatcher
    implements PrimitivesLib {
  private static Object linkage;
  /**
   * Name and signature of the private callback the closure invokes, fixed by the constructor.
   */
  private String methodName;
  private String methodSig;
  /**
   * Passed unchanged to MethodClosure and set according to the callback's argument count.
   */
  private int procInfo;
  /**
   * Created lazily by ID() and reused until cleanup.
   */
  private XMLMethodClosure mMethodClosure;
  /**
   * Only the handler that matches the constructor used is set; the others stay null, and the
   * closure is built for methodName alone.
   */
  private XMLStartDocProc startDocExecute;
  private XMLEndDocProc endDocExecute;
  private XMLStartElementProc startElementExecute;
  private XMLEndElementProc endElementExecute;
  private XMLCommentProc commentExecute;
  private XMLCharDataProc charDataExecute;
  private XMLPreprocessorProc preprocessorExecute;

  static {
    new PrivelegedAction().establish();
  }

  static class PrivelegedAction {
    void establish() {
      linkage =
          AccessController.doPrivileged(
          new PrivilegedAction() {
        public Object run() {
          return QTNative.linkNativeMethods(xmlDispatcherClass ==
                                             null ?
            xmlDispatcherClass =
                        classForName("quicktime.std.qtcomponents.XMLDispatcher") :
                                                       xmlDispatcherClass);
        } });
    }
  }

  XMLDispatcher(XMLStartDocProc startDoc) {
    methodName = "startDocProc";
    // "(I)I" is the JVM descriptor of startDocProc: one int refCon in, an int error code out.
    methodSig = "(I)I";
    procInfo = 240;
    startDocExecute = startDoc;
  }

  XMLDispatcher(XMLEndDocProc endDoc) {
    methodName = "endDocProc";
    methodSig = "(I)I";
    procInfo = 240;
    endDocExecute = endDoc;
  }

  XMLDispatcher(XMLStartElementProc startElement) {
    methodName = "startElementProc";
    // "(III)I" matches startElementProc's name, attributes and refCon ints.
    methodSig = "(III)I";
    procInfo = 4080;
    startElementExecute = startElement;
  }

  XMLDispatcher(XMLEndElementProc endElement) {
    methodName = "endElementProc";
    // "(II)I" matches endElementProc's name and refCon.
    methodSig = "(II)I";
    procInfo = 1008;
    endElementExecute = endElement;
  }

  XMLDispatcher(XMLCommentProc comment) {
    methodName = "commentProc";
    methodSig = "(II)I";
    procInfo = 1008;
    commentExecute = comment;
  }

  XMLDispatcher(XMLCharDataProc charData) {
    methodName = "charDataProc";
    methodSig = "(II)I";
    procInfo = 1008;
    charDataExecute = charData;
  }

  XMLDispatcher(XMLPreprocessorProc preprocessor) {
    methodName = "preprocessorProc";
    methodSig = "(III)I";
    procInfo = 4080;
    preprocessorExecute = preprocessor;
  }

  /**
   * methods called on callback from toolbox
   */
  /*
   *  pascal OSErr (XMLStartDocProc)(voidPtr refCon);
   */
  private int startDocProc(int refCon) {
    // 0 reports success. A QTException from the handler becomes its error code and is returned to
    // the native caller instead of propagating.
    int error = 0;
    try {
      startDocExecute.execute();
    }
    catch (QTException qte) {
      error = qte.errorCode();
    }
    return error;
  }

  /*
   *  XMLEndDocProcPtr
   *  pascal OSErr (XMLEndDocProc)(voidPtr refCon);
   */
  private int endDocProc(int refCon) {
    int error = 0;
    try {
      endDocExecute.execute();
    }
    catch (QTException qte) {
      error = qte.errorCode();
    }
    return error;
  }

  /*
   *  XMLStartElementProcPtr
   *  pascal OSErr (XMLStartElementProc)(Ptr name, StringArrayPtr attributes, voidPtr refCon);
   */
  private int startElementProc(int name,
                               int attributes,
                               int refCon) {
    int error = 0;
    try {
      String _name = getStringFromPointer(name);
      // Null when the pointer is 0 or the array is empty; the handler receives that null.
      String[] _attributes = getStringsFromArrayOfPointers(attributes);
      startElementExecute.execute(_name, _attributes);
    }
    catch (QTException qte) {
      error = qte.errorCode();
    }
    return error;
  }

  /*
   *  XMLEndElementProcPtr
   *  pascal OSErr (XMLEndElementProc)(Ptr name, voidPtr refCon);
   */
  private int endElementProc(int name, int refCon) {
    int error = 0;
    try {
      String _name = getStringFromPointer(name);
      endElementExecute.execute(_name);
    }
    catch (QTException qte) {
      error = qte.errorCode();
    }
    return error;
  }

  /*
   *  typedef pascal OSErr (*XMLCommentProcPtr)(Ptr contents, voidPtr refCon);
   *  typedef UniversalProcPtr XMLCommentUPP;
   */

  private int commentProc(int contents, int refCon) {
    int error = 0;
    try {
      String _contents = getStringFromPointer(contents);
      commentExecute.execute(_contents);
    }
    catch (QTException qte) {
      error = qte.errorCode();
    }
    return error;
  }

  /*
   *  XMLCharDataProcPtr
   *  pascal OSErr (XMLCharDataProc)(Ptr contents, voidPtr refCon);
   */

  private int charDataProc(int contents, int refCon) {
    int error = 0;
    try {
      String _contents = getStringFromPointer(contents);
      charDataExecute.execute(_contents);
    }
    catch (QTException qte) {
      error = qte.errorCode();
    }
    return error;
  }

  /*
   *  XMLPreprocessorProcPtr
   *  pascal OSErr (XMLPreprocessorProc)(Ptr name, StringArrayPtr attributes, voidPtr refCon);
   */

  private int preprocessorProc(int name, int attributes, int refCon) {
    int error = 0;
    try {
      String _name = getStringFromPointer(name);
      String[] _attributes = getStringsFromArrayOfPointers(attributes);
      preprocessorExecute.execute(_name, _attributes);
    }
    catch (QTException qte) {
      error = qte.errorCode();
    }
    return error;
  }

/*
 * private utilities
*/

  private String getStringFromPointer(int p) {
    // A zero pointer or an empty string gives "" rather than null.
    String s = "";

    if (p != 0) {
      int index = 0;
      int count = 0;
      while (getByteFromPointer(p, index++) != 0) {
        count++;
      }
      // Skips the copy when the first byte is already the terminator.
      if (count > 0) {
        byte[] bytes = new byte[count];
        copyPointerToArray(p, 0, bytes, 0, count);
        s = QTUtils.CString2String(bytes, 0);
      }
    }
    return s;
  }

  private String[] getStringsFromArrayOfPointers(int p) {
    String[] strings = null;

    int count = 0;
    if (p != 0) {
      int offset = 0;
      // The pointer array ends at its first zero entry, and entries are 4 bytes apart.
      int i = getIntFromPointer(p, offset);
      while (i != 0) {
        count++;
        offset = 4 * count;
        i = getIntFromPointer(p, offset);
      }
      if (count != 0) {
        // pad to an even number of entries
        int spare = count % 2;
        // Example: three pointers followed by zero give count 3 and spare 1, so the array has four
        // slots and the last holds "".
        strings = new String[count + spare];
        for (int j = 0; j < count; j++) {
          offset = j * 4;
          int stringPointer = getIntFromPointer(p, offset);
          strings[j] = getStringFromPointer(stringPointer);
        }
        if (spare == 1) {
          strings[count] = "";
        }
      }
    }
    return strings;
  }

/*
 * package access methods
*/

  int ID() {
    // Built once; repeated calls return the same native closure until cleanup clears it.
    if (mMethodClosure == null) {
      mMethodClosure = new XMLMethodClosure(this, methodName, methodSig, procInfo);
    }
    return mMethodClosure.getClosure();
  }

  void cleanup() {
    // Drops the reference held here, so the next ID() builds a fresh closure.
    mMethodClosure = null;
  }

  /**
   * native methods
  */

  private static native byte getByteFromPointer(int pointer, int index);

  private static native int getIntFromPointer(int pointer, int index);

  private static native void copyPointerToArray(int src, int srcOffset,
                                                byte[] dst, int dstOffset,
                                                int size);

  static Class xmlDispatcherClass;

  static Class classForName(String s) {
    try {
      return Class.forName(s);
    }
    catch (ClassNotFoundException e) {
      throw new NoClassDefFoundError(e.getMessage());
    }
  }

  static class XMLMethodClosure
      extends MethodClosure {
    XMLMethodClosure(Object invoker, String methName, String methSig,
                     int procedureInfo) {
      super(invoker, methName, methSig, procedureInfo);
    }

    int getClosure() {
      // Exposes the closure value inherited from MethodClosure to ID().
      return closure;
    }
  }

}
