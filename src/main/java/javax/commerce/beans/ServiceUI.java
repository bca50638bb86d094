/*
 * Lets a host pass a bean its service token through one setter.
 */
package javax.commerce.beans;

/**
 * A bean with a user interface, built when the bean is handed its service token.
 */
public interface ServiceUI
{
	void setServiceToken(Object token);
}
