/*
 * Drives recording from a sound input device through a 38-byte parameter block held in two copies:
 * the inherited byte array and a separately allocated native QTPointer. Every setter writes both
 * copies. The getters for count, milliseconds, buffer length and error read only the native copy,
 * which is the one SPBRecord receives. The constructor must allocate that pointer before any
 * setter runs. Pause, resume, stop and the status queries all pass the device reference read from
 * offset 0 of the native block. The status queries share six one-element arrays that
 * SPBGetRecordingStatus fills as output parameters.
 */
package quicktime.sound;

import java.security.AccessController;
import java.security.PrivilegedAction;

import quicktime.QTException;
import quicktime.QTObject;
import quicktime.QTRuntimeException;
import quicktime.jdirect.PrimitivesLib;
import quicktime.jdirect.QTNative;
import quicktime.jdirect.QuickTimeLib;
import quicktime.util.QTByteObject;
import quicktime.util.QTPointer;
import quicktime.util.QTPointerRef;

/**
 *
 * This class is used for interfacing with sound input devices. 
 */
public final class SPB extends QTByteObject
implements QuickTimeLib, PrimitivesLib
{
  /**
   * Load native stuff.
   */
  private static Object linkage;
  static Class ownClass;
  
  static 
  {
    class PrivelegedAction
    {
      void establish()
      {
        linkage = AccessController.doPrivileged(new PrivilegedAction() 
        {
          public Object run() 
          {
            return QTNative.linkNativeMethods(ownClass == null ?
              (ownClass = loadClass("quicktime.sound.SPB")) : ownClass);
          }
        });          
      }
    }    
    new PrivelegedAction().establish();
  }

  // *************************************************************************
  // * Constants
  // *************************************************************************

  /**
   * Size of this type.
   */
  public static final int kNativeSize = 38;

  //
  // private stuff
  //

  /**
   * Native copy of the parameter block. Getters read from it and
   * setters update it alongside the byte array.
   */
  private QTPointer realObject;
  /**
   * Java-side references kept alongside the block, which itself holds only IDs and a closure;
   * getDevice and getBuffer return these fields.
   */
  private SPBDevice device;
  private QTPointerRef buffer;
  private SoundRunner runner;
  
  /**
   * One-element arrays serve as out-parameters for SPBGetRecordingStatus; every status query
   * overwrites all six.
   */
  private short[] recordingStatus = new short[] { 0 };
  private short[] meterLevelValue = new short[] { 0 };
  private int[] totalSamplesToRecordVal = new int[] { 0 };
  private int[] numberOfSamplesRecordedVal = new int[] { 0 };
  private int[] totalMsecsToRecordVal = new int[] { 0 };
  private int[] numberOfMsecsRecordedVal = new int[] { 0 };
  
  // *************************************************************************
  // * Types and stuff
  // *************************************************************************

  /**
   * Create a sound parameter block record out of device, count,
   * milliseconds and buffer.
   */
  public SPB(SPBDevice device, int count, int milliseconds, QTPointerRef buffer) {
    super(kNativeSize);
    
    try 
    {
      // This must come first, because every setter below passes QTObject.ID(realObject) to a
      // native write. An allocation failure is rethrown as the unchecked QTRuntimeException, since
      // the constructor declares no checked exceptions.
      realObject = new QTPointer(kNativeSize, true);
    }
    catch (QTException e)
    {
      throw new QTRuntimeException(e);
    }
    
    // The device ID goes at offset 0, the slot that pause, resume, stop and the status calls read
    // back.
    setIntAt(0, QTObject.ID(device));
    setIntInPointer(QTObject.ID(realObject), 0, QTObject.ID(device));
    
    // buffer.getSize() dereferences buffer here, so a null buffer fails with NullPointerException
    // before count and milliseconds are set.
    setIntAt(12, buffer.getSize());
    setIntInPointer(QTObject.ID(realObject), 12, buffer.getSize());
    
    this.device = device;
    setCount(count);    
    setMilliseconds(milliseconds);
    setBuffer(buffer);
  } 

  // ************************************************************************
  // * Completion callback
  // ************************************************************************

  public void setCompletionProc(SICompletion proc) {
    
    // Any earlier runner is cleaned up before the closure at offset 20 is replaced, including when
    // proc is null.
    if (runner != null) runner.cleanup();
    
    if (proc == null) 
    {
      setIntAt(20, 0);
      setIntInPointer(QTObject.ID(realObject), 20, 0);
      runner = null;
    } 
    else 
    {
      // The closure from the new runner is stored at offset 20 in both copies.
      runner = new SoundRunner(this, proc);
      int closure = runner.getClosure();
      setIntAt(20, closure);
      setIntInPointer(QTObject.ID(realObject), 20, closure);
    }
  }

  public void removeCompletionProc() {
    setCompletionProc(null);
  }

  // *************************************************************************
  // * Proprietary struct accessors
  // *************************************************************************

  public int getCount() {
    // This reads the native copy, which can differ from the byte array if native code changes the
    // block.
    return getIntFromPointer(QTObject.ID(realObject), 4);
  }

  public void setCount(int v) {
    setIntAt(4, v);
    setIntInPointer(QTObject.ID(realObject), 4, v);
  }

  public int getBufferLength() {
    return getIntFromPointer(QTObject.ID(realObject), 12);
  }

  public int getMilliseconds() {
    return getIntFromPointer(QTObject.ID(realObject), 8);
  }

  public void setMilliseconds(int v) {
    setIntAt(8, v);
    setIntInPointer(QTObject.ID(realObject), 8, v);
  }
  
  public SPBDevice getDevice() {
    return device;
  }

  /*
   * Blocking read/write buffer pointer
   */
  public void setBuffer(QTPointerRef buffer) {
    // Offset 16 receives the buffer's ID and offset 12 its size, in both copies; the reference
    // itself is kept for getBuffer.
    setIntAt(16, QTObject.ID(buffer));
    setIntInPointer(QTObject.ID(realObject), 16, QTObject.ID(buffer));
    setIntAt(12, buffer.getSize());
    setIntInPointer(QTObject.ID(realObject), 12, buffer.getSize());
    this.buffer = buffer;
  }

  public QTPointerRef getBuffer() {
    return buffer;
  }

  /*
   * Error code when completion routine called
   */
  public short getError() {
    return getShortFromPointer(QTObject.ID(realObject), 32);
  }

  // *************************************************************************
  // * Controlling recording
  // *************************************************************************

  public void record(boolean continuously) throws SoundException {
    byte inAsync = (byte) (continuously ? 1 : 0);
    // The error slot at offset 32 is cleared in both copies before starting, so getError does not
    // report a code left over from an earlier run.
    setShortAt(32, (short) 0);
    setShortInPointer(QTObject.ID(realObject), 32, (short) 0);
    short result;
    
    // The native record call runs while holding QTNative.globalsLock, so it cannot overlap other
    // code synchronized on that lock; the error check runs after the lock is released.
    synchronized (QTNative.globalsLock) 
    {
      result = SPBRecord(QTObject.ID(realObject), inAsync);
    }
    
    SoundException.checkError(result);
  }
  
  public void pauseRecording() throws SoundException {
    // Like resume and stop, this passes the value at offset 0 of the native block, which is the
    // device ID stored by the constructor.
    SoundException.checkError(SPBPauseRecording(getIntFromPointer(QTObject.ID(realObject), 0)));
  }

  public void resumeRecording() throws SoundException {
    SoundException.checkError(SPBResumeRecording(getIntFromPointer(QTObject.ID(realObject), 0)));
  }

  public void stopRecording() throws SoundException {
    SoundException.checkError(SPBStopRecording(getIntFromPointer(QTObject.ID(realObject), 0)));
  }
  
  public boolean isRecording() throws SoundException {
    getRecordingStatus();
    // A positive status means recording and zero means not; a negative value is treated as an
    // error code, so a status of -1 throws SoundException(-1).
    if (recordingStatus[0] > 0) return true;
    if (recordingStatus[0] == 0) return false;
    throw new SoundException(recordingStatus[0]);
  }

  /*
   * Get the meter level.
   */
  public short meterLevel() throws SoundException {
    // Each accessor makes a fresh native query and returns only its own slot, so values from two
    // separate accessor calls come from different moments.
    getRecordingStatus();
    return meterLevelValue[0];
  }

  /**
   * How many samples must be recorded at max.
   */
  public int totalSamplesToRecord() throws SoundException {
    getRecordingStatus();
    return totalSamplesToRecordVal[0];
  }

  /**
   * How many samples have already been recorded.
   */
  public int numberOfSamplesRecorded() throws SoundException {
    getRecordingStatus();
    return numberOfSamplesRecordedVal[0];
  }

  public int totalMsecsToRecord() throws SoundException {
    getRecordingStatus();
    return totalMsecsToRecordVal[0];
  }  

  public int numberOfMsecsRecorded() throws SoundException {
    getRecordingStatus();
    return numberOfMsecsRecordedVal[0];
  }
  
  private final void getRecordingStatus() throws SoundException 
  {
    // checkError runs after the native call returns, so a failure surfaces as a SoundException
    // from whichever accessor made the query.
    SoundException.checkError(SPBGetRecordingStatus(getIntFromPointer(QTObject.ID(realObject), 0), 
      recordingStatus, meterLevelValue, totalSamplesToRecordVal, numberOfSamplesRecordedVal,
      totalMsecsToRecordVal, numberOfMsecsRecordedVal));
  }
  
  // ************************************************************************
  // * Native methods
  // ************************************************************************

  private static native short getShortFromPointer(int pointer, int offset);
  
  private static native int getIntFromPointer(int pointer, int offset);
  
  private static native void setIntInPointer(int pointer, int offset, int value);
  
  private static native void setShortInPointer(int pointer, int offset, short value);

  private static native short SPBRecord(int spbPtr, byte inAsync);
  private static native short SPBPauseRecording(int refNum);
  private static native short SPBResumeRecording(int refNum);
  private static native short SPBStopRecording(int refNum);
  private static native short SPBGetRecordingStatus(int refNum, short[] recordingStatus, 
    short[] meterLevel, int[] totalSamplesToRecord, int[] numberOfSamplesRecorded,
    int[] totalMsecsToRecord, int[] numberOfMsecsRecorded);
  
  static Class loadClass(String className)
  {
    try 
    {
      return Class.forName(className);
    } 
    catch (ClassNotFoundException e)
    {
      throw new NoClassDefFoundError(e.getMessage());
    }
  }
}
