/*
 * Tests currency amounts made from text by Money.Make, which picks a subclass by currency code and
 * stores whole minor units. The tests cover formatting with symbols and grouping, arithmetic, and
 * round trips through toString and clone. They also cover refusal of mixed currencies and bad
 * text, the sign placement of negative amounts, and integer versus decimal input. Later cases
 * cover Quantity, Weight and TaxRate parsing, and the property editors that turn text into these
 * values and into Java initialization strings.
 */
package javax.commerce.util;

import static org.junit.Assert.*;

import java.net.URL;
import java.util.Date;

import org.junit.Test;

/** Money, amounts with units, and their property editors. */
public class MoneyTest {

	@Test public void moneyInFiveCurrencies() throws Exception {
		Money usd = Money.Make("12.50 usd");
		assertTrue(usd instanceof MoneyUSD);
		// 12.50 is stored as 1250 cents.
		assertEquals(1250, usd.getValue());
		// The lower-case code is upper-cased.
		assertEquals("USD", usd.getUnits());
		assertEquals("$12.50 USD", usd.toString());
		assertEquals("$12.50", usd.getValueString());
		// Parsing accepts a leading $ and comma grouping: 12.50 + 1000.25 - 0.75 = 1012.00.
		Money sum = usd.plus(Money.Make("$1,000.25 USD")).minus(Money.Make("0.75 USD"));
		assertEquals("$1,012.00 USD", sum.toString());
		// 1012.00 x 3 = 3036.00 and 1012.00 / 2 = 506.00.
		assertEquals("$3,036.00 USD", sum.times(3).toString());
		assertEquals("$506.00 USD", sum.dividedBy(2).toString());
		assertEquals("\uffe11,234.56 GBP", Money.Make("1234.56 GBP").toString());
		// Yen have no decimal part and are grouped in fours: 12345678 becomes 1234,5678.
		assertEquals("\uffe51234,5678 JPY", Money.Make("12345678 JPY").toString());
		// CHF has no symbol; a space takes its place.
		assertEquals(" 1,234.56 CHF", Money.Make("1,234.56 chf").toString());
		Money ffm = Money.Make("1234.56 FFM");
		assertEquals("1,234.56 FFM", ffm.toString());
		// getValueString prefixes "~ " and drops the fraction, so 1234.56 gives 1,234, with the
		// code kept.
		assertEquals("~ 1,234 FFM", ffm.getValueString());
		for (String text : new String[] { "$1,012.00 USD", "\uffe11,234.56 GBP", "\uffe51234,5678 JPY", " 1,234.56 CHF", "1,234.56 FFM" }) {
			// Every formatted text parses back to the same text, and a clone keeps it too.
			Money m = Money.Make(text);
			assertEquals(text, m.toString());
			assertEquals(text, ((Money) m.clone()).toString());
		}
	}

	@Test public void mixedCurrenciesBadTextAndUnknownCodesAreRefused() throws Exception {
		Money usd = Money.Make("1.00 USD"), gbp = Money.Make("1.00 GBP");
		// Mixing currencies throws an Error whose message names the other amount's units.
		assertEquals("Money units don't match: GBP", assertThrows(Error.class, () -> usd.plus(gbp)).getMessage());
		assertEquals("USD", usd.getCurrency());
		assertThrows(Error.class, () -> gbp.minus(usd));
		// An unknown code, a malformed number and null input all throw ClassNotFoundException.
		assertThrows(ClassNotFoundException.class, () -> Money.Make("12.00 XYZ"));
		assertThrows(ClassNotFoundException.class, () -> Money.Make("1.2.3 USD"));
		assertThrows(ClassNotFoundException.class, () -> Money.Make(null));
		assertEquals(-1250, Money.Make("-12.50 USD").getValue());
	}

	@Test public void negativeAmountsKeepTheirSignInFront() throws Exception {
		// The minus sign goes before the symbol, or before the space that stands in for one.
		for (String text : new String[] { "-$0.50 USD", "-$1,234.56 USD", "-\uffe10.50 GBP", "- 0.50 CHF", "-1,234.56 FFM" })
			assertEquals(text, Money.Make(text).toString());
		assertEquals("-$0.50", Money.Make("-0.50 USD").getValueString());
		assertEquals("-~ 1,234 FFM", Money.Make("-1234.56 FFM").getValueString());
	}

	/** An amount without a decimal point counts whole units, like the whole part of a decimal. */
	@Test public void wholeUnitsAreMultipliedLikeTheWholePartOfADecimal() throws Exception {
		assertEquals("$12.00 USD", Money.Make("12 USD").toString());
		// 12 CHF gives 1200, the same as 12.00.
		assertEquals(1200, Money.Make("12 CHF").getValue());
		// Yen have no minor unit, so 12 stays 12.
		assertEquals(12, Money.Make("12 JPY").getValue());
		// 0.33 gives exactly 33, with no loss from binary fractions.
		assertEquals(33, Money.Make("0.33 USD").getValue());
	}

