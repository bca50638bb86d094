package javax.commerce.util;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;

/**
* ByteArrayOutputStream that can hand out its internal
* buffer as an input stream without copying it.
*/
class BAOSAdapter extends ByteArrayOutputStream
{
		public InputStream createByteArrayInputStream()
		{
			// Shares buf rather than copying it, so the stream covers only the first count bytes,
			// and later writes into buf change what it reads.
			return new ByteArrayInputStream(buf, 0, count);
		}
}
