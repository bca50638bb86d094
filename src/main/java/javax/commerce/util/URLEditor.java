/*
 * Bean property editor that converts a URL value to and from text; setAsText prints a
 * malformed-URL failure and rethrows it as IllegalArgumentException.
 */
package javax.commerce.util;

import java.beans.PropertyEditor;
import java.beans.PropertyEditorSupport;
import java.net.MalformedURLException;
import java.net.URL;

public class URLEditor extends PropertyEditorSupport
	implements PropertyEditor
{
	public String getJavaInitializationString() {
		return "new java.net.URL(\"" + getValue() + "\")";
	}
	
	public String getAsText() {
		return getValue().toString();
	}
	
	public void setAsText(String text) throws IllegalArgumentException {
	
		try {
			setValue (new URL (text));
		} catch (MalformedURLException e) {
			e.printStackTrace();
			throw (new IllegalArgumentException (e.toString()));
		}
	}
} // class URLEditor
