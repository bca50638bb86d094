/*
 * Base AWT panel for commerce widgets; its public context stays null until a host sets it.
 */
package javax.commerce.gui;

import java.awt.Panel;

import javax.commerce.beans.CommerceContext;

/**
 * A widget of the commerce user interface. Its host sets the context it runs in.
 */
public class CWidget extends Panel
{
	public CommerceContext context;
}
