/*
 * Decodes an image from a resource ID using the resources of the weakly held context, for the base
 * task's two-step load. An out-of-memory error in either step is logged, not thrown.
 */
package com.meldetor.commerce.android.task;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;
import android.widget.ImageView;

/**
 * Simple {@link AsyncTask} to decode a local {@link Bitmap} to use in an
 * {@link ImageView}
 * 
 */
public class DecodeBitmapFromResourceTask extends DecodeBitmapTask<Integer> {

  public DecodeBitmapFromResourceTask(Context context, ImageView imageView, boolean scaleBitmap, boolean fadeInBitmap) {
    super(context, imageView, scaleBitmap, fadeInBitmap);
  }

  private static final String TAG = DecodeBitmapFromResourceTask.class.getSimpleName();

  @Override
  protected BitmapFactory.Options decodeBitmapScale(Integer resource, BitmapFactory.Options bmOptions) {
    // If the context has been collected or has no resources, the options come back unfilled.
    if (hasContext()) {
      Resources resources = contextReference.get().getResources();
      if (resources != null) {
        try {
          // With inJustDecodeBounds set by the caller, this only reads the image size into the
          // options.
          BitmapFactory.decodeResource(resources, resource, bmOptions);
        }
        catch (OutOfMemoryError e) {
          Log.e(TAG, "out of memory - not loading bitmap from resource: " + resource);
        }
      }
    }
    return bmOptions;
  }

  @Override
  protected Bitmap decodeBitmap(Integer resource, BitmapFactory.Options bmOptions) {
    Bitmap bitmap = null;
    if (hasContext()) {
      Resources resources = contextReference.get().getResources();
      if (resources != null) {
        try {
          // Null options mean scaling is off, so the resource is decoded at full size.
          bitmap = bmOptions != null ? BitmapFactory.decodeResource(resources, resource, bmOptions) : BitmapFactory
              .decodeResource(resources, resource);
        }
        catch (OutOfMemoryError e) {
          // After this the bitmap stays null, and the base class's onPostExecute skips setting it,
          // so the view keeps its current image.
          Log.e(TAG, "out of memory - not loading bitmap from resource: " + resource);
        }
      }
    }
    return bitmap;
  }

}
