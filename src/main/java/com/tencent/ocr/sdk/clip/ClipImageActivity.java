/*
 * Lets the user pick a rectangle on an image supplied through ClipNotifier, either as bytes or as
 * a content Uri, and delivers that region to the registered ClipListener as a Base64 JPEG string.
 * onCreate decodes a downsampled preview that fits the GL texture limit, shows it in ClipImageView
 * and schedules CropBoxInitTask. On confirm, the preview is released, the crop box is scaled back
 * to full-resolution coordinates, and decodeRegionCrop runs through TaskExecutor to decode only
 * that region, undo the rotation, shrink it to a target size and pass it to encodeBase64.
 * encodeBase64 then hands the result to deliverResult on the UI thread. The sampleSize and
 * rotation fields map preview coordinates back to the source image. The activity finishes right
 * after scheduling the crop, so results and errors reach the caller only through the listener.
 */
package com.tencent.ocr.sdk.clip;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapRegionDecoder;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.RectF;
import android.net.Uri;
import android.opengl.GLES10;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Base64;
import android.view.Window;
import android.view.WindowManager;

import com.tencent.ocr.sdk.activity.BaseActivity;
import com.tencent.ocr.sdk.base.R;
import com.tencent.ocr.sdk.common.OcrCompressLevel;
import com.tencent.ocr.sdk.common.OcrSDKConfig;
import com.tencent.ocr.sdk.common.SdkCommonCache;
import com.tencent.ocr.sdk.utils.SdkLogUtils;
import com.tencent.ocr.sdk.utils.TaskExecutor;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class ClipImageActivity extends BaseActivity {
    /**
     * 纹理尺寸上限。
     */
    public static final int MAX_OUTPUT_DIMENSION = 2048;
    /**
     * 输入图像。
     */
    public RotatedBitmap inputImage;

    /**
     * 裁切界面。
     */
    public ClipImageView clipView;

    /**
     * 当前选中的图片裁切框。
     */
    public CropBox cropBox;

    /**
     * 当前正在裁切图片。
     */
    public boolean cropping;
    /**
     * Power-of-two factor used to decode the preview; confirmCrop multiplies crop coordinates by
     * it to get back to source pixels.
     */
    public int sampleSize;
    /**
     * Rotation in degrees applied to the preview through RotatedBitmap and undone in
     * decodeRegionCrop; it starts at 0.
     */
    public int rotation = 0;

    @Override
    public void init() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Window features must be requested before setContentView, so this call stays above it.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        setContentView(R.layout.txy_activity_clip_image);

        clipView = findViewById(R.id.txy_clip_view);
        // The view keeps a back reference to this activity, and the recycler is installed before
        // any bitmap is set on the view.
        clipView.activity = this;
        clipView.setRecycler(new ClipBitmapRecycler(this));

        findViewById(R.id.txy_clip_cancel).setOnClickListener(new CancelClickListener(this));
        findViewById(R.id.txy_clip_ok).setOnClickListener(new ConfirmClickListener(this));
        findViewById(R.id.txy_clip_rotate).setOnClickListener(new RotateClickListener(this));

        try {
            BitmapFactory.Options boundsOptions = new BitmapFactory.Options();
            // A bounds-only decode returns no bitmap but fills outWidth and outHeight, which the
            // sampling loop below reads.
            boundsOptions.inJustDecodeBounds = true;
            boundsOptions.inPreferredConfig = Bitmap.Config.RGB_565;
            loadBitmap(boundsOptions);

            int maxTextureSize = 1024;
            final int[] result = new int[1];
            GLES10.glGetIntegerv(GLES10.GL_MAX_TEXTURE_SIZE, result, 0);
            // A texture size of 0 falls back to 1024; otherwise the GL limit is capped at
            // MAX_OUTPUT_DIMENSION.
            int maxDimension = result[0] == 0 ? maxTextureSize : Math.min(result[0], MAX_OUTPUT_DIMENSION);
            sampleSize = 1;
            // Doubles the factor until both sides fit; for a 5000x3000 image with a limit of 2048,
            // 5000/2 = 2500 is still too wide, and 5000/4 = 1250 fits, so sampleSize is 4.
            while (boundsOptions.outHeight / sampleSize > maxDimension || boundsOptions.outWidth / sampleSize > maxDimension) {
                sampleSize = sampleSize << 1;
            }

            BitmapFactory.Options decodeOptions = new BitmapFactory.Options();
            decodeOptions.inSampleSize = sampleSize;
            decodeOptions.inPreferredConfig = Bitmap.Config.RGB_565;

            Bitmap bitmap = loadBitmap(decodeOptions);
            if (bitmap != null) {
                inputImage = new RotatedBitmap(bitmap, rotation);
                SdkLogUtils.Holder.INSTANCE.logInfo("ClipImageActivity", "after loading");
            }
        } catch (OutOfMemoryError e) {
            // reportError also calls finish, so the null check below only exits early here.
            reportError("loadInput reading image: " + e.getLocalizedMessage());
        }

        // Reached when the source bytes or Uri are missing, the decode returns null, or memory ran
        // out.
        if (inputImage == null) {
            finish();
            return;
        }

        // An earlier reportError may already have started finishing, so the view is only filled
        // and the box task only scheduled when the activity is still live.
        if (!isFinishing()) {
            if (clipView != null) {
                clipView.setRotatedBitmap(inputImage, true);
            }
            TaskExecutor.Holder.INSTANCE.execute(new CropBoxInitTask(this));
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // confirmCrop may already have recycled and nulled the preview bitmap, so both checks are
        // needed.
        if (inputImage != null && inputImage.bitmap != null) {
            inputImage.bitmap.recycle();
            inputImage.bitmap = null;
        }
    }

    /**
     * Tells the registered listener, if any, that the user cancelled; the activity argument is not
     * read.
     */
    public static void notifyCancel(ClipImageActivity activity) {
        ClipListener callback = ClipNotifier.Holder.INSTANCE.listener;
        if (callback != null) {
            callback.onCancel();
        }
    }

    public static void confirm(ClipImageActivity activity) {
        activity.confirmCrop();
    }

    /**
     * 中心显示主裁切框。
     */
    private void addCropBox() {
        // With no preview image no box is added, but the focus step below still runs on whatever
        // boxes exist.
        if (inputImage != null) {
            clipView.cropBoxes.add(createCropBox());
            clipView.invalidate();
        }

        // Only a lone box becomes the current selection and is marked focused; with more boxes the
        // selection is left unchanged.
        if (clipView.cropBoxes.size() == 1) {
            cropBox = clipView.cropBoxes.get(0);
            cropBox.focused = true;
        }
    }

    /**
     * 在 UI 线程中显示裁切框。
     */
    public void addCropBoxOnUi() {
        runOnUiThread(this::addCropBox);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        ClipListener callback = ClipNotifier.Holder.INSTANCE.listener;
        if (callback != null) {
            callback.onCancel();
        }
    }

    /**
     * 创建裁切框。
     */
    public final CropBox createCropBox() {
        CropBox box = new CropBox(clipView);
        int imageWidth = inputImage.getWidth();
        int imageHeight = inputImage.getHeight();
        Rect rect = new Rect(0, 0, imageWidth, imageHeight);

        int edgePadding = 15;
        // The box covers 85% of each side and is centred; for a 1000x800 image, width 850, height
        // 680, left 75, top 60, right 925 and bottom 740, giving an aspect ratio of 1.25.
        int width = imageWidth * (100 - edgePadding) / 100;
        int height = imageHeight * (100 - edgePadding) / 100;
        int left = (imageWidth - width) / 2;
        int top = (imageHeight - height) / 2;
        int right = left + width;
        int bottom = top + height;
        RectF rectF = new RectF(left, top, right, bottom);

        // The matrix is copied so later changes to the view's matrix do not move this box.
        box.matrix = new Matrix(clipView.getUnrotatedMatrix());
        box.cropRect = rectF;
        box.imageRect = new RectF(rect);
        box.maintainAspectRatio = false;
        box.aspectRatio = box.cropRect.width() / box.cropRect.height();
        box.drawRect = box.computeLayout();
        box.outsidePaint.setARGB(125, 50, 50, 50);
        box.outlinePaint.setStyle(Paint.Style.STROKE);
        box.outlinePaint.setAntiAlias(true);
        box.outlineWidth = box.view.getResources().getDisplayMetrics().density * 2.0F;
        box.handlePaint.setColor(box.handleColor);
        box.handlePaint.setStyle(Paint.Style.FILL);
        box.handlePaint.setAntiAlias(true);
        box.handleRadius = box.view.getResources().getDisplayMetrics().density * 7.0F;
        box.mode = CropBox.Mode.None;

        return box;
    }

    public final void confirmCrop() {
        // A missing box or a crop already in progress makes a repeated tap a no-op; cropping is
        // set below and is not cleared in this activity.
        if (cropBox == null || cropping) {
            return;
        }

        // The preview is dropped from the view and recycled before the full-resolution region
        // decode, which needs the memory; the view gets an empty RotatedBitmap so it no longer
        // draws the recycled bitmap.
        if (clipView != null) {
            clipView.cropBoxes.clear();
            clipView.setRotatedBitmap(new RotatedBitmap(null, 0), true);
        }

        if (inputImage != null) {
            if (inputImage.bitmap != null) {
                inputImage.bitmap.recycle();
                inputImage.bitmap = null;
            }
        }
        System.gc();

        cropping = true;

        CropBox box = cropBox;
        float scale = sampleSize;
        // Crop coordinates are in preview pixels; with sampleSize 4, a left edge of 75.5 becomes
        // 302 in source pixels, truncated toward zero.
        Rect rect = new Rect(
                (int) (box.cropRect.left * scale),
                (int) (box.cropRect.top * scale),
                (int) (box.cropRect.right * scale),
                (int) (box.cropRect.bottom * scale)
        );
        int width = rect.width();
        int height = rect.height();
        try {
            ClipListener callback = ClipNotifier.Holder.INSTANCE.listener;
            if (callback != null) {
                callback.showLoading();
            }
            // The decode runs through the executor while the activity finishes right away; the
            // outcome is reported only through the listener.
            TaskExecutor.Holder.INSTANCE.execute(() -> decodeRegionCrop(rect, width, height));
            finish();
        } catch (IllegalArgumentException e) {
            reportError("error：" + e.getLocalizedMessage());
        }
    }

    /**
     * 按给定的解码选项加载输入图像。
     */
    public final Bitmap loadBitmap(BitmapFactory.Options decodeOptions) {
        ClipNotifier loadParam = ClipNotifier.Holder.INSTANCE;
        Bitmap bitmap;
        // The fromUri flag picks the byte-array or Uri source; decodeRegionCrop reads the same
        // ClipNotifier fields to decode the full image again.
        if (!loadParam.fromUri) {
            byte[] data = loadParam.imageBytes;
            if (data == null) {
                reportError("loadInput reading image! sourceUri == null");
                return null;
            }
            bitmap = BitmapFactory.decodeByteArray(data, 0, data.length, decodeOptions);
        } else {
            Uri uri = loadParam.imageUri;
            if (uri == null) {
                reportError("loadInput reading image! sourceUri == null");
                return null;
            }
            // The stream is closed when the try block ends, whether or not decoding succeeded.
            try (InputStream stream = getContentResolver().openInputStream(uri)) {
                bitmap = BitmapFactory.decodeStream(stream, null, decodeOptions);
            } catch (IOException e) {
                reportError("loadInput reading image: " + e.getLocalizedMessage());
                reportError("loadInput reading image: bitmap isnull ");
                return null;
            }
        }
        return bitmap;
    }

    private void decodeRegionCrop(Rect rect, int ocrResultWidth, int ocrResultHeight) {
        Bitmap croppedImage = null;

        // 加载输入图像
        BitmapRegionDecoder decoder = null;
        try {
            ClipNotifier loadParam = ClipNotifier.Holder.INSTANCE;
            if (!loadParam.fromUri) {
                byte[] data = loadParam.imageBytes;
                decoder = BitmapRegionDecoder.newInstance(data, 0, data.length, false);
            } else {
                try (InputStream stream = getContentResolver().openInputStream(loadParam.imageUri)) {
                    decoder = BitmapRegionDecoder.newInstance(stream, false);
                } catch (IOException e) {
                    reportError("decodeRegionCrop error: " + e.getLocalizedMessage());
                    return;
                }
            }

            int width = decoder.getWidth();
            int height = decoder.getHeight();

            // 还原图像旋转到图像原始坐标系内。
            if (rotation != 0) {
                Matrix matrix = new Matrix();
                matrix.setRotate(-rotation);
                RectF rectF = new RectF();
                matrix.mapRect(rectF, new RectF(rect));
                // Rotating by -rotation about the origin sends the rect to negative coordinates,
                // and adding the source width or height moves it back. With a 4000x3000 source,
                // rotation 90 and rect (100,200,1100,700), the mapping gives (200,-1100,700,-100),
                // and adding 3000 to y gives (200,1900,700,2900).
                rectF.offset(rectF.left < 0 ? width : 0, rectF.top < 0 ? height : 0);
                rect = new Rect((int) rectF.left, (int) rectF.top, (int) rectF.right, (int) rectF.bottom);
                // The target size is the crop box's, in the rotated orientation: turn it back as well.
                if (rotation % 180 != 0) {
                    int rotatedWidth = ocrResultWidth;
                    ocrResultWidth = ocrResultHeight;
                    ocrResultHeight = rotatedWidth;
                }
            }

            BitmapFactory.Options decodeOptions = new BitmapFactory.Options();
            decodeOptions.inPreferredConfig = Bitmap.Config.RGB_565;
            croppedImage = decoder.decodeRegion(rect, decodeOptions);

            // 如果裁剪区域大于 OCR 推荐区域尺寸，则对裁剪后的原图进行压缩，压缩到 OCR 推荐区域尺寸大小
            OcrSDKConfig ocrSDKConfig = SdkCommonCache.Holder.INSTANCE.ocrSdkConfig;
            if (ocrSDKConfig != null) {
                // At MINIMUM_LEVEL the target becomes the configured minimum size, 516x380 by
                // default. The longer side follows the crop's orientation, so a taller-than-wide
                // crop targets 380x516.
                if (ocrSDKConfig.getCompressLevel() == OcrCompressLevel.MINIMUM_LEVEL) {
                    Point minCompressSize = ocrSDKConfig.getMinCompressSize();
                    if (minCompressSize == null) {
                        minCompressSize = new Point(516, 380);
                    }
                    if (ocrResultWidth < ocrResultHeight) {
                        ocrResultWidth = minCompressSize.y;
                        ocrResultHeight = minCompressSize.x;
                    } else {
                        ocrResultWidth = minCompressSize.x;
                        ocrResultHeight = minCompressSize.y;
                    }
                }
            }

            if (croppedImage != null) {
                // A new bitmap is built when the region is larger than the target or must be
                // turned back to the displayed orientation; otherwise the decoded region is used
                // as is.
                if (rect.width() > ocrResultWidth || rect.height() > ocrResultHeight || rotation != 0) {
                    Matrix matrix = new Matrix();

                    //只有大于目标尺寸,才进行缩放
                    if (rect.width() > ocrResultWidth || rect.height() > ocrResultHeight) {
                        float scaleX = ocrResultWidth / (float) rect.width();
                        float scaleY = ocrResultHeight / (float) rect.height();
                        // The larger factor keeps the result at least the target size on both
                        // sides; a 2000x1000 region with a 516x380 target gives factors 0.258 and
                        // 0.38, so 0.38 and a 760x380 result.
                        float scale = Math.max(scaleX, scaleY);
                        matrix.postScale(scale, scale);
                    }
                    if (rotation != 0) {
                        // Rotation is posted after scaling, so the output is rotated back to match
                        // the orientation the user saw.
                        matrix.postRotate(rotation);
                    }

                    croppedImage = Bitmap.createBitmap(croppedImage, 0, 0, croppedImage.getWidth(), croppedImage.getHeight(), matrix, true);
                }
            }
        } catch (IllegalArgumentException | IOException | OutOfMemoryError e) {
            reportError("decodeRegionCrop error: " + e.getLocalizedMessage());
        } finally {
            // The decoder is released on every path, including failures and the early return
            // above.
            if (decoder != null) {
                decoder.recycle();
            }
        }

        // After a failure croppedImage stays null, so only reportError's onError reaches the
        // listener.
        if (croppedImage != null) {
            encodeBase64(croppedImage);
        }
    }

    private void deliverResult(String ocrData, Bitmap finalBitmap) {
        ClipListener callback = ClipNotifier.Holder.INSTANCE.listener;
        if (callback == null) {
            return;
        }
        // An empty string, as encodeBase64 produces when the stream fails, is reported as an error
        // rather than a success.
        if (TextUtils.isEmpty(ocrData)) {
            callback.onError("result is null");
        } else {
            callback.onSuccess(ocrData);
        }

        // The view is emptied before the bitmap is recycled so it never draws a recycled bitmap;
        // with no listener this method returns before either step.
        clipView.setRotatedBitmap(new RotatedBitmap(null, 0), true);

        finalBitmap.recycle();
    }

    /**
     * 对位图进行 JPEG 压缩后 base 64 编码。
     */
    public final void encodeBase64(final Bitmap croppedImage) {
        // The limit is in kilobytes: 1024 by default, or the configured upper limit at
        // MINIMUM_LEVEL.
        int byteLimit = 1024;
        OcrSDKConfig ocrSDKConfig = SdkCommonCache.Holder.INSTANCE.ocrSdkConfig;
        if (ocrSDKConfig != null) {
            if (ocrSDKConfig.getCompressLevel() == OcrCompressLevel.MINIMUM_LEVEL) {
                byteLimit = ocrSDKConfig.getMinCompressUpperLimitKb();
            }
        }

        int quality = 95;
        String data;
        try (ByteArrayOutputStream stream = new ByteArrayOutputStream()) {
            croppedImage.compress(Bitmap.CompressFormat.JPEG, quality, stream);
            // Quality steps down by 5 until the output fits, stopping at 5 after at most 19 tries.
            // Size is integer kilobytes, so 1024.9 KB counts as 1024 and passes a limit of 1024.
            // With outputs of 1500, 1100 and 900 KB, encoding stops at quality 85.
            while (stream.toByteArray().length / 1024 > byteLimit && quality > 5) {
                stream.reset();
                quality -= 5;
                croppedImage.compress(Bitmap.CompressFormat.JPEG, quality, stream);
            }
            // NO_WRAP keeps the encoded string on one line.
            data = Base64.encodeToString(stream.toByteArray(), Base64.NO_WRAP);
        } catch (IOException e) {
            SdkLogUtils.Holder.INSTANCE.logInfo("ClipUtil", "changeBitMapToString error: " + e.getLocalizedMessage());
            data = "";
        }

        String finalData = data;
        // The listener and the view are touched only on the UI thread, and the bitmap is passed
        // along so deliverResult can recycle it afterwards.
        runOnUiThread(() -> deliverResult(finalData, croppedImage));
    }

    /**
     * 报告错误。
     */
    public final void reportError(String message) {
        // Every error both notifies the listener, if any, and finishes the activity; this runs on
        // the UI thread and also inside the task started from confirmCrop.
        ClipListener callback = ClipNotifier.Holder.INSTANCE.listener;
        if (callback != null) {
            callback.onError(message);
        }
        finish();
    }

    @Override
    public void onPointerCaptureChanged(boolean hasCapture) {
    }

    @Override
    public boolean onSearchRequested() {
        // Returning false means no search is started from this screen.
        return false;
    }
}
