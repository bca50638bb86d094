/*
 * Wraps a list of equalizer band frequencies for native calls as a 6-byte buffer. The band count
 * sits at offset 0. At offset 2 is the address of a zero-filled native block holding one 4-byte
 * unsigned fixed-point value per band. Getters and setters go through that address, and
 * finalization frees the block.
 */
package quicktime.std.movies.media;

import quicktime.jdirect.InterfaceLib;
import quicktime.jdirect.PrimitivesLib;
import quicktime.jdirect.QTNative;
import quicktime.util.QTByteObject;
import quicktime.util.QTUtils;

public final class MediaEQSpectrumBands extends QTByteObject implements PrimitivesLib, InterfaceLib
{
		public MediaEQSpectrumBands(int n)
		{
			super(6);
			setShortAt(0, (short) n);
			// Four bytes per band, so 3 bands take a 12-byte block and band 2 sits at byte offset
			// 8.
			setIntAt(2, NewPtrClear(n * 4));
		}

		public short	getCount()					{ return getShortAt(0); }
		/**
		 * The index is not checked against getCount(), so callers must keep it below the count.
		 */
		public float	getFrequency(int index)				{ return QTUtils.UFix2X(getIntFromPointer(getIntAt(2), index * 4)); }
		public void		setFrequency(int i, float freq)		{ setIntInPointer(getIntAt(2), i * 4, QTUtils.X2UFix(freq)); }
	
		public String toString()
		{
			String s = getClass().getName() + "[count=" + getCount();
			if (getCount() > 0)
			{
				s += ",frequencies=[";
				// Stops one short of the last band so the last value can be appended without a
				// trailing comma.
				for (int i = 0; i < getCount() - 1; i ++)
					s += getFrequency(i) + ",";
				s += getFrequency(getCount() - 1);
				s += "]";
			}
			s += "]";
			return s;		
		}
		
		protected void finalize() throws Throwable { DisposePtr(getIntAt(2)); super.finalize(); }
	
		private static native int getIntFromPointer(int ptr, int offset);
		private static native void setIntInPointer(int ptr, int offset, int i);
		private static native int NewPtrClear(int n);
		private static native void DisposePtr(int h);


		private static Object linkage;
		static 
		{
			class PrivelegedAction { 
			    void establish() {
	 				linkage = java.security.AccessController.doPrivileged(new java.security.PrivilegedAction() {
	 					public Object run() {
							return QTNative.linkNativeMethods(MediaEQSpectrumBandsClass == null ? 
									(MediaEQSpectrumBandsClass = classForName("quicktime.std.movies.media.MediaEQSpectrumBands"))
									: MediaEQSpectrumBandsClass
									);
	 					}
	 				});
			    }
			}
			new PrivelegedAction().establish(); 
		}

		static Class classForName(String className) {
			try {
				return Class.forName(className);
			} catch (ClassNotFoundException e) {
				throw new NoClassDefFoundError(e.getMessage());
			}
		}
		static Class MediaEQSpectrumBandsClass;
}
