/*
 * Stand-in for the component library's album-pick callback.
 */
package com.tencent.could.component.common.ai.clipphoto;

import android.net.Uri;

public interface ClipPhotoEventListener {
    void doStartCompressImage();

    void getSelectPhotoUri(Uri uri);

    void sendBitmapWithBase64(String base64);

    void sendClipPhotoError(String error);
}
