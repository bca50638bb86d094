package javax.commerce.gui;

import java.awt.Choice;

/**
 * A widget to pick one of several items.
 */
public class CWChoice extends Choice
{
}
