package com.meldetor.commerce.android.model;

import com.meldetor.commerce.android.api.Party;
import com.meldetor.commerce.android.api.ZumbaClass;

/**
 * Posted when a class is to be, or has been, removed from the favorites.
 */
public class RemoveFavoriteClassEvent {

    private final Party party;
    private final ZumbaClass zumbaClass;

    public RemoveFavoriteClassEvent(Party party, ZumbaClass zumbaClass) {
        this.party = party;
        this.zumbaClass = zumbaClass;
    }

    public Party getParty() {
        return party;
    }

    public ZumbaClass getZumbaClass() {
        return zumbaClass;
    }
}
