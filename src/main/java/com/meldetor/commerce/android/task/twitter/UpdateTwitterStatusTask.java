/*
 * Posts a tweet on a background thread and reports the outcome to an owner on the UI thread.
 * Without a photo path, doInBackground builds a form POST to statuses/update.json. With one, it
 * decodes the photo, re-encodes it as JPEG and sends it as a multipart POST to
 * update_with_media.json. Both requests go out through TwitterService.send with the user's saved
 * token. onPostExecute then calls the owner's success or failure method, unless the task was
 * cancelled or the owner is gone.
 */
package com.meldetor.commerce.android.task.twitter;

import android.graphics.Bitmap;
import android.util.Log;

import com.meldetor.commerce.android.task.ThreadPoolAsyncTask;
import com.meldetor.commerce.android.utility.ImageHelper;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.nio.charset.StandardCharsets;

import org.scribe.exceptions.OAuthException;
import org.scribe.model.OAuthRequest;
import org.scribe.model.Verb;

/**
 * Tweets a message (params[0]), with the photo at params[1] when that is not null.
 */
public class UpdateTwitterStatusTask extends ThreadPoolAsyncTask<String, Void, Boolean> {

    /**
     * Implemented by whoever starts the task. After a run that was not cancelled, one of the two
     * methods is called on the UI thread, provided the owner is still reachable.
     */
    public interface UpdateStatusTaskOwner {
        public void onUpdateStatusSuccess();

        public void onUpdateStatusFailure();
    }

    private static final String TAG = UpdateTwitterStatusTask.class.getSimpleName();

    /**
     * Held weakly so that a running upload does not keep its screen in memory; get() then returns
     * null.
     */
    private final WeakReference<UpdateStatusTaskOwner> mOwnerRef;

    public UpdateTwitterStatusTask(UpdateStatusTaskOwner owner) {
        mOwnerRef = new WeakReference<UpdateStatusTaskOwner>(owner);
    }

    @Override
    protected Boolean doInBackground(String... params) {
        String status = params[0];
        // A single argument, or a null second one, means a text-only tweet.
        String photoPath = params.length > 1 ? params[1] : null;
        try {
            OAuthRequest request;
            if (photoPath == null) {
                request = new OAuthRequest(Verb.POST, TwitterService.API_URL + "statuses/update.json");
                request.addBodyParameter("status", status);
            } else {
                // Both sides are kept at least this size and sampled down by powers of two. For
                // example, a 4000×3000 photo with size 724 decodes at sample size 4, giving
                // 1000×750.
                int size = ImageHelper.getMaxImageSizeForMemClass();
                Bitmap photo = ImageHelper.decodeSampledBitmapFromFile(photoPath, size, size);
                // A file that cannot be decoded ends the task as a failure before any request is
                // sent.
                if (photo == null) {
                    return false;
                }
                request = new OAuthRequest(Verb.POST, TwitterService.API_URL + "statuses/update_with_media.json");
                addMultipartBody(request, status, ImageHelper.getImageBytes(photo));
            }
            // The result is only whether Twitter answered with a success status.
            return TwitterService.send(request).isSuccessful();
        } catch (OAuthException | IOException e) {
            Log.e(TAG, "could not update the Twitter status", e);
            return false;
        }
    }

    /**
     * multipart/form-data with the parts status and media[]. Twitter leaves multipart parameters out
     * of the OAuth signature, so the body is set as a raw payload.
     */
    private static void addMultipartBody(OAuthRequest request, String status, byte[] photo) throws IOException {
        // The current time makes the boundary differ from one request to the next.
        String boundary = "----TwitterBoundary" + System.currentTimeMillis();
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        // The status part holds the UTF-8 text. The photo part gets its own headers and a blank
        // line, and the raw JPEG bytes follow.
        body.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"status\"\r\n\r\n" + status
                + "\r\n--" + boundary + "\r\nContent-Disposition: form-data; name=\"media[]\"; filename=\"photo.jpg\""
                + "\r\nContent-Type: image/jpeg\r\n\r\n").getBytes(StandardCharsets.UTF_8));
        body.write(photo);
        // The trailing "--" after the last boundary ends the multipart body.
        body.write(("\r\n--" + boundary + "--\r\n").getBytes(StandardCharsets.UTF_8));
        request.addHeader("Content-Type", "multipart/form-data; boundary=" + boundary);
        request.addPayload(body.toByteArray());
    }

    @Override
    protected void onPostExecute(Boolean success) {
        UpdateStatusTaskOwner owner = mOwnerRef.get();
        if (!isCancelled() && owner != null) {
            if (success) {
                owner.onUpdateStatusSuccess();
            } else {
                owner.onUpdateStatusFailure();
            }
        }
    }
}
