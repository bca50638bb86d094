/*
 * Exposes one entry of a zip archive as an InputStream. A constructor opens or receives the
 * ZipFile and takes the entry's stream from it, and read, skip, available, mark, reset and
 * markSupported calls are forwarded to that stream. Each IOException caught here is printed and
 * rethrown unchanged. close shuts the entry stream first and then the archive, and finalize calls
 * close so the archive is released when the object is collected.
 */
package javax.commerce.util;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipException;
import java.util.zip.ZipFile;

public class ZipEntryInputStream extends InputStream {

  /**
   * The archive's path, the open archive that close shuts, and the entry's stream; close nulls
   * them so later calls find nothing to release.
   */
  File zfile;
  ZipFile zip;
  InputStream is;

  public ZipEntryInputStream(String zpath, String zentry) 
    throws IOException {

    this(new File(zpath), zentry); 	
  }

  public ZipEntryInputStream(File zpath, String zentry) 
    throws IOException {

    try {
      if (!zpath.exists())
	throw new FileNotFoundException();

      this.zfile = zpath;
      zip = new ZipFile(this.zfile);

      ZipEntry zipentry = zip.getEntry(zentry);

      // For a missing entry the archive is closed and zip nulled before throwing, so the catch
      // below rethrows the ZipException without closing the archive a second time.
      if (zipentry == null) {
	zip.close();
	zip = null;
	zfile = null;
	throw new ZipException("Cannot find " + zentry + " in " + zpath);
      }
      
      is = zip.getInputStream(zipentry);
    }
    catch (IOException ioe) {
      ioe.printStackTrace();
      if (zip != null) zip.close();
      throw ioe;
    }
    
  }
  
  /**
   * Takes an archive the caller already opened; because it is stored in zip, closing this stream
   * also closes that archive.
   */
  public ZipEntryInputStream(File zpath, ZipFile zfile, ZipEntry zipentry) 
    throws IOException {

    try {
      this.zfile = zpath;
      zip = zfile;
      is = zip.getInputStream(zipentry);
    }
    catch (IOException ioe) {
      ioe.printStackTrace();
      throw ioe;
    }
    
  }

  public int read() throws IOException { 
    try {
      return is.read(); 
    }
    catch (IOException ioe) {
      ioe.printStackTrace();
      throw ioe;
    } 
  }

  public int read(byte[] b) throws IOException { 
    try {
      return is.read(b); 
    }
    catch (IOException ioe) {
      ioe.printStackTrace();
      throw ioe;
    } 
  }

  public int read(byte[] b, int off, int len) throws IOException { 
    try {
      return is.read(b, off, len); 
    }
    catch (IOException ioe) {
      ioe.printStackTrace();
      throw ioe;
    } 
  }

  public long skip(long n) throws IOException { 
    try {
      return is.skip(n); 
    }
    catch (IOException ioe) {
      ioe.printStackTrace();
      throw ioe;
    } 
  }

  public int available() throws IOException { 
    try {
      return is.available(); 
    }
    catch (IOException ioe) {
      ioe.printStackTrace();
      throw ioe;
    } 
  }

  public void close() throws IOException { 
    try {

      // is is nulled by the first close, so a repeated close, or the one from finalize, returns
      // here at once.
      if (is == null)
	return;
      
      is.close(); 
      is = null;
      
      if (zip == null)
	return;
      
      zip.close();
      zip = null;
      
      zfile = null;

    }
    catch (IOException ioe) {
      ioe.printStackTrace();
      throw ioe;
    } 
  }

  public void mark(int i) { 
    is.mark(i); 
  }

  public void reset() throws IOException { 
    try {
      is.reset(); 
    }
    catch (IOException ioe) {
      ioe.printStackTrace();
      throw ioe;
    } 
  }

  public boolean markSupported() { 
    return is.markSupported(); 
  }

  protected void finalize() throws Throwable {
    close();
    super.finalize();
  }
}
