/*
 * Edits a java.util.Date bean property, showing and parsing text in Date's deprecated GMT and
 * string-parsing forms.
 */
package javax.commerce.util;

import java.beans.PropertyEditor;
import java.beans.PropertyEditorSupport;
import java.util.Date;

public class DateEditor extends PropertyEditorSupport implements PropertyEditor
{
	public DateEditor() { super(); }
	public String getJavaInitializationString()
	{
		// A date at 1000 ms after the epoch yields "new java.util.Date(1000L)".
		return "new java.util.Date(" + ((Date) getValue()).getTime() + "L)";
	}
	public String getAsText() {
		return ((Date) getValue()).toGMTString();
	}
	public void setAsText(String text) throws IllegalArgumentException
	{
		setValue(new Date(text));
	}
}
