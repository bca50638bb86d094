package javax.commerce.util;

import java.beans.PropertyEditor;
import java.beans.PropertyEditorSupport;

public class WeightEditor extends PropertyEditorSupport
	implements PropertyEditor
{
	public String getJavaInitializationString() {
		// Requires a value to be set first; the text is Weight.toString, which Make reads back.
		return getValue().toString();
	}
	
	public String getAsText() {
		return getValue().toString();
	}
	
	public void setAsText(String text) throws IllegalArgumentException {
		// Malformed text raises an Error from Make, not IllegalArgumentException.
		setValue (Weight.Make (text));
	}
} // class WeightEditor
