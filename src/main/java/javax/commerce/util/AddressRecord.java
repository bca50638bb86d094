package javax.commerce.util;

import java.io.Serializable;

/**
 * A postal address, kept with the buyer it belongs to.
 */
public class AddressRecord implements Serializable
{
}
