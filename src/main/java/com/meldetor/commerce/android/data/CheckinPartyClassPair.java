/*
 * Serializable pair holding a party and one of its classes together. Serializing it also needs
 * both field types to be serializable.
 */
package com.meldetor.commerce.android.data;

import com.meldetor.commerce.android.api.Party;
import com.meldetor.commerce.android.api.ZumbaClass;

import java.io.Serializable;

public class CheckinPartyClassPair implements Serializable {
    private static final long serialVersionUID = 1346016234309292189L;
    public final Party party;
    public final ZumbaClass zClass;
    public CheckinPartyClassPair(Party party, ZumbaClass zClass) {
        this.party = party;
        this.zClass = zClass;
    }
}
