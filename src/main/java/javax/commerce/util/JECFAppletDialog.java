/*
 * Hosts an applet inside a trusted dialog and serves as both its stub and its applet context. The
 * constructor copies the JCM's key/value pairs into a Properties table that getParameter reads.
 * show wires the stub, initializes, shows the dialog, then starts the applet, and killApplet stops
 * and destroys it before handing the return object to finished. Document display goes to the
 * commerce context, and streams are kept by key in a Hashtable.
 */
package javax.commerce.util;

import java.applet.Applet;
import java.applet.AppletContext;
import java.applet.AppletStub;
import java.applet.AudioClip;
import java.awt.Image;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Properties;

import javax.commerce.base.JCM;
import javax.commerce.beans.CommerceContext;
import javax.commerce.gui.TrustedDialog;

/**
* The JECFAppletDialog is designed to allow us to host 
* applets written for testing purposes (or run as applets
* but performing some JECF function).
*
*/
public class JECFAppletDialog extends TrustedDialog implements AppletStub, AppletContext
{
	boolean active = false;
	Properties parameters;
	CommerceContext media;
	Applet applet;
	Hashtable<String, InputStream> streams = new Hashtable<String, InputStream>();

	public JECFAppletDialog(String title, CommerceContext media, Applet applet, JCM parameters)
	{
		super(null, title, media); this.media = media;
		this.applet = applet;
		this.parameters = new Properties();
		Enumeration elems = parameters.elements();
		while(elems.hasMoreElements())
		{
			// Each JCM element is taken as a pair, with entry 0 the key and entry 1 the value;
			// null pairs are skipped.
			String[] kv = (String[]) elems.nextElement();
			if(null != kv)
				this.parameters.put(kv[0], kv[1]);
		}
	} 
	public void addParameter(String parameter, String value)
	{
		parameters.put(parameter,value);
	}
	public void show()
	{
		add(applet);
		// The stub must be set before init so the applet can read parameters during
		// initialization.
		applet.setStub(this);
		active = true;
		applet.init();
		super.show();
		applet.start();
	}
	public void killApplet(Object returnObject)
	{
		// Active is cleared first so isActive already reports false while stop and destroy run.
		active = false;
		applet.stop();
		applet.destroy();
		finished(returnObject);
	}
	public void async_actionPerformed(ActionEvent ae)
	{
		;
	}
	public boolean isActive() { return active; }
	public URL getDocumentBase()
	{
		return null;
	}
	public URL getCodeBase()
	{
		return null;
	}
	public String getParameter(String parameter)
	{
		return (String) parameters.get(parameter);
	}
	public AppletContext getAppletContext()
	{
		return this;
	}
	public void appletResize(int width, int height)
	{
		// A resize request from the applet resizes the whole dialog.
		this.setSize(width, height);
	}
	public AudioClip getAudioClip(URL url)
	{
		return null;
	}
	public Image getImage(URL url)
	{
		return Toolkit.getDefaultToolkit().getImage(url);
	}
	public Applet getApplet(String name)
	{
		return null;
	}
	public Enumeration getApplets()
	{
		return null;
	}
	public void showDocument(URL where)
	{
		media.showDocument(where);
	}
	public void showDocument(URL where, String target)
	{
		media.showDocument(where, target);
	}
	/**
	 * Streams are kept by key for the hosted applet; a null stream removes the key.
	 */
	public void setStream(String key, InputStream stream) throws IOException
	{
		// Hashtable rejects null values, so a null stream removes the key instead of being stored.
		if (stream == null) streams.remove(key);
		else streams.put(key, stream);
	}
	public InputStream getStream(String key)
	{
		return streams.get(key);
	}
	public Iterator<String> getStreamKeys()
	{
		// The iterator walks the live key set and fails fast if streams change during iteration.
		return streams.keySet().iterator();
	}
}
