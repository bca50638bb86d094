/*
 * Declares how a commerce bean reports its name, an icon of a given kind and whether it fits a
 * target type.
 */
package javax.commerce.beans;

import java.awt.Image;

/**
 * What a commerce bean tells about itself beyond its BeanInfo.
 */
public interface CommerceBeanInfo
{
	String getBeanName();

	Image getIcon(CommerceBean bean, int kind);

	boolean isCompatibleWith(Class targetType) throws InvalidCommerceBeanException;
}
