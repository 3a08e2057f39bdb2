/*
 * Decodes an image from a file path for the two-step load in the base task: first to read the
 * image's size, then to decode the final bitmap.
 */
package com.meldetor.commerce.android.task;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.widget.ImageView;

/**
 * Simple {@link AsyncTask} to decode a local {@link Bitmap} to use in an
 * {@link ImageView}
 * 
 */
public class DecodeBitmapFromFileTask extends DecodeBitmapTask<String> {

  public DecodeBitmapFromFileTask(Context context, ImageView imageView, boolean scaleBitmap, boolean fadeInBitmap) {
    super(context, imageView, scaleBitmap, fadeInBitmap);
  }

  @Override
  protected BitmapFactory.Options decodeBitmapScale(String path, BitmapFactory.Options bmOptions) {
    // The caller has set inJustDecodeBounds, so this only fills outWidth and outHeight. The
    // returned bitmap is ignored, and the same options object is returned.
    BitmapFactory.decodeFile(path, bmOptions);
    return bmOptions;
  }

  @Override
  protected Bitmap decodeBitmap(String path, BitmapFactory.Options bmOptions) {
    // Options are null when scaling is off, so the file is decoded at full size.
    return bmOptions != null ? BitmapFactory.decodeFile(path, bmOptions) : BitmapFactory
        .decodeFile(path);
  }

}
