/*
 * Converts between host forms and Java values. OSType ints and four-character strings are mapped
 * byte by byte. Signed and unsigned 16.16 fixed point and signed 8.8 fixed point are scaled by
 * 65536 or 256 to and from floats. Zero-terminated and length-prefixed byte strings are mapped to
 * and from Strings using the platform's default charset. The class holds only static methods and
 * cannot be instantiated.
 */
package quicktime.util;

/**
 * Conversions between the host's string, four-character code and fixed-point forms and Java's.
 */
public final class QTUtils {
    private QTUtils() {}

    /** Four characters from an OSType, first character in the high byte. */
    public static String fromOSType(int type) {
        // Character i comes from byte 3 - i counted from the low end, so the int 0x41424344 gives
        // "ABCD".
        char[] c = new char[4];
        for (int i = 0; i < 4; i++)
            c[i] = (char) ((type >>> (24 - 8 * i)) & 0xff);
        return new String(c);
    }

    /** The OSType of the first four characters of a string. */
    public static int toOSType(String type) {
        int t = 0;
        for (int i = 0; i < 4; i++)
            t = (t << 8) | (i < type.length() ? type.charAt(i) & 0xff : ' ');
        return t;
    }

    public static int UByte2Int(byte b) {
        return b & 0xff;
    }

    public static int UShort2Int(short s) {
        return s & 0xffff;
    }

    /** Signed 16.16 fixed point to float. */
    public static float Fix2X(int fix) {
        return fix / 65536.0f;
    }

    public static int X2Fix(float x) {
        // The cast truncates toward zero: 1.5 gives 98304, and a fraction finer than 1/65536 is
        // lost.
        return (int) (x * 65536.0f);
    }

    /** Unsigned 16.16 fixed point to float. */
    public static float UFix2X(int fix) {
        // Masking to an unsigned long keeps large values positive: 0xFFFF0000 gives 65535.0 rather
        // than a negative number.
        return (float) ((fix & 0xffffffffL) / 65536.0);
    }

    public static int X2UFix(float x) {
        // Going through long keeps values up to 2^32: 65535.0 gives 0xFFFF0000, which is negative
        // as an int but carries the right bits for UFix2X.
        return (int) (long) (x * 65536.0);
    }

    /** Signed 8.8 fixed point to float. */
    public static float ShortFix2X(short fix) {
        return fix / 256.0f;
    }

    public static short X2ShortFix(float x) {
        // 1.5 gives 384. Values outside the 8.8 range wrap when the result is cast to short.
        return (short) (x * 256.0f);
    }

    /** The text of a C string that starts at offset, up to its terminator or the array's end. */
    public static String CString2String(byte[] cString, int offset) {
        int end = offset;
        while (end < cString.length && cString[end] != 0) end++;
        return new String(cString, offset, end - offset);
    }

    /** The text of a Pascal string whose length byte is at offset. */
    public static String PString2String(byte[] pString, int offset) {
        // The length is clamped to the bytes that follow the length byte. A length byte of 10 in a
        // 5-byte array at offset 0 gives 4.
        int len = Math.min(pString[offset] & 0xff, pString.length - offset - 1);
        return new String(pString, offset + 1, len);
    }

    /** The string's bytes with a terminating zero. */
    public static byte[] String2CString(String str) {
        byte[] b = str.getBytes();
        // The new array starts zero-filled, so its last byte is already the terminator.
        byte[] c = new byte[b.length + 1];
        System.arraycopy(b, 0, c, 0, b.length);
        return c;
    }

    /** A length byte followed by at most maxLength (and at most 255) bytes of the string. */
    public static byte[] String2PString(String str, int maxLength) {
        byte[] b = str.getBytes();
        // Both limits apply: a 300-byte string with maxLength 1000 keeps 255 bytes.
        int len = Math.min(b.length, Math.min(maxLength, 255));
        byte[] p = new byte[len + 1];
        // Lengths from 128 to 255 are stored as negative bytes. Readers recover them with & 0xff.
        p[0] = (byte) len;
        System.arraycopy(b, 0, p, 1, len);
        return p;
    }
}
