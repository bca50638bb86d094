package javax.commerce.beans;

import java.beans.SimpleBeanInfo;

/**
 * The base of a commerce bean's BeanInfo: a plain BeanInfo that also answers as a CommerceBeanInfo.
 */
public abstract class SimpleCommerceBeanInfo extends SimpleBeanInfo implements CommerceBeanInfo
{
}
