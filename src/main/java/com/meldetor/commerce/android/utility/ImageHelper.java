package com.meldetor.commerce.android.utility;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.os.Environment;
import android.widget.ImageView;

import com.meldetor.commerce.android.ZumbaCommerceApplication;
import com.meldetor.commerce.android.task.DecodeBitmapFromFileTask;
import com.meldetor.commerce.android.task.DecodeBitmapFromResourceTask;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class ImageHelper {

  private static final int JPEG_QUALITY = 90;

  public static boolean isPortrait(Context context) {
    return context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;
  }

  public static Point getScreenDimensions(Activity activity) {
    Point size = new Point();
    activity.getWindowManager().getDefaultDisplay().getSize(size);
    return size;
  }

  /**
   * A new, empty JPEG file with a unique name in the public pictures directory, or in the app's
   * files directory when external storage is not mounted.
   */
  public static File createImageFile(Context context) throws IOException {
    File dir = Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState()) ? Environment
        .getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES) : context.getFilesDir();
    if (!dir.isDirectory() && !dir.mkdirs()) {
      throw new IOException("cannot create " + dir);
    }
    String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US).format(new Date());
    return File.createTempFile("JPEG_" + timeStamp + "_", ".jpg", dir);
  }

  /**
   * Decodes the file scaled down to the view's size, off the UI thread.
   */
  public static void loadScaledBitmapInBackground(Context context, String path, ImageView imageView, boolean fadeIn) {
    new DecodeBitmapFromFileTask(context, imageView, true, fadeIn).executeOnThreadPoolExecutor(path);
  }

  public static void loadBitmapInBackground(Context context, int resId, ImageView imageView, boolean scale,
      boolean fadeIn) {
    new DecodeBitmapFromResourceTask(context, imageView, scale, fadeIn).executeOnThreadPoolExecutor(resId);
  }

  /**
   * Longest side for a decoded image, so that one ARGB_8888 bitmap of that square size takes at most
   * an eighth of the app's memory class. For example, 16 MB gives 724 pixels and 64 MB 1448.
   */
  public static int getMaxImageSizeForMemClass() {
    ActivityManager activityManager = (ActivityManager) ZumbaCommerceApplication.getInstance().getSystemService(
        Context.ACTIVITY_SERVICE);
    long maxBytes = activityManager.getMemoryClass() * 1024L * 1024L / 8;
    return (int) Math.sqrt(maxBytes / 4);
  }

  /**
   * Decodes the file with the largest power-of-two sample size that keeps both sides at least the
   * requested size. Null when the file cannot be decoded.
   */
  public static Bitmap decodeSampledBitmapFromFile(String path, int reqWidth, int reqHeight) {
    BitmapFactory.Options options = new BitmapFactory.Options();
    options.inJustDecodeBounds = true;
    BitmapFactory.decodeFile(path, options);
    int inSampleSize = 1;
    while (options.outWidth / (inSampleSize * 2) >= reqWidth && options.outHeight / (inSampleSize * 2) >= reqHeight) {
      inSampleSize *= 2;
    }
    options.inSampleSize = inSampleSize;
    options.inJustDecodeBounds = false;
    return BitmapFactory.decodeFile(path, options);
  }

  public static byte[] getImageBytes(Bitmap bitmap) {
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    bitmap.compress(Bitmap.CompressFormat.JPEG, JPEG_QUALITY, out);
    return out.toByteArray();
  }
}
