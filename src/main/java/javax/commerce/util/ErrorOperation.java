package javax.commerce.util;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.FlowLayout;
import java.awt.Font;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.Serializable;

import javax.commerce.base.JCM;
import javax.commerce.beans.BeanMulticaster;
import javax.commerce.beans.Operation;
import javax.commerce.beans.ServiceUI;
import javax.commerce.beans.TransactedEvent;
import javax.commerce.beans.TransactedListener;
import javax.commerce.gates.IPRelations;
import javax.commerce.gui.CWChoice;
import javax.commerce.gui.CWLabel;
import javax.commerce.gui.CWPanel;
import javax.commerce.gui.ProgressiveDisclosurePanel;
import javax.commerce.gui.ProgressiveDisclosureWidget;

/**
 * A BeanBox process step Operation bean.  This bean can be wired
 * up to critical exit checkpoints to generate error output control
 * messages.
 *
 */
public class ErrorOperation extends CWPanel 
	implements Operation, ServiceUI, PropertyChangeListener
{
	/**
	 *  Complete IP set of the properties selected.  If null, then
	 *  no properties are chosen.
	 */
	IPRelations[] currentIPSet;
	/**
	 *  Active IP.  If null, then no IP is chosen as active.
	 */
	IPRelations   currentIP;
	/**
	 *  Final exit listeners.
	 */
	private TransactedListener listeners;
	/**
	 *  Default Font use in the widget.
	 */
	private Font defaultFont;
	private Font defFont;
	private Font labelFont;
	private Font buttonFont;

	private ProgressiveDisclosurePanel folders;

	private CWPanel shortPanel1;
	private CWLabel shortPanel1label;
	private CWPanel longPanel1;
	private CWLabel longPanel1label;
	private ProgressiveDisclosureWidget pdw_top;
	
	private CWPanel shortPanel2;
	private CWLabel shortPanel2label;
	private CWPanel longPanel2;
	private CWLabel longPanel2label;
	private CWChoice protocolSelector;
	private Component protComponentView;
	private ProgressiveDisclosureWidget pdw_bot;
	boolean havePermits = false;
	private boolean done = false;
	private JCM jcm;
	private String description;
	/**
	 * Create an ErrorOperation with a border layout.
	 */
	public ErrorOperation()
	{
		setLayout(new BorderLayout());
	}
	/**
	 * Create the widgets: an error description panel and a JCM panel.
	 */
	public void initUI()
	{
		// Needs the CWidget context to be set already; otherwise this throws NullPointerException.
		Color c = context.getUIFactory().getColorStyle(24);
		folders = new ProgressiveDisclosurePanel();
		folders.setBackground(c);

		folders.setForeground(Color.black);
			
		shortPanel1 = new CWPanel();
		shortPanel1.setLayout(new FlowLayout(FlowLayout.RIGHT,10,5));
		shortPanel1label = new CWLabel(" ");
		shortPanel1label.setFont(defaultFont);
		shortPanel1.add(shortPanel1label);
	       		
		longPanel1 = new CWPanel();
		longPanel1.setLayout(new BorderLayout());
		// The description and the JCM text are read once, when the UI is built. Call
		// setDescription and setJCM before setServiceToken, or the panels show the defaults.
		longPanel1label = new CWLabel(getDescription());
		longPanel1label.setMultiline(true);
		longPanel1.add(longPanel1label);
		pdw_top = folders.addDisclosureWidget("ERROR DESCRIPTION", shortPanel1, longPanel1);

		shortPanel2 = new CWPanel();
		shortPanel2.setLayout(new FlowLayout(FlowLayout.RIGHT,10,5));
		shortPanel2label = new CWLabel(" ");
		shortPanel2label.setFont(defaultFont);
		shortPanel2.add(shortPanel2label);
	       		
		longPanel2 = new CWPanel();
		longPanel2.setLayout(new BorderLayout());
		// With no JCM set, a default is created with Operation=Error and Parameters=Unknown.
		String jcm_val = getJCM().toString();
		System.out.println(jcm_val);
		longPanel2label = new CWLabel(jcm_val);
		longPanel2label.setMultiline(true);
		longPanel2.add(longPanel2label);
		pdw_bot = folders.addDisclosureWidget("JCM", shortPanel2, longPanel2);

		add(folders,BorderLayout.CENTER);
	}
	public void dispose()
	{
		super.dispose();
	}
	/**
	 * A completely absurd process step that simply signals
	 * completion of the Error Operation.
	 */
	public void begin()
	{
		// Completion is reported synchronously to the listeners with the status "ERROR". With no
		// listeners, the call does nothing.
		TransactedEvent te = new TransactedEvent(this,"ERROR",null);
		if(listeners != null)
			listeners.transactionComplete(te);
	}
	/**
	 * Resuming at a checkpoint and cancelling are both no-ops, because this operation keeps no
	 * state between steps.
	 */
	public void beginAtCheckpoint(Serializable s) { ; }
	
	public void cancel() { ; }
	
	public void addTransactedListener(TransactedListener tl)
	{
		// listeners holds a single multicaster chain, so adding or removing returns a new head
		// that must be stored back.
		this.listeners = (TransactedListener) BeanMulticaster.add(listeners,tl);
	}
	public void removeTransactedListener(TransactedListener tl)
	{
		this.listeners = (TransactedListener) BeanMulticaster.remove(listeners,tl);
	}
	public void propertyChange(PropertyChangeEvent pce)
	{
		;
	}
		
	public synchronized void refreshDependencies()
	{
		;
	}
	public void setServiceToken(Object o)
	{
		// The token itself is ignored; this call only builds the widgets.
		initUI();
	}
	
	public JCM getJCM()
	{
		if (jcm == null)
		{
			jcm = new JCM();
			jcm.put("Operation","Error");
			jcm.put("Parameters","Unknown");
		}
		return jcm;
	}
	public void setJCM(JCM j)
	{
		jcm = j;
	}
	public String getDescription()
	{
		if (description == null)
		{
			description = "Unknown error.  Please examine the JCM section.  The most likely cause of this failure is an incompatible, old, or missing Operation.";
		}
		return description;
	}
	public void setDescription(String s)
	{
		description = s;
	}
	private void getPermits()
	{
		// The body runs only once per instance; havePermits stays true after the first call.
		if (havePermits) return;
		else
		{
			// Permits have not been fetched yet for this instantiation. Do this now. 
			System.out.println("Context = "+context);
			havePermits = true;
			return;
		}
	}
}
