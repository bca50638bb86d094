package javax.commerce.util;

import java.beans.PropertyEditor;
import java.beans.PropertyEditorSupport;

/**
 * Provides a PropertyEditor for the Money class so customizers can easily build 
 * currency dependent UI elements without having to write custom editors.
 */
public class MoneyEditor extends PropertyEditorSupport implements PropertyEditor {

    /**
     * This is used to generate the source for the instantiation of the property 
     * value.
     * Retruns an expression that builds the Money object from its string representation.
     */
    public String getJavaInitializationString() {
        // For example new javax.commerce.util.MoneyUSD("$1,234.56 USD"): each currency's String
        // constructor skips its sign, the ',' separators and the trailing code.
        return "new " + getValue().getClass().getName() + "(\"" + getValue() + "\")";
    }

    /**
     * Retruns the string representation for the Money object.
     */
    public String getAsText() {
        return (getValue()).toString();
    }

    /**
     * Call Money.Make() to set value from String argument.
     */
    public void setAsText(String text) throws IllegalArgumentException {
        // An unknown currency code or unparsable text becomes an IllegalArgumentException, and the
        // current value stays unchanged.
        Money newValue = null;
        try {
            newValue = Money.Make(text);
        } catch (ClassNotFoundException e) {
            Debug.printStackTrace(e);
            throw new IllegalArgumentException(e.toString());
        }
        setValue(newValue);
    }
}
