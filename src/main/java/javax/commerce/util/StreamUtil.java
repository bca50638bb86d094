package javax.commerce.util;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class StreamUtil {

	/**
	 * Default buffer size (in bytes) for I/O operations.
	 */
	public static final int BUFFER_SIZE = 0x400;  // 1024 bytes

	/**
	 * Copies all bytes from input stream to output stream.
	 *
	 * @param in the input stream
	 * @param out the output stream
	 */
	public static void copyStream(InputStream in, OutputStream out)
		throws IOException
	{
		// Reads in 1024-byte chunks until read returns -1. Only bytesRead bytes are written, since
		// the last read may be partial: 2500 bytes go out as 1024, 1024 and 452. Neither stream is
		// closed; out is flushed.
		byte[] buffer = new byte[BUFFER_SIZE];
		int bytesRead;
		while ((bytesRead = in.read(buffer)) != -1)
			out.write(buffer, 0, bytesRead);
		out.flush();
	}


	/**
	 * Creates a fully buffered copy of the specified input stream.
	 *
	 * @param source the source input stream
	 */
	public static InputStream createFullyBufferedInputStream(
		InputStream source) throws IOException
	{
		// The whole source is held in memory, and the source is left open. The result is taken
		// before the adapter is closed.
		BAOSAdapter adapter = new BAOSAdapter();
		copyStream(source, adapter);
		InputStream result = adapter.createByteArrayInputStream();
		adapter.close();
		return result;
	}

	/**
	 * Loads an input stream as a byte array.
	 *
	 * @param source the source input stream
	 */
	public static byte[] loadStream(InputStream source) throws IOException
	{
		BAOSAdapter adapter = new BAOSAdapter();
		copyStream(source, adapter);
		byte[] result = adapter.toByteArray();
		adapter.close();
		return result;
	}

} // class StreamUtil
