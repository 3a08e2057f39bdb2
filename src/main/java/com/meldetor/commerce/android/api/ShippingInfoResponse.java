package com.meldetor.commerce.android.api;

import java.io.Serializable;
import java.util.List;

/**
 * Represents a shipping info response returned by the API.
 */
public class ShippingInfoResponse extends CacheableNetworkResponse implements Serializable {

    /**
     * Serial version.
     */
    private static final long serialVersionUID = -6954846522535492506L;
    
    /**
     * Addresses.
     */
    private Address[] addresses;

    /**
     * Constructor.
     */
    public ShippingInfoResponse() {}

    /**
     * Gets the addresses array. See {@link #getFormattedAddresses()} for the formatted addresses used to produce
     * a UI.
     * 
     * @return Address[]
     */
    public Address[] getAddresses() {
        return addresses;
    }

    /**
     * Sets the addresses.
     * 
     * @param addresses
     */
    public void setAddresses(Address[] addresses) {
        this.addresses = addresses;
    }

    /**
     * Sets the addresses from a list.
     * 
     * @param addressesList
     */
    public void setAddresses(List<Address> addressesList) {
        // Builds a new array sized to the list, in iteration order. Only references are copied,
        // not the Address objects. A null list throws NullPointerException.
        addresses = new Address[addressesList.size()];
        int i = 0;
        for (Address address : addressesList) {
            addresses[i++] = address;
        }
    }
    
    /**
     * Gets string representations of the addresses array.
     * 
     * @return String[]
     */
    public String[] getFormattedAddresses() {
        // Needs addresses to be set: a null array or a null element throws NullPointerException.
        // An empty array gives an empty result, and indexes match getAddresses().
        String[] stringAddresses = new String[addresses.length];
        int i = 0;
        for (Address address : addresses) {
            stringAddresses[i++] = address.toString();
        }
        return stringAddresses;
    }
    
}
