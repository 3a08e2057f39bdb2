/*
 * Decodes a bitmap off the UI thread and puts it into an image view, optionally scaled to the
 * view's size and faded in. Subclasses supply the source-specific decoding. doInBackground first
 * calls decodeBitmapScale with bounds-only options to learn the image size, then picks a sample
 * size, then calls decodeBitmap for the real bitmap. The context and view are held weakly, so a
 * task that outlives its screen does nothing.
 */
package com.meldetor.commerce.android.task;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.TransitionDrawable;
import android.widget.ImageView;

import java.lang.ref.WeakReference;

/**
 * Simple {@link AsyncTask} to decode a local {@link Bitmap} to use in an
 * {@link ImageView}
 * 
 * @param <Param>
 */
abstract public class DecodeBitmapTask<Param> extends ThreadPoolAsyncTask<Param, Void, Bitmap> {

  /**
   * Held weakly so the task does not keep an activity alive. Subclasses read resources through it.
   */
  protected final WeakReference<Context> contextReference;
  private final WeakReference<ImageView> imageViewReference;
  private boolean mScaleBitmap;
  private boolean mFadeInBitmap;

  public DecodeBitmapTask(Context context, ImageView imageView, boolean scaleBitmap, boolean fadeInBitmap) {
    contextReference = new WeakReference<Context>(context);
    imageViewReference = new WeakReference<ImageView>(imageView);
    mScaleBitmap = scaleBitmap;
    mFadeInBitmap = fadeInBitmap;
  }

  @Override
  protected Bitmap doInBackground(Param... params) {
    Bitmap bitmap = null;
    // If either reference has been cleared, nothing is decoded and the result is null.
    if (hasContext() && hasImageView()) {
      BitmapFactory.Options bmOptions = null;
      if (mScaleBitmap) {
        // get the sizes of the view
        int targetW = imageViewReference.get().getWidth();
        int targetH = imageViewReference.get().getHeight();

        bmOptions = new BitmapFactory.Options();
        // Get the dimensions of the bitmap
        bmOptions.inJustDecodeBounds = true;
        bmOptions = decodeBitmapScale(params[0], bmOptions);
        int photoW = bmOptions.outWidth;
        int photoH = bmOptions.outHeight;
        // A view that is not yet laid out reports zero size. Returning null here also prevents
        // division by zero below.
        if (targetW == 0 || targetH == 0) {
          return null;
        } else {
          // Determine how much to scale down the image
          int scaleFactor = Math.min(photoW / targetW, photoH / targetH);
          // Decode the image file into a Bitmap sized to fill the view
          bmOptions.inJustDecodeBounds = false;
          // Example: a 200x100 view and a 1600x1200 image give min(8, 12) = 8, so the decode is
          // about 200x150 and still covers the view. An image smaller than the view gives 0, which
          // the decoder treats as 1.
          bmOptions.inSampleSize = scaleFactor;
          bmOptions.inPurgeable = true;
        }
      }
      // bmOptions is null when scaling is off, which subclasses treat as a full-size decode.
      bitmap = decodeBitmap(params[0], bmOptions);
    }
    return bitmap;
  }

  @Override
  protected void onPostExecute(Bitmap bitmap) {
    // A cancelled task discards its bitmap, so the view keeps what it already shows.
    if (isCancelled()) {
      bitmap = null;
    }

    ImageView imageView = imageViewReference != null & imageViewReference.get() != null ? imageViewReference.get()
        : null;
    if (bitmap != null && imageView != null) {
      setImageBitmap(imageView, bitmap);
    }
  }

  private void setImageBitmap(ImageView imageView, Bitmap bitmap) {
    if (mFadeInBitmap) {
      // Transition drawable with a transparent drawable and the final
      // drawable
      Resources res = null;
      if (contextReference != null && contextReference.get() != null) {
        res = contextReference.get().getResources();
      }
      // The transparent first layer makes the new image fade in. res may be null if the context
      // has been collected.
      final TransitionDrawable td = new TransitionDrawable(new Drawable[] {
          new ColorDrawable(Color.TRANSPARENT),
          new BitmapDrawable(res, bitmap)
          });
      // Show the transition as the image and fade it in
      imageView.setImageDrawable(td);
      td.startTransition(FADE_IN_TIME);

    } else {

      imageView.setImageBitmap(bitmap);

    }
  }

  /**
   * Fade duration in milliseconds, passed to startTransition.
   */
  private static final int FADE_IN_TIME = 300;

  protected boolean hasContext() {
    return contextReference != null && contextReference.get() != null;
  }

  private boolean hasImageView() {
    return imageViewReference != null && imageViewReference.get() != null;
  }

  protected abstract BitmapFactory.Options decodeBitmapScale(Param param, BitmapFactory.Options bmOptions);

  protected abstract Bitmap decodeBitmap(Param param, BitmapFactory.Options bmOptions);

}
