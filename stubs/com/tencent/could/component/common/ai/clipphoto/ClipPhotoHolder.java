/*
 * Stand-in for the component library's album pick: opens the system picker (and, when asked, the
 * system crop), then hands on the picked image's URI, or decodes it, scales it down to the
 * compression size at level 2, compresses it to JPEG under the size limit and hands on its base64.
 */
package com.tencent.could.component.common.ai.clipphoto;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.net.Uri;
import android.os.Bundle;
import android.util.Base64;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class ClipPhotoHolder {

    public static final int REQUEST_PICK = 1101;
    public static final int REQUEST_CROP = 1102;

    private ClipPhotoEventListener listener;
    private int compressLevel = 1;
    private Point compressImageSize = new Point(516, 380);
    private boolean returnOnlyUri;
    private boolean useSystemClip;
    private int limitKb = 1024;

    public void setClipPhotoEventListener(ClipPhotoEventListener listener) {
        this.listener = listener;
    }

    public void setCompressLevel(int compressLevel) {
        this.compressLevel = compressLevel;
    }

    public void setCompressImageSize(Point compressImageSize) {
        if (compressImageSize != null) {
            this.compressImageSize = compressImageSize;
        }
    }

    public void setReturnOnlyUri(boolean returnOnlyUri) {
        this.returnOnlyUri = returnOnlyUri;
    }

    public void startSelectAlbum(Activity activity, boolean useSystemClip) {
        startSelectAlbum(activity, useSystemClip, limitKb);
    }

    public void startSelectAlbum(Activity activity, boolean useSystemClip, int limitKb) {
        this.useSystemClip = useSystemClip;
        if (limitKb > 0) {
            this.limitKb = limitKb;
        }
        if (activity == null) {
            error("activity is null");
            return;
        }
        Intent pick = new Intent(Intent.ACTION_PICK);
        pick.setType("image/*");
        try {
            activity.startActivityForResult(pick, REQUEST_PICK);
        } catch (ActivityNotFoundException e) {
            error("no album app: " + e.getMessage());
        }
    }

    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        if (resultCode != Activity.RESULT_OK || activity == null) {
            return;
        }
        if (requestCode == REQUEST_PICK) {
            Uri uri = data == null ? null : data.getData();
            if (uri == null) {
                error("no image picked");
                return;
            }
            if (useSystemClip && startSystemCrop(activity, uri)) {
                return;
            }
            deliver(activity, uri, null);
        } else if (requestCode == REQUEST_CROP) {
            Bundle extras = data == null ? null : data.getExtras();
            Bitmap cropped = extras == null ? null : (Bitmap) extras.getParcelable("data");
            Uri uri = data == null ? null : data.getData();
            if (cropped == null && uri == null) {
                error("no cropped image");
                return;
            }
            deliver(activity, uri, cropped);
        }
    }

    public void release() {
        listener = null;
    }

    private boolean startSystemCrop(Activity activity, Uri uri) {
        Intent crop = new Intent("com.android.camera.action.CROP");
        crop.setDataAndType(uri, "image/*");
        crop.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        crop.putExtra("crop", "true");
        crop.putExtra("return-data", true);
        try {
            activity.startActivityForResult(crop, REQUEST_CROP);
            return true;
        } catch (ActivityNotFoundException e) {
            return false;
        }
    }

    private void deliver(Activity activity, Uri uri, Bitmap bitmap) {
        ClipPhotoEventListener current = listener;
        if (current == null) {
            return;
        }
        if (uri != null) {
            current.getSelectPhotoUri(uri);
            if (returnOnlyUri) {
                return;
            }
        }
        current.doStartCompressImage();
        try {
            if (bitmap == null) {
                bitmap = decode(activity, uri);
            }
            if (bitmap == null) {
                error("decode image error");
                return;
            }
            current.sendBitmapWithBase64(compressToBase64(bitmap));
        } catch (IOException | RuntimeException | OutOfMemoryError e) {
            error("compress image error: " + e.getMessage());
        }
    }

    /** Decodes the image, subsampled by powers of two while it stays above the compression size. */
    private Bitmap decode(Activity activity, Uri uri) throws IOException {
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        bounds.inJustDecodeBounds = true;
        try (InputStream stream = activity.getContentResolver().openInputStream(uri)) {
            BitmapFactory.decodeStream(stream, null, bounds);
        }
        int longSide = Math.max(compressImageSize.x, compressImageSize.y);
        int sample = 1;
        while (compressLevel == 2
                && Math.max(bounds.outWidth, bounds.outHeight) / (sample * 2) >= longSide) {
            sample *= 2;
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inSampleSize = sample;
        try (InputStream stream = activity.getContentResolver().openInputStream(uri)) {
            return BitmapFactory.decodeStream(stream, null, options);
        }
    }

    /** At level 2 the image is scaled to fit the compression size; quality drops by 5 until the limit. */
    String compressToBase64(Bitmap bitmap) {
        if (compressLevel == 2) {
            int longSide = Math.max(compressImageSize.x, compressImageSize.y);
            int shortSide = Math.min(compressImageSize.x, compressImageSize.y);
            float scale = Math.min((float) longSide / Math.max(bitmap.getWidth(), bitmap.getHeight()),
                    (float) shortSide / Math.min(bitmap.getWidth(), bitmap.getHeight()));
            if (scale < 1f) {
                int width = Math.max(1, Math.round(bitmap.getWidth() * scale));
                int height = Math.max(1, Math.round(bitmap.getHeight() * scale));
                bitmap = Bitmap.createScaledBitmap(bitmap, width, height, true);
            }
        }
        int quality = 95;
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, quality, stream);
        while (stream.size() > limitKb * 1024 && quality > 5) {
            stream.reset();
            quality -= 5;
            bitmap.compress(Bitmap.CompressFormat.JPEG, quality, stream);
        }
        return Base64.encodeToString(stream.toByteArray(), Base64.NO_WRAP);
    }

    private void error(String message) {
        if (listener != null) {
            listener.sendClipPhotoError(message);
        }
    }
}
