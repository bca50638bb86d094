/*
 * Drives the commerce GUI components on a real AWT frame and checks what they display by listing
 * the text of every visible, non-blank Label in the component tree. Each test builds a component
 * and passes it to show, which puts it on the one shared frame. The test then simulates clicks or
 * item events and compares the label lists in order. The frame is disposed after every test.
 * Because a Frame is created for each test instance, the tests need a display and cannot run
 * headless.
 */
package javax.commerce.util;

import static org.junit.Assert.*;
import static quicktime.TestSupport.roundTrip;

import java.applet.Applet;
import java.awt.Checkbox;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Label;
import java.awt.event.ItemEvent;
import java.awt.event.MouseEvent;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.commerce.base.JCM;
import javax.commerce.beans.CommerceBeans;
import javax.commerce.beans.CommerceContext;
import javax.commerce.beans.InvalidCommerceBeanException;
import javax.commerce.beans.TransactedEvent;
import javax.commerce.beans.TransactedListener;
import javax.commerce.gui.html.HTMLImage;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** On a display: the offer's pages, the receipt viewer, the error step, the applet dialog. */
public class WindowsTest {
	/**
	 * Gives each test a fresh directory, which the offer test passes to DealTest.png to get its
	 * image URL.
	 */
	@Rule public TemporaryFolder tmp = new TemporaryFolder();
	private final Frame frame = new Frame();

	@After public void close() {
		frame.dispose();
	}

	/**
	 * Packs before making the frame visible so components get real sizes; isShowing only becomes
	 * true once the frame is visible, and texts depends on that.
	 */
	void show(Component c) {
		frame.add(c);
		frame.pack();
		frame.setVisible(true);
	}

	/**
	 * Walks the tree depth-first in component order, so the list follows screen layout order. A
	 * matching container is added before its own children, and hidden components are included.
	 */
	static <T extends Component> List<T> find(Container in, Class<T> type) {
		List<T> found = new ArrayList<T>();
		for (Component c : in.getComponents()) {
			if (type.isInstance(c)) found.add(type.cast(c));
			if (c instanceof Container) found.addAll(find((Container) c, type));
		}
		return found;
	}

	/**
	 * Keeps only labels that are showing and not blank, so labels on a page that is not currently
	 * displayed drop out of the list.
	 */
	static List<String> texts(Container in) {
		List<String> texts = new ArrayList<String>();
		for (Label l : find(in, Label.class))
			if (l.isShowing() && l.getText().trim().length() > 0) texts.add(l.getText());
		return texts;
	}

	/**
	 * Returns the first label with exactly this text, whether or not it is showing. The
	 * AssertionError makes a missing label fail the test with its text.
	 */
	static Label label(Container in, String text) {
		for (Label l : find(in, Label.class))
			if (l.getText().equals(text)) return l;
		throw new AssertionError("no label " + text);
	}

	/**
	 * dispatchEvent delivers the click on this thread, so the component's mouse listeners have run
	 * before click returns; the click is one click at (1, 1).
	 */
	static void click(Component c) {
		c.dispatchEvent(new MouseEvent(c, MouseEvent.MOUSE_CLICKED, System.currentTimeMillis(), 0, 1, 1, 1, false));
	}

	@Test public void offerShowsItsTwoLinkedPages() throws Exception {
		Offer offer = DealTest.offer();
		offer.setImageURL(DealTest.png(tmp));
		show(offer);
		// Shifts the context twice, so the assertions below cover the state after a repeated shift
		// rather than just the first.
		offer.contextShift();
		offer.contextShift();
		frame.pack();
		assertSame(CommerceBeans.getDefaultContext(), offer.context);
		assertEquals(2, offer.getComponentCount());
		assertEquals(new Dimension(3, 2), find(offer, HTMLImage.class).get(0).getPreferredSize());
		// The figures are consistent: subtotal 35.50 minus discount 5.00, plus tax 3.24 and
		// shipping 10.00, gives the total 43.74.
		assertEquals(Arrays.asList("Total: ", "$43.74", "Description:", "Tea set", "Subtotal:", "$35.50", "Discounts:", "-$5.00",
				"Sales Tax:", "$3.24", "Shipping:", "$10.00"), texts(offer));
		// Clicking the description switches to the products page, so the first page's labels stop
		// showing and only the product lines are listed. These lines also add up: 3 × 10.00 + 1 ×
		// 5.50 = 35.50, the subtotal.
		click(label(offer, "Tea set"));
		assertEquals(Arrays.asList("PRODUCTS:", "Go back ..", "Tea", "Quantity:", "3.0 EA", "Ship weight:", "2.0 LBS",
				"Item number:", "XXXX", "Unit price", "$10.00 USD", "Mug", "Quantity:", "1.0 EA", "Ship weight:", "1.5 LBS",
				"Item number:", "XXXX", "Unit price", "$5.50 USD"), texts(offer));
		// Going back makes the first page's labels show again.
		click(label(offer, "Go back .."));
		assertTrue(label(offer, "Total: ").isShowing());
	}

