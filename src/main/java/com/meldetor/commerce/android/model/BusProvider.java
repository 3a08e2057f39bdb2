package com.meldetor.commerce.android.model;

import com.squareup.otto.Bus;

/**
 * The app's single event bus (main thread).
 */
public class BusProvider {

    private static final Bus BUS = new Bus();

    private BusProvider() {
    }

    public static Bus getInstance() {
        return BUS;
    }
}
