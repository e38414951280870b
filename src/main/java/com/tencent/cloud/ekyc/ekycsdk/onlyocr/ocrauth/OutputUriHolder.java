/*
 * Static slot for the crop output uri that CropPhotoHolder fills on Android 11 and later.
 */
package com.tencent.cloud.ekyc.ekycsdk.onlyocr.ocrauth;

import android.net.Uri;

public class OutputUriHolder {

    /**
     * 裁剪后输出文件的 uri
     */
    public static Uri capturedImageUri;
}
