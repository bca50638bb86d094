/*
 * Holds one order item's description, SKU, quantity, ship weight, unit price and image, and
 * computes the line total as unit price times quantity. Quantity and ship weight get zero defaults
 * the first time they are read while unset. The image is loaded from its URL on first read and
 * then cached; it is not serialized, so a deserialized item loads it again.
 */
package javax.commerce.util;

import java.awt.Image;
import java.io.IOException;
import java.io.Serializable;
import java.net.URL;

import javax.commerce.beans.CommerceBeans;

/**
 * This class contains information that describes an item to be
 * purchased in an order, and is used by the Order class to keep track
 * of them.
 * 
 */
public class LineItem implements Serializable{

    private String description = "No Description";
    private Quantity quantity;
    private Weight weight;
    private String sku = "XXXX";
    private Money price;
    private URL imageURL;
    private transient Image image;

    public String getDescription() {
        return description;
    }
    public void setDescription( String description) {
        this.description = description;
    }

    public Quantity getQuantity() {
        if ( quantity == null){
            // The default is stored, so later reads return the same object until setQuantity
            // replaces it.
            quantity=Quantity.Make("0 EA");
        }
        return quantity;
    }
    public void setQuantity(Quantity quantity) {
        this.quantity = quantity;
    }

    public Weight getShipWeight() {
        if ( weight == null){
            weight=Weight.Make("0 LBS");
        }
        return weight;
    }
    public void setShipWeight(Weight weight) {
        this.weight = weight;
    }

    public String getSKU() {
        return sku;
    }
    public void setSKU( String sku) {
        this.sku = sku;
    }

    public Money getUnitPrice() {
        return price;
    }
    public void setUnitPrice(Money price) {
        this.price = price;
    }

    public URL getImageURL() {
        return imageURL;
    }
    public void setImageURL(URL imageURL) {
        this.imageURL = imageURL;
    }

    public Image getImage() {
        if ( image != null)
            return image;
        if ( imageURL != null) {
            try {
                // A loaded image is kept, so later calls skip loading; on IOException the field
                // stays null and the next call tries again.
                image = CommerceBeans.getDefaultContext().getImage("url",imageURL.toString());
                return image;
            } catch (IOException iox ) {
                Debug.printStackTrace( iox );
                return null;
            }
        }
        return image;
    }
    
    public void setImage( Image image ) {
        this.image = image;
    }

    public Money getTotal() {
        // This reads the field, not getQuantity, so an item whose quantity was never set totals to
        // its unit price.
        if ( quantity==null){
            return price;
        }
        // With a unit price of "12.50 USD" (1250) and a quantity value of 3, this gives 3750,
        // shown as "$37.50 USD".
        return price.times(quantity.getValue());
    }

}
