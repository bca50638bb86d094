package javax.commerce.util;

import java.io.Serializable;
import java.security.Certificate;

/**
* An abstract construct to encapsulate the details of an 
* end-consumer of our product.
* 
* Encapsulated fields include name, bill-to, ship-to, certificate,
* e-mail address.
*
*/
public class Buyer implements Serializable
{
	/**
	 *  Common Name of the primary buyer.
	 */
	private String name;

	/**
	 *  Primary card-holder billing address.
	 */
	private AddressRecord billToAddress;

	/**
	 *  Name where the product should be shipped.  If left
	 *  null, then use the name value.
	 */
	private String shipToName;

	/**
	 *  Primary shipping address.
	 */
	private AddressRecord shipToAddress;

	/**
	 *  This is the Buyers e-mail address.  (not necessarily
	 *  the same as the e-mail address in the certificate!)
	 */
	private EmailAddress email;

	/**
	 *  Buyer's digital certificate.
	 */
	private Certificate  certificate;

	/**
	 *  Master constructor.  Create a Buyer from already
	 *  constructed objects.
	 */
	public Buyer(String buyerName,
		     AddressRecord billTo,
		     String shipName,
		     AddressRecord shipTo,
		     EmailAddress email,
		     Certificate cert)
	{
		// References are stored as passed. No argument is checked, so any of them may be null.
		this.name = buyerName;
		this.billToAddress = billTo;
		this.shipToName = shipName;
		this.shipToAddress = shipTo;
		this.email = email;
		this.certificate = cert;
	}

	/**
	 *  Quick constructor to create a Buyer from required
	 *  information.  Ship-to info is left unset.
	 */
	public Buyer(String buyerName, AddressRecord billTo)
	{
		// Ship-to name, ship-to address, e-mail and certificate start null. getShipToName still
		// answers with buyerName.
		this(buyerName, billTo, null, null, null, null);
	}
	public Buyer()
	{
		// Every field starts null, so all getters except getShipToName return null until set.
		this(null, null, null, null, null, null);
	}
	public String getName()
	{
		return this.name;
	}
	public void setName(String name)
	{
		this.name = name;
	}
	public AddressRecord getBillTo()
	{
		return this.billToAddress;
	}
	public void setBillTo(AddressRecord billToAddress)
	{
		this.billToAddress = billToAddress;
	}
	public String getShipToName()
	{
		// Falls back to the buyer's own name when no separate ship-to name was set. Passing null
		// to setShipToName restores this fallback.
		if(null == shipToName)
			return name;
		return shipToName;
	}
	public void setShipToName(String shipToName)
	{
		this.shipToName = shipToName;
	}
	public AddressRecord  getShipTo()
	{
		// Unlike the ship-to name, the ship-to address has no fallback to the bill-to address and
		// may be null.
		return (shipToAddress);
	}
	public void setShipTo(AddressRecord shipToAddress)
	{
		this.shipToAddress = shipToAddress;
	}
	public Certificate getCertificate()
	{
		return this.certificate;
	}
	public void setCertificate(Certificate c)
	{
		this.certificate = c;
	}
	public EmailAddress getEmail()
	{
		return (email);
	}
	public void setEmail(EmailAddress email)
	{
		this.email = email;
	}
}
