package javax.commerce.util;

import java.beans.PropertyEditor;
import java.beans.PropertyEditorSupport;

public class QuantityEditor extends PropertyEditorSupport
	implements PropertyEditor
{
	public String getJavaInitializationString() {
		// Requires a value to be set first; Make reads Quantity.toString back.
		return "javax.commerce.util.Quantity.Make(\"" + getValue() + "\")";
	}
	
	public String getAsText() {
		return getValue().toString();
	}
	
	public void setAsText(String text) throws IllegalArgumentException {
		// Malformed text raises an Error from Make, which becomes IllegalArgumentException.
		try {
			setValue (Quantity.Make (text));
		} catch (Error e) {
			throw (new IllegalArgumentException (e.getMessage()));
		}
	}
} // class QuantityEditor