	@Test public void receiptViewerShowsTheReceiptText() throws Exception {
		SimpleReceipt receipt = new SimpleReceipt("Paid $12.50 USD to the shop for one tea set, one mug and shipping by sea\nOrder 42", "Shop");
		Component viewer = receipt.getViewer();
		// The viewer is built once and the same component is returned on later calls.
		assertSame(viewer, receipt.getViewer());
		show(viewer);
		// The text is expected as three labels: the long first line is broken at a word boundary,
		// and the newline starts a new label.
		assertEquals(Arrays.asList("Paid $12.50 USD to the shop for one tea set, one mug and", "shipping by sea", "Order 42"),
				texts((Container) viewer));
		assertEquals("Shop", receipt.getCreatorBeanName());
		assertNull(receipt.getStandardBytes());
		// roundTrip returns a deserialized copy, and the copy must still be able to build a
		// viewer.
		assertNotNull(roundTrip(receipt).getViewer());
	}

	@Test public void errorStepTellsItsListenersAndShowsItsReport() throws Exception {
		ErrorOperation step = new ErrorOperation();
		List<TransactedEvent> a = new ArrayList<TransactedEvent>(), b = new ArrayList<TransactedEvent>();
		// The method references are kept in variables so the very same listener objects can be
		// removed later; a second a::add expression need not be equal to the first.
		TransactedListener toA = a::add, toB = b::add;
		step.begin();
		step.addTransactedListener(toA);
		step.addTransactedListener(toB);
		// Trace: the first begin has no listeners, this one reaches both lists, and the one after
		// removing toA reaches only b, giving sizes 1 and 2.
		step.begin();
		step.removeTransactedListener(toA);
		step.begin();
		assertEquals(1, a.size());
		assertEquals(2, b.size());
		assertSame(step, b.get(1).getSource());
		assertEquals("ERROR", b.get(1).getStatus());
		assertNull(b.get(1).getResult());

		assertEquals("Operation=Error\nParameters=Unknown\n", new ErrorOperation().getJCM().toString());
		JCM jcm = new JCM();
		jcm.put("Operation", "Pay");
		jcm.put("Amount", "$12.50 USD");
		step.setJCM(jcm);
		step.setDescription("Card refused.");
		step.context = CommerceBeans.getDefaultContext();
		step.setServiceToken(null);
		show(step);
		// Before any section is opened no label is showing, so the list is empty.
		assertEquals(Arrays.asList(), texts(step));
		for (Checkbox title : find(step, Checkbox.class)) {
			// Checkbox.setState does not fire item events itself, so the event is dispatched by
			// hand to make the step react.
			title.setState(true);
			title.dispatchEvent(new ItemEvent(title, ItemEvent.ITEM_STATE_CHANGED, title.getLabel(), ItemEvent.SELECTED));
		}
		assertEquals(Arrays.asList("Card refused.", "Operation=Pay", "Amount=$12.50 USD"), texts(step));
		assertEquals(Arrays.asList("ERROR DESCRIPTION", "JCM"), Arrays.asList(find(step, Checkbox.class).get(0).getLabel(), find(step, Checkbox.class).get(1).getLabel()));

		ErrorOperationBeanInfo info = new ErrorOperationBeanInfo();
		assertEquals("Error", info.getBeanName());
		assertNull(info.getIcon(null, 0));
		assertThrows(InvalidCommerceBeanException.class, () -> info.isCompatibleWith(ErrorOperation.class));
	}

	/**
	 * Records its lifecycle calls in order. init also records two parameters and whether the
	 * applet is active, then resizes, and the dialog's size must follow that resize.
	 */
	public static class Probe extends Applet {
		final List<String> calls = new ArrayList<String>();
		public void init() {
			calls.add("init " + getParameter("name") + " " + getParameter("mode") + " " + isActive());
			resize(320, 200);
		}
		public void start() { calls.add("start"); }
		public void stop() { calls.add("stop"); }
		public void destroy() { calls.add("destroy"); }
	}

	@Test public void dialogHostsAnApplet() throws Exception {
		List<String> shown = new ArrayList<String>();
		CommerceContext media = new CommerceContext() {
			public void showDocument(URL where, String target) { shown.add(where + " in " + target); }
		};
		JCM params = new JCM();
		params.put("name", "Ann");
		params.put("mode", "jcm");
		Probe applet = new Probe();
		JECFAppletDialog dialog = new JECFAppletDialog("Pay", media, applet, params);
		try {
			// Overrides the mode given in the JCM, so init sees "test" rather than "jcm".
			dialog.addParameter("mode", "test");
			dialog.show();
			assertEquals(Arrays.asList("init Ann test true", "start"), applet.calls);
			assertTrue(dialog.isVisible());
			assertEquals(new Dimension(320, 200), dialog.getSize());
			// A one-argument showDocument reaches the context with the target "_self".
			applet.getAppletContext().showDocument(new URL("http://shop.example/done"));
			applet.getAppletContext().showDocument(new URL("http://shop.example/help"), "_blank");
			assertEquals(Arrays.asList("http://shop.example/done in _self", "http://shop.example/help in _blank"), shown);
			applet.showStatus("Paying");
			assertEquals(Arrays.asList("Paying"), texts(dialog));
			// Ending the applet must stop and then destroy it, leave the dialog inactive and
			// release its window.
			dialog.killApplet("done");
			assertEquals(Arrays.asList("init Ann test true", "start", "stop", "destroy"), applet.calls);
			assertFalse(dialog.isActive());
			assertFalse(dialog.isDisplayable());
		} finally {
			// Disposing in finally releases the window even when an assertion above fails.
			dialog.dispose();
		}
	}
}
