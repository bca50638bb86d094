/*
 * Holds the data of a purchase offer and renders it as a two-page HTML panel. All values live in
 * the inner OfferData object, which is the only state externalization writes. Several getters fill
 * in missing values lazily and store them back, so the first call fixes the result. Totals are
 * recomputed on every call from the line items, shipping, discounts and tax rate. On the first
 * contextShift, init builds a cover page of totals and a products page with one block per line
 * item, linked to each other by the names "_top" and "prod_desc".
 */
package javax.commerce.util;

import java.io.Externalizable;
import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;
import java.io.Serializable;
import java.net.URL;
import java.util.Date;
import java.util.Vector;

import javax.commerce.base.FontStyle;
import javax.commerce.gui.html.CWSimpleHTMLPanel;
import javax.commerce.gui.html.HTMLImage;
import javax.commerce.gui.html.HTMLPage;
import javax.commerce.gui.html.HTMLTable;

/**
 *  An offer to perform a transaction.
 *
 *
 */
 public class Offer extends CWSimpleHTMLPanel implements Externalizable {
	/**
	 * Serializable container for every offer value; writeExternal and readExternal move it as one
	 * object, so a field added here is persisted without further code.
	 */
	class OfferData implements Serializable {
		/* Data in the offer. */
		Money total;
		Money shipping;
		Money discounts;
		String currency;
		Date expires;			// default is 24 hours from now
		String orderID="0000";

		String weightUnits;
		String intent = "No Signature";
		/**
		 * Fraction applied to the taxable amount; it is 0.0 unless set, so no tax is added by
		 * default.
		 */
		double taxRate;

		Vector lineItems = new Vector();	// each element is a LineItem.

		// Descriptive data.
		String summary = "No Description";
		String shipCo = "Unknown or N/A";

		/**
		 * Optional; when null, the cover page shows only the totals table.
		 */
		URL imageURL;
	}
	private OfferData data = new OfferData();
	/**
	 * Marks that init has built the pages; it is transient and set false in the constructor, so a
	 * deserialized offer builds them on its next contextShift.
	 */
	private transient boolean initialized = false;

	static final long serialVersionUID = 8299944941245207281L;

	/** Public, parameterless constructor. */
	public Offer(){
		super(15, 0);
		initialized = false;
	}

	public void setTotal(Money total) {
		data.total = total;
	}

	/** Return a brief summary describing the payee's product or service. */
	public String getSummary () {
		return data.summary;
	}

	/** Set payee's summary description. */
	public void setSummary (String summary) {
		data.summary = summary;
	}

	/** Return the Currency Units String. */
	public String getCurrency ()
	{
		// Taken once from the computed total's units and stored, so later changes to line items do
		// not change it; it stays null while there are no line items.
		if (data.currency == null) {
			Money total = getTotal();
			if (total == null) return null;
			data.currency = total.getUnits();
		}
		return data.currency;
	}

	/** Set the Currency Units String */
	public void setCurrency (String currency) {
		data.currency = currency;
	}

	public String getShippingCompany() { return data.shipCo; }
	public void setShippingCompany(String shipCo) { data.shipCo = shipCo;}

	public Money getDiscount() {
		if (data.discounts == null) {
			try {
				// Builds a zero amount in the offer currency and caches it; on
				// ClassNotFoundException nothing is cached and null is returned, so the next call
				// tries again.
				data.discounts = Money.Make("0 " + getCurrency());
			} catch (ClassNotFoundException e) {
				e.printStackTrace(); return null;
			}
		}
		return data.discounts;
	}
	public void setDiscount(Money discounts) { data.discounts = discounts; }

	/**
	 * Return the absolute time this offer expires;
	 * use Date.compareTo() or Date.equals() to test for expired offers.
	 */
	public Date getExpires()
	{
		// Build expiration to be 24 hours from now.
		if (data.expires == null)
		{
			// 24*60*60*1000 = 86,400,000 ms, computed in long; the clock is read on the first
			// call, not at construction.
			data.expires = new Date(new Date().getTime() + ((long) 24 * 60 * 60 * 1000));
		}
		return data.expires;
	}

	/**
	 * Sets the absolute time this offer expires;
	 * use Date.compareTo() or Date.equals() to test for expired offers.
	 */
	public void setExpires (Date expires) {
		data.expires = expires;
	}

	/**
	 * Returns the link to the image.
	 */
	public URL getImageURL ()
	{
		return data.imageURL;
	}

	/** Points to an external static image. */
	public void setImageURL (URL imageURL) {
		data.imageURL = imageURL;
	}

	/** Get the ID for the Offer. */
	public String getOrderID ()
	{
		return data.orderID;
	}

	/** Set the ID for the Offer. */
	public void setOrderID (String orderID) {
		data.orderID = orderID;
	}

	public String getShipWeightUnits () {
		if (data.weightUnits == null) {
			Weight totalWeight = getTotalWeight();
			// With no line items the units default to "LBS"; otherwise they come from the summed
			// weight, and either way they are cached.
			if (totalWeight == null) data.weightUnits = "LBS";
			else data.weightUnits = totalWeight.getUnits();
		}
		return data.weightUnits;
	}
	public void setShipWeightUnits (String units) {
		data.weightUnits = units;
	}
	public Money getShipping() {
		if (data.shipping == null) {
			try {
				data.shipping = Money.Make("0 " + getCurrency());
			} catch (ClassNotFoundException e) {
				e.printStackTrace();
				return null;
			}
		}
		return data.shipping;
	}
	public void setShipping(Money shipping) {data.shipping = shipping;}

	public String getSignatureIntent() { return data.intent;  }
	public void setSignatureIntent(String intent) { data.intent = intent; }

	public double getTaxRate() { return data.taxRate; }
	public void setTaxRate(double taxRate){ data.taxRate = taxRate; }

	/* Accessor for the lineItems array. */
	public LineItem getLineItem(int i) { return (LineItem)data.lineItems.elementAt(i); }
	public void setLineItem(int i, LineItem item) {
		// Grows the list so index i exists; e.g. on an empty list, setLineItem(3, x) gives size 4
		// with slots 0 to 2 null, and getSubtotal and getTotalWeight call methods on every slot,
		// so each must be filled before they run.
		if (i >= data.lineItems.size()) data.lineItems.setSize(i + 1);
		data.lineItems.setElementAt(item, i);
	}
	public int getLineItemCount() { return data.lineItems.size(); }

	/*
	 * Return a new Weight of the sum of the line items.
	 */
	public Weight getTotalWeight() {
		if (data.lineItems.size() <= 0) return null;
		Weight totalWeight = ((LineItem)data.lineItems.elementAt(0)).getShipWeight();
		for (int i = 1; i < data.lineItems.size(); i++)
		{
			// Weight.plus returns null when units differ, so all line items need matching weight
			// units.
			totalWeight = totalWeight.plus (((LineItem)data.lineItems.elementAt(i)).getShipWeight());
		}
		return totalWeight;
	}

	public Money getSubtotal() {
		if (data.lineItems.size() <= 0) return null;
		Money subtotal = ((LineItem)data.lineItems.elementAt(0)).getTotal();
		for (int i = 1; i < data.lineItems.size(); i++)
		{
			subtotal = subtotal.plus (((LineItem)data.lineItems.elementAt(i)).getTotal());
		}
		return subtotal;
	}

	/**
	 * The rate multiplies the subtotal plus shipping, minus discounts, as in getTotal.
	 */
	public Money getTax() {
		// Reads the stored shipping and discounts directly, not the lazy getters, and needs at
		// least one line item. Example: subtotal 100, shipping 10, discounts 5 and rate 0.08 give
		// 105 × 0.08 = 8.4.
		Money taxed = getSubtotal();
		if (data.shipping != null) taxed = taxed.plus(data.shipping);
		if (data.discounts != null) taxed = taxed.minus(data.discounts);
		return taxed.times(data.taxRate);
	}

	public Money getTotal() {
		Money total = getSubtotal();
		// No line items, no total; getCurrency then gives null.
		if (total == null) return null;
		if (data.shipping != null) total = total.plus(data.shipping);
		if (data.discounts != null) total = total.minus(data.discounts);
		// Adds tax on the adjusted amount, matching getTax: 105 + 105 × 0.08 = 113.4.
		total = total.plus(total.times(data.taxRate));
		// A total of record set through setTotal is only checked: a mismatch prints both values
		// and a stack trace, and the computed total is still returned.
		if ((data.total != null) && !data.total.equals(total)) {
			System.out.println("Calculated total of " + total + " is not " +
						   "equal to total of record " + data.total);
			new Exception().printStackTrace();
		}
		return total;
	}

	public void contextShift() {
		super.contextShift();
		// init runs after super.contextShift and reads fonts through the inherited context; the
		// flag keeps the pages from being added more than once.
		if (!initialized) init();
	}

	void init() {

		initialized = true;


		FontStyle valueStyle = context.getUIFactory().getFontStyle(11);
		context.getUIFactory().getFontStyle(12);
		FontStyle descStyle = context.getUIFactory().getFontStyle(15);
		FontStyle promptStyle = context.getUIFactory().getFontStyle(14);

		HTMLImage im = null;
		if (getImageURL() != null) {
			im = new HTMLImage("URL", getImageURL().toString());
			im.setAlign(2);
		} // if


		// Eight rows by two columns; rows 1, 2 and 4 to 7 are filled, which leaves rows 0 and 3
		// empty.
		HTMLTable itemTable = new HTMLTable(8, 2, 90, promptStyle.getFont(), promptStyle.getColor(),
										2, 0, 2);
		itemTable.setColumnPercentWidth(0, 60);
		itemTable.setColumnPercentWidth(1, 40);
		itemTable.setCell(1, 0, 0, "Total: ", valueStyle.getFont(), valueStyle.getColor());
		// The results of getTotal, getSubtotal and getTax are used directly here, so init needs at
		// least one line item.
		itemTable.setCell(1, 1, 1, getTotal().getValueString(),
				valueStyle.getFont(), valueStyle.getColor());
		itemTable.setCell(2, 0, 0, "Description:", null);
		itemTable.setCell(2, 1, 1, getSummary(), null);
		itemTable.setCell(4, 0, 0, "Subtotal:", null);
		itemTable.setCell(4, 1, 1, getSubtotal().getValueString(), null);
		itemTable.setCell(5, 0, 0, "Discounts:", null);
		itemTable.setCell(5, 1, 1, "-" + getDiscount().getValueString(), null);
		itemTable.setCell(6, 0, 0, "Sales Tax:", null);
		itemTable.setCell(6, 1, 1, getTax().getValueString(), null);
		itemTable.setCell(7, 0, 0, "Shipping:", null);
		itemTable.setCell(7, 1, 1, getShipping().getValueString(), null);
		// Makes the description row a link to the products page registered below as "prod_desc".
		itemTable.defineTextLink(2, 1, 0, 0, "prod_desc");

		int iNumberOfItems = getLineItemCount();
		// Row 1 holds the header and each item takes six rows starting at row 2; e.g. two items
		// need 2 + 12 = 14 rows, filling rows 2 to 7 and 8 to 13.
		HTMLTable prodTable = new HTMLTable(2 + iNumberOfItems * 6, 2, 90, descStyle.getFont(), descStyle.getColor(),
								2, 0, 4);
		prodTable.setColumnPercentWidth(0, 60);
		prodTable.setColumnPercentWidth(1, 40);
		prodTable.setCell(1, 0, 0, "PRODUCTS:",  valueStyle.getFont(), valueStyle.getColor());
		prodTable.setCell(1, 1, 1, "Go back ..", valueStyle.getFont(), valueStyle.getColor());
		int nCurrentRow = 2;
		LineItem item;
		for (int x=0; x < iNumberOfItems; x++) {
		
			item = getLineItem(x);
			prodTable.setCell(nCurrentRow, 0, 0, "       ", null);
			nCurrentRow++;
			prodTable.setCell(nCurrentRow, 0, 0, item.getDescription(), promptStyle.getFont(), promptStyle.getColor());
			prodTable.setCell(nCurrentRow, 1, 1, "       ", null);
			nCurrentRow++;
			prodTable.setCell(nCurrentRow, 0, 0, "Quantity:", null);
			prodTable.setCell(nCurrentRow, 1, 1, item.getQuantity().toString(), null);
			nCurrentRow++;
			prodTable.setCell(nCurrentRow, 0, 0, "Ship weight:", null);
			prodTable.setCell(nCurrentRow, 1, 1, item.getShipWeight().toString(), null);
			nCurrentRow++;
			prodTable.setCell(nCurrentRow, 0, 0, "Item number:", null);
			prodTable.setCell(nCurrentRow, 1, 1, item.getSKU(), null);
			nCurrentRow++;
			prodTable.setCell(nCurrentRow, 0, 0, "Unit price", null);
			prodTable.setCell(nCurrentRow, 1, 1, item.getUnitPrice().toString(), null);
			nCurrentRow++;
		
		} // for
		
		// Links the "Go back .." header cell to the cover page named "_top".
		prodTable.defineTextLink(1, 1, 0, 0, "_top");

		HTMLPage itemPage, descPage;
		
		if (im == null) {
			itemPage = new HTMLPage(itemTable);
		} else {
			itemPage = new HTMLPage();
			itemPage.addComponents(im, itemTable);
		} // else
 
		descPage = new HTMLPage(prodTable);

		// These names must match the link targets given to the two defineTextLink calls.
		addComponent("_top", itemPage);
		addComponent("prod_desc", descPage);

		// Render the cover
		setLink("_top");
	} // init


	/**
	 * Only the data object is written; the built pages are not, and they are recreated after
	 * reading.
	 */
	public void writeExternal (ObjectOutput s) throws IOException {
		s.writeObject (data);
	}

	public void readExternal (ObjectInput s)
		throws IOException, ClassNotFoundException
	{
		// Replaces all offer data at once; no pages are built here, since initialized is false in
		// the freshly constructed instance.
		data = (OfferData) s.readObject();
	}

} // class Offer
