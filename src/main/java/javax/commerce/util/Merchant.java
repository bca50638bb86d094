package javax.commerce.util;

import java.awt.Image;
import java.io.IOException;
import java.io.Serializable;
import java.net.MalformedURLException;
import java.net.URL;
import java.security.Certificate;

import javax.commerce.beans.CommerceBeans;

/**
 * Class Merchant carries the static data describing a particular merchant
 * for an order activity. All constructor arguments can be null.
 *
 * @see Customer
 *
 */

public class Merchant implements Serializable{

   /* Merchant name, will be used as the merchant identifier on the
       Activity list 
    */
    private String name;

    /* Merchant's general Web site URL */

    private URL generalURL;

    /* If present, this is a special Web site where customers
       can complain if their problems are not resolved by the merchant
    */
    private URL problemResolutionURL;

    /* Merchant logo; loaded from imageURL when not set.
    */
    private transient Image merchantLogo;

    /* The merchant's certificate */
    private Certificate certificate;

    /* Short plain-text description of customer service
    */
    private String shortCustomerServiceInfo;
   
    /* URL of the acquiring system the merchant uses
    */
    private URL acquirer;

    /**
     * The success, failure and image URLs are never set by a constructor; they stay null until
     * their setters are called.
     */
    private URL successURL;

    private URL failureURL;
    
    private URL imageURL;
    
    /**
     * Constructs a merchant, with all data given as
     * arguments
     */
    public Merchant(String name, Image logo, URL generalURL, URL problemResolutionURL,
					    String shortCustomerServiceInfo, URL acquirer, Certificate certificate)
    {
	// Every argument is stored as given, and any of them may be null.
	this.name = name;
	this.merchantLogo = logo;
	this.generalURL = generalURL;
	this.problemResolutionURL = problemResolutionURL;
	this.shortCustomerServiceInfo = shortCustomerServiceInfo;
	this.acquirer = acquirer;  
	this.certificate = certificate;
    }
    
   /**
     * Constructs a merchant whose general URL also serves as its
     * problem resolution URL.
     */
    public Merchant(String name,Image logo,URL generalURL)
    {
    	// generalURL must not be null here: calling toString on null throws NullPointerException,
    	// and that is not caught.
    	this(name,logo,generalURL,null,null,null,null);
    	try{
		    // Builds a separate URL object from the same text as generalURL. If parsing fails, the
		    // trace is printed and problemResolutionURL stays null.
		    problemResolutionURL = new URL( generalURL.toString() );
	    }
	    catch( MalformedURLException mux ) {
	    	mux.printStackTrace();
	    }
    }    
    /**
     * Constructs a merchant with no data set.
     */
    public Merchant()  {
		// Leaves every field null, including the logo, so getLogo depends on imageURL being set
		// later.
		this( null, null, null, null, null, null, null );
    }

    /**
     * Queries the Merchant for the merchant's name.
     * 
     * @return The name of this Merchant.
     */
    public String getName() {
		return name;
    }
    /**
     * set the name of this Merchant
     */
    public void setName( String name) {
		this.name = name;
    }

    /**
     * Queries the Merchant for a generalURL to this site.
     * 
     * @return url URL of the Merchant Web site
     */
    public URL getURL() {
		return generalURL;
    }
    /**
     * Set the URL of this Merchant
     */
    public void setURL(URL url) {
		this.generalURL = url;
    }

    public URL getSuccessURL() {
    	return successURL;
    }
    
    public void setSuccessURL (URL url) {
    	this.successURL =url;
    }

    public URL getFailureURL() {
    	return failureURL;
    }
    
    public void setFailureURL (URL url) {
    	this.failureURL =url;
    }

    public URL getImageURL() {
    	return imageURL;
    }
    
    public void setImageURL (URL url) {
    	this.imageURL =url;
    }

    /**
     * Queries the Merchant for its logo, loading it from the image URL
     * if it has not been set.
     * 
     * @return The logo, or null if it cannot be loaded
     */
    public Image getLogo() {
    	
    	// A logo passed to the constructor or to setLogo takes precedence over imageURL. The logo
    	// is transient, so after deserialization it is null and gets reloaded from imageURL.
    	if ( merchantLogo != null) {
    		return merchantLogo;
    	}
    	if ( imageURL != null) {
    		try {
    			// The loaded logo is cached in the field, so later calls do not load it again.
    			merchantLogo = CommerceBeans.getDefaultContext().getImage("url",imageURL.toString());
    			return merchantLogo;
    		} catch (IOException iox ) {
    			// Nothing is cached on failure, so the next call retries the load.
    			Debug.printStackTrace( iox );
    			return null;
    		}
    	} 

    	return merchantLogo;

    	
    	
    }

    public void setLogo(Image logo) {
		this.merchantLogo = logo;
    }
    /**
     * Queries the Merchant for the problem-resolution site.
     *
     * @return The problem resolution URL
     */
    public URL getProblemResolutionURL() {
		return problemResolutionURL;
    }
    
    public void setProblemResolutionURL(URL prURL) {
		this.problemResolutionURL = prURL;
    }
    /**
     * Queries the Merchant a String representing customer service info.
     *
     * @return The customer service info
     */
    public String getCustomerServiceInfo() {
		return shortCustomerServiceInfo;
    }

    /**
     * Sets a short string describing what this merchant offers as a 
     * customer service.
    */
    public void setCustomerServiceInfo(String info) {
		shortCustomerServiceInfo = info;
    }

    /**
     * Get the certificate associated with this merchant.
     */ 
    public Certificate getCertificate() {
	return certificate;	
    }
	
    /**
     * Set the certificate associated with this merchant.
     */ 
	public void setCertificate( Certificate certIn ) {
	    this.certificate = certIn;
	}
    
    /**
     * Queries the Merchant for the merchant's Acquirer identification
     */ 
    public URL getAcquirer() {
		return acquirer;
    }

   /**
    * Assigns a merchant to using a particular acquiring system. 
    */
    public void setAcquirer(URL url) {
		this.acquirer = url;
    }
}
