/*
 * Uploads a profile photo through an authenticated POST to updatePhoto. buildParams compresses the
 * Bitmap to JPEG in memory, Base64-encodes the bytes and sends them as image, with fileExtension
 * jpg to match.
 */
package com.renretix.services.user;

import android.app.Activity;
import android.graphics.Bitmap;
import android.util.Base64;

import com.renretix.services.HttpMethod2;

import java.io.ByteArrayOutputStream;

/**
 * Client for API call "/updatePhoto" with HTTP POST method
 */
public class UploadUserPhotoClient extends UserClient<UploadUserPhotoResult> {

    public UploadUserPhotoClient(Activity activity) {
        super(activity, UploadUserPhotoResult.class);
        this.clientName = "UploadUserPhotoClient";
    }

    @Override
    protected String getOperation() {
        return "updatePhoto";
    }

    @Override
    protected void buildParams(Object[] params) {
        Bitmap photo = (Bitmap)params[0];

        // Encode bitmap as jpg
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        // Quality 100 keeps the most detail at the largest size; params[0] must be a non-null
        // Bitmap.
        photo.compress(Bitmap.CompressFormat.JPEG, 100, stream);
        // Base64.DEFAULT wraps its output with line breaks, so the encoded string contains
        // newlines.
        String imagestr = Base64.encodeToString(stream.toByteArray(), Base64.DEFAULT);
        addParam("image", imagestr);
        addParam("fileExtension", "jpg");
    }

    @Override
    public final HttpMethod2 getHttpMethod() {
        return HttpMethod2.POST;
    }

}
