package javax.commerce.beans;

/**
 * A bean does not fit where it was asked to.
 */
public class InvalidCommerceBeanException extends Exception
{
}