	/** Yen are whole units, so a float of yen is not multiplied by 100. */
	@Test public void yenFromAFloatAreWholeYen() throws Exception {
		assertEquals(5, new MoneyJPY(5f).getValue());
		assertEquals("\uffe55 JPY", new MoneyJPY(5f).toString());
		assertEquals(550, new MoneyGBP(5.5f).getValue());
		// 1.15f is slightly below 1.15 as a float, so truncating 1.15f x 100 would give 114. The
		// expected 115 shows the amount is rounded.
		assertEquals(115, new MoneyGBP(1.15f).getValue());
		// Unlike USD's getValueString, the yen form keeps its currency code.
		assertEquals("\uffe51500 JPY", Money.Make("1500 JPY").getValueString());
	}

	@Test public void quantitiesWeightsAndTaxRatesFromText() {
		Quantity q = Quantity.Make("2.5 kg");
		// The unit text is kept exactly as given.
		assertEquals("2.5 kg", q.toString());
		assertEquals("kg", q.getUnits());
		// 2.5 + 2.5 = 5.0, and 2.5 x 4 = 10.0.
		assertEquals("5.0 kg", q.plus(q).toString());
		assertEquals("1.5 kg", q.minus(Quantity.Make("1 kg")).toString());
		assertEquals("10.0 kg", q.times(4).toString());
		assertEquals("1.25 kg", q.dividedBy(2).toString());
		assertEquals("2.5 kg", q.clone().toString());
		Weight w = Weight.Make("3 LBS");
		assertEquals("4.5 LBS", w.plus(Weight.Make("1.5 LBS")).toString());
		assertEquals("1.5 LBS", w.dividedBy(2).toString());
		assertEquals(0.0825, TaxRate.Make("0.0825").getValue(), 0);
		assertEquals("0.0825", TaxRate.Make("0.0825").clone().toString());
		// units must match exactly; malformed text is an Error
		assertNull(q.plus(Quantity.Make("1 lb")));
		// Units are compared with case counted: lbs does not match LBS.
		assertNull(w.minus(Weight.Make("1 lbs")));
		// A missing number or a missing unit throws an Error, while bad tax-rate text throws
		// NumberFormatException.
		assertThrows(Error.class, () -> Quantity.Make("kg"));
		assertThrows(Error.class, () -> Weight.Make("3"));
		assertThrows(NumberFormatException.class, () -> TaxRate.Make("x"));
	}

	@Test public void propertyEditorsTurnTextIntoValues() throws Exception {
		MoneyEditor money = new MoneyEditor();
		money.setAsText("12.50 usd");
		assertEquals("$12.50 USD", money.getAsText());
		// The initialization string calls the currency subclass's constructor on the formatted
		// text.
		assertEquals("new javax.commerce.util.MoneyUSD(\"$12.50 USD\")", money.getJavaInitializationString());
		assertThrows(IllegalArgumentException.class, () -> money.setAsText("12.50 XYZ"));
		// Rejected text leaves the previous value in place.
		assertEquals("$12.50 USD", money.getAsText());
		QuantityEditor quantity = new QuantityEditor();
		quantity.setAsText("2 EA");
		assertEquals(Quantity.class, quantity.getValue().getClass());
		assertEquals("2.0 EA", quantity.getAsText());
		// Quantities are recreated through Make rather than a constructor.
		assertEquals("javax.commerce.util.Quantity.Make(\"2.0 EA\")", quantity.getJavaInitializationString());
		assertThrows(IllegalArgumentException.class, () -> quantity.setAsText("two"));
		WeightEditor weight = new WeightEditor();
		weight.setAsText("3 LBS");
		assertEquals("3.0 LBS", weight.getAsText());
		assertThrows(IllegalArgumentException.class, () -> weight.setAsText("3"));
		DateEditor date = new DateEditor();
		date.setAsText("1 Jan 2000 12:00:00 GMT");
		// The parsed text round-trips through getAsText, and the initialization string holds the
		// value in milliseconds.
		assertEquals(new Date(946728000000L), date.getValue());
		assertEquals("1 Jan 2000 12:00:00 GMT", date.getAsText());
		assertEquals("new java.util.Date(946728000000L)", date.getJavaInitializationString());
		URLEditor url = new URLEditor();
		url.setAsText("http://shop.example/a");
		assertEquals(new URL("http://shop.example/a"), url.getValue());
		// Text that is not a URL is refused with IllegalArgumentException.
		assertThrows(IllegalArgumentException.class, () -> url.setAsText("no url"));
	}
}
