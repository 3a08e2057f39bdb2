/*
 * Groups a list of parties and computes three summaries once, in the constructor: total class
 * count, whether any class allows check-in, and a map position. The getters only return these
 * stored values. A null or empty list gives 0, false and a null position.
 */
package com.meldetor.commerce.android.data;

import com.google.android.gms.maps.model.LatLng;
import com.meldetor.commerce.android.api.Party;
import com.meldetor.commerce.android.api.ZumbaClass;

import java.util.ArrayList;
import java.util.Iterator;

public class CollatedParties {
    
    private final ArrayList<Party> parties;
    private final int classSum;
    private final boolean classWithCheckinAllowed;
    private final LatLng position;

    
    public CollatedParties(ArrayList<Party> parties) {
        // The list must be assigned before the generate calls, since each of them reads this
        // field. The list is shared, not copied, so later changes show through getParties but do
        // not update the stored summaries.
        this.parties = parties;
        this.classSum = generateClassSum();
        this.classWithCheckinAllowed = generateClassWithCheckinAllowed();
        this.position = generatePosition();
    }
    
    /**
     * Scans every class of every party and does not stop at the first match. Each party's
     * getClasses() must be non-null or the loop throws.
     */
    private boolean generateClassWithCheckinAllowed() {
        boolean result = false;
        if (parties != null) {
            for (Party p : parties) {
                for (ZumbaClass zClass : p.getClasses()) {
                    if (zClass.isCheckinAllowed()) {
                        result = true;
                    }
                }
            }
        }
        return result;
    }

    /**
     * For example, parties with 3 and 2 classes give a sum of 5.
     */
    private int generateClassSum() {
        int result = 0;
        if (parties != null) {
            for (Party p : parties) {
                result += p.getClasses().length;
            }
        }
        return result;
    }

    // Position of the first party, or null if there is none
    private LatLng generatePosition() {
        LatLng result = null;
        if (parties != null) {
            Iterator<Party> iterator = parties.iterator();
            if (iterator.hasNext()) {
                Party party = iterator.next();
                result = new LatLng(party.getLatitude(), party.getLongitude());
            }
        }
        return result;
    }

    public ArrayList<Party> getParties() {
        return parties;
    }

    public boolean hasClassWithCheckinAllowed() {
        return classWithCheckinAllowed;
    }

    public int getClassSum() {
        return classSum;
    }

    public LatLng getPosition() {
        return position;
    }

}
