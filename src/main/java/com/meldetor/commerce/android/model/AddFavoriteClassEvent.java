package com.meldetor.commerce.android.model;

/**
 * Posted when a class has been added to the favorites.
 */
public class AddFavoriteClassEvent {

    private final String zumbaClassId;

    public AddFavoriteClassEvent(String zumbaClassId) {
        this.zumbaClassId = zumbaClassId;
    }

    public String getZumbaClassId() {
        return zumbaClassId;
    }
}
