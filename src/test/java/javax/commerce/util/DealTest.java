/*
 * Tests the commerce value classes. Buyer, Merchant and the id types are checked through their
 * accessors, through clone, and through roundTrip copies. Offer arithmetic is traced from two line
 * items, together with tax rate, shipping and discount, down to the totals, the weight and a
 * default expiry. Empty offers and items without a quantity are also covered. Helper methods build
 * a small PNG file and the fixture items and offer.
 */
package javax.commerce.util;

import static org.junit.Assert.*;
import static quicktime.TestSupport.roundTrip;

import java.awt.Image;
import java.awt.image.BufferedImage;
import java.io.File;
import java.net.URL;
import java.util.Date;

import javax.imageio.ImageIO;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** Buyer, merchant and ids; line items and offers. */
public class DealTest {
	/**
	 * Gives each test a fresh directory that is removed after the test finishes.
	 */
	@Rule public TemporaryFolder tmp = new TemporaryFolder();

	/** A 3 by 2 pixel PNG file. */
	static URL png(TemporaryFolder tmp) throws Exception {
		File f = tmp.newFile();
		// Width 3 and height 2 differ, so the logo checks can tell the two dimensions apart.
		ImageIO.write(new BufferedImage(3, 2, BufferedImage.TYPE_INT_RGB), "png", f);
		return f.toURI().toURL();
	}

	static LineItem item(String description, String price, String quantity, String weight) throws Exception {
		LineItem item = new LineItem();
		item.setDescription(description);
		item.setUnitPrice(Money.Make(price));
		item.setQuantity(Quantity.Make(quantity));
		item.setShipWeight(Weight.Make(weight));
		return item;
	}

	static Offer offer() throws Exception {
		Offer offer = new Offer();
		offer.setSummary("Tea set");
		offer.setLineItem(0, item("Tea", "10.00 USD", "3 EA", "2 LBS"));
		offer.setLineItem(1, item("Mug", "5.50 USD", "1 EA", "1.5 LBS"));
		offer.setTaxRate(0.08);
		offer.setShipping(Money.Make("10.00 USD"));
		offer.setDiscount(Money.Make("5.00 USD"));
		return offer;
	}

	@Test public void buyerMerchantAndIds() throws Exception {
		AddressRecord home = new AddressRecord();
		Buyer buyer = new Buyer("Ann", home);
		assertEquals("Ann", buyer.getShipToName());
		buyer.setShipToName("Bob");
		assertEquals("Bob", buyer.getShipToName());
		buyer.setEmail(new EmailAddress("ann@shop.example"));
		Buyer copy = roundTrip(buyer);
		assertEquals("ann@shop.example", copy.getEmail().getValue());
		assertNotNull(copy.getBillTo());
		// After the copy, the billing address is present and the ship-to address is null, so the
		// address passed to the constructor serves as the bill-to address.
		assertNull(copy.getShipTo());
		assertEquals("INV-1", new InvoiceID("INV-1").clone().toString());
		assertEquals("by sea", new ShippingData("by sea").clone().toString());

		Merchant merchant = new Merchant("Shop", null, new URL("http://shop.example/"));
		// The problem-resolution URL is passed as null, so its getter returns the merchant URL
		// instead.
		assertEquals(merchant.getURL(), merchant.getProblemResolutionURL());
		assertNull(merchant.getLogo());
		merchant.setImageURL(png(tmp));
		Image logo = merchant.getLogo();
		assertEquals(3, logo.getWidth(null));
		// A second call returns the same Image, so the logo is loaded once and kept.
		assertSame(logo, merchant.getLogo());
		assertEquals(2, roundTrip(merchant).getLogo().getHeight(null));
		merchant = new Merchant();
		merchant.setImageURL(new File(tmp.getRoot(), "none.png").toURI().toURL());
		// An image URL that points at a missing file gives a null logo rather than an exception.
		assertNull(merchant.getLogo());
	}

	@Test public void offerTotalsTaxWeightExpiryAndSerialisation() throws Exception {
		Offer offer = offer();
		// 3 x 10.00 + 1 x 5.50 = 35.50.
		assertEquals("$35.50 USD", offer.getSubtotal().toString());
		// Tax is charged on 35.50 + 10.00 shipping - 5.00 discount = 40.50, and 40.50 x 0.08 =
		// 3.24. The total is 40.50 + 3.24 = 43.74.
		assertEquals("$3.24 USD", offer.getTax().toString());
		assertEquals("$43.74 USD", offer.getTotal().toString());
		assertEquals("USD", offer.getCurrency());
		// The ship weights 2 + 1.5 are summed without multiplying by quantity, so the three tea
		// items count as 2 LBS, not 6.
		assertEquals("3.5 LBS", offer.getTotalWeight().toString());
		assertEquals("LBS", offer.getShipWeightUnits());
		Date expires = offer.getExpires();
		// With no expiry set, the offer expires one day after now, allowing 5 seconds of slack.
		assertEquals(System.currentTimeMillis() + 24 * 3600 * 1000, expires.getTime(), 5000);
		// Repeated calls return the same Date, so the default is computed once.
		assertSame(expires, offer.getExpires());
		Offer copy = roundTrip(offer);
		assertEquals("$43.74 USD", copy.getTotal().toString());
		assertEquals("Mug", copy.getLineItem(1).getDescription());
		assertEquals(expires, copy.getExpires());
		assertEquals("Tea set", copy.getSummary());
	}

	@Test public void emptyOffersAndItemsWithoutQuantity() throws Exception {
		Offer empty = new Offer();
		// An offer with no line items has null totals, currency and weight.
		assertNull(empty.getSubtotal());
		assertNull(empty.getTotal());
		assertNull(empty.getCurrency());
		assertNull(empty.getTotalWeight());
		// The ship weight units default to LBS even when there are no items.
		assertEquals("LBS", empty.getShipWeightUnits());
		LineItem one = new LineItem();
		one.setUnitPrice(Money.Make("2.00 USD"));
		// With no quantity set, the total is the unit price alone, even though getQuantity reports
		// 0.0 EA.
		assertEquals("$2.00 USD", one.getTotal().toString());
		assertEquals("0.0 EA", one.getQuantity().toString());
		assertEquals("0.0 LBS", one.getShipWeight().toString());
	}
}
