package com.meldetor.commerce.android.model;

import android.content.Context;

/**
 * A state that tells whether it currently allows writing.
 */
public interface ReadWriteableState {

    boolean isReadWrite(Context context);

}
