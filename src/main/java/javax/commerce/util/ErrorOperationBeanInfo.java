package javax.commerce.util;

import java.awt.Image;

import javax.commerce.beans.CommerceBean;
import javax.commerce.beans.CommerceBeanInfo;
import javax.commerce.beans.InvalidCommerceBeanException;
import javax.commerce.beans.SimpleCommerceBeanInfo;

/**
 * Bean information associated with the ErrorOperation type.
 */
public class ErrorOperationBeanInfo extends SimpleCommerceBeanInfo implements CommerceBeanInfo
{
	/**
	 * Explicit string to be used when easily identifying the bean to users.
	 */
	public static final String TYPE_NAME = "Error";
	/**
	 * Return the bean name for menus and other display.
	 */
	public String getBeanName()
	{
		// This is the name users see in menus for ErrorOperation.
		return TYPE_NAME;
	}
	/**
	 * Return an icon for the operation, if possible.
	 */
	public Image getIcon(CommerceBean o, int kind)
	{
		// No icon exists for any kind, so callers must handle null.
		return null;
	}
	/**
	 * Compatibility check; always fails.
	 */
	public boolean isCompatibleWith(Class targetType) throws InvalidCommerceBeanException
	{
		// This never returns true or false. Every caller gets an InvalidCommerceBeanException and
		// must catch it.
		throw new InvalidCommerceBeanException();
	}
}
