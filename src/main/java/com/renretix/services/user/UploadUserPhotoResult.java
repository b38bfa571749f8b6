/*
 * Holds the avatar string returned after an upload; getPhotoUrl and getAvatar return the same
 * field.
 */
package com.renretix.services.user;

import com.renretix.services.ServiceResponse;

import java.io.Serializable;

public class UploadUserPhotoResult extends ServiceResponse implements Serializable {

    String avatar;

    public String getAvatar() {
        return avatar;
    }

    public String getPhotoUrl() {
        return avatar;
    }
}
