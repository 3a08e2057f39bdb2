package com.meldetor.commerce.graphics;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;

import java.io.InputStream;

/**
 * BitmapDrawable that always returns 1 as its intrinsic width and height,
 * whatever the size of its bitmap.
 */
public class ShrinkingBitmapDrawable extends BitmapDrawable {
    
    /** Creates a drawable without a bitmap. */
    public ShrinkingBitmapDrawable(Resources res) {
        super(res);
    }
    
    /** Loads the bitmap from the given file path. */
    public ShrinkingBitmapDrawable(Resources res, String filepath) {
        super(res, filepath);
    }
    
    /** Takes a generic {@link InputStream InputStream} to get the data to draw. */
    public ShrinkingBitmapDrawable(Resources res, InputStream is) {
        super(res, is);
    }
    
    /** Takes a generic {@link Bitmap bitmap} to get the data to draw. */
    public ShrinkingBitmapDrawable(Resources res, Bitmap bitmap) {
        super(res, bitmap);
    }
    
    /** Returns 1 regardless of the bitmap's width. */
    @Override
    public int getIntrinsicWidth() {
        // A 200x100 bitmap still reports 1, so anything sized from the intrinsic width treats it
        // as one pixel wide. The bitmap is then drawn into whatever bounds it is given.
        return 1;
    }
    
    /** Returns 1 regardless of the bitmap's height. */
    @Override
    public int getIntrinsicHeight() {
        // Kept equal to the width, so the reported size is always 1x1, even with no bitmap.
        return 1;
    }
}
