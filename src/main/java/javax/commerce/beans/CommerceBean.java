package javax.commerce.beans;

/**
 * Marks the beans of a commerce process.
 */
public interface CommerceBean
{
}
