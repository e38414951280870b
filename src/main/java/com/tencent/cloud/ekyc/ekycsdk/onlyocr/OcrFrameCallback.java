/*
 * Turns one camera preview frame into a cropped JPEG for OCR. The NV21 frame is rotated 90 degrees
 * clockwise, cut to the area under the activity's frame view plus margins, compressed at quality
 * 75, Base64-encoded and passed to OcrRequester with the activity's result listener. The preview
 * is then stopped, so only one frame is sent until something restarts it, such as the error
 * dialog's retry in ErrorDialogTask.
 */
package com.tencent.cloud.ekyc.ekycsdk.onlyocr;

import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.YuvImage;
import android.hardware.Camera;
import android.util.Base64;
import android.util.Log;
import android.util.TypedValue;

import com.tencent.cloud.ekyc.base.util.LogUtil;

import java.io.ByteArrayOutputStream;

public class OcrFrameCallback implements Camera.PreviewCallback {
    public final OcrRequestActivity activity;

    public OcrFrameCallback(OcrRequestActivity activity) {
        this.activity = activity;
    }

    public void onPreviewFrame(byte[] data, Camera camera) {
        // take one shot
        if (activity.cameraHolder == null) {
            LogUtil.getInstance().error("OcrRequestActivity", "take one shot for cameraHolder is null!");
            return;
        }


        // The preview's width becomes the rotated image's height, hence the swapped names. For a
        // 1280x720 preview, cameraHeight is 1280, cameraWidth is 720, and rotatedData holds
        // 720*1280*3/2 = 1,382,400 bytes.
        Camera.Size size = activity.cameraHolder.getCameraSize();
        int cameraHeight = size.width;
        int cameraWidth = size.height;
        // data 数据按顺时针旋转 90 度
        int nWidth = cameraHeight, nHeight = cameraWidth;
        int uvHalfHeight = nHeight / 2;
        byte[] rotatedData = new byte[nWidth * nHeight * 3 / 2];
        // 先填充分辨率图(width*height)，此处data用的都是原始camera获取的YUV数据，因此需要用原始的size进行索引赋值
        for (int x = 0; x < cameraHeight; x++) {
            for (int y = cameraWidth - 1; y >= 0; y--) {
                // The source pixel at column x, row y lands in rotated row x, column cameraWidth -
                // 1 - y.
                rotatedData[x * cameraWidth + (cameraWidth - y - 1)] = data[x + y * cameraHeight];
            }
        }
        // 填充uv图 (between width*height and 3/2 width*height)，从末尾向前填充
        int strideUV = cameraHeight * cameraWidth;
        int u = rotatedData.length - 1;
        // Chroma pairs are read from the rightmost column pair leftward and written from the
        // buffer's end backward, which keeps each pair's byte order; with an even preview width
        // every pair is covered.
        for (int i = cameraHeight - 1; i > 0; i -= 2) {
            for (int j = 0; j < uvHalfHeight; j++) {
                rotatedData[u--] = data[strideUV + j * cameraHeight + i];
                rotatedData[u--] = data[strideUV + j * cameraHeight + i - 1];
            }
        }

        // 根据取景框位置计算裁剪区域
        Rect readRect = new Rect(0, 0, 0, 0);
        // Left and right sit 15dp in from the rotated image's edges; top and bottom map the frame
        // view from screen pixels to image rows by the ratio of screen height to image height,
        // with four margins added below.
        int margin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 15.0F, activity.getResources().getDisplayMetrics());
        Point screenSize = new Point();
        activity.getWindowManager().getDefaultDisplay().getSize(screenSize);
        readRect.left = margin;
        readRect.right = cameraWidth - margin;
        float scale = (float) screenSize.y / cameraHeight;
        readRect.top = (int) (activity.frameView.getTop() / scale);
        readRect.bottom = readRect.top + (int) (activity.frameView.getHeight() / scale) + margin * 4;
        // NV21 shares one chroma pair per 2x2 block of luma, so the crop's size and origin are
        // made even; otherwise the chroma rows copied below would not line up with the luma rows.
        if (readRect.height() % 2 == 1) {
            readRect.top--;
        }
        if (readRect.width() % 2 == 1) {
            readRect.right--;
        }
        LogUtil.getInstance().debug("OcrRequestActivity", "preViewRect: " + readRect.toString());


        int left = readRect.left;
        int top = readRect.top;
        int width = readRect.width();
        int height = readRect.height();

        if (left % 2 == 1) {
            left--;
        }

        if (top % 2 == 1) {
            top--;
        }

        int bottom = top + height;
        int length = width * height * 3 / 2;
        byte[] dst = new byte[length];
        //拷贝Y数据
        for (int i = top; i < bottom; ++i) {
            System.arraycopy(rotatedData, i * cameraWidth + left, dst, (i - top) * width, width);
        }
        //拷贝UV数据
        int startUV = cameraHeight + top / 2;
        int endUV = cameraHeight + bottom / 2;
        // Chroma row k of the rotated image starts after cameraHeight luma rows, and each chroma
        // row covers two luma rows, hence top / 2 and bottom / 2.
        for (int k = startUV; k < endUV; k++) {
            System.arraycopy(rotatedData, k * cameraWidth + left, dst, (k - startUV + height) * width, width);
        }

        YuvImage previewImg = new YuvImage(dst, android.graphics.ImageFormat.NV21, readRect.width(), readRect.height(), null);
        int imageWidth = previewImg.getWidth();
        int imageHeight = previewImg.getHeight();
        Log.e("OcrRequestActivity", "dataWidth: " + imageWidth + " dataHeight:" + imageHeight);
        // 送去压缩图片
        ByteArrayOutputStream ops = new ByteArrayOutputStream();
        previewImg.compressToJpeg(new Rect(0, 0, imageWidth, imageHeight), 75, ops);
        byte[] bytes = ops.toByteArray();
        // NO_WRAP keeps the Base64 text on one line with no line breaks.
        bytes = Base64.encode(bytes, Base64.NO_WRAP);
        String imageBase64 = new String(bytes);
        OcrRequester.getInstance().submitOcrImage(imageBase64, activity.getApplicationContext(), activity.resultListener);
        activity.cameraHolder.stopPreviewByOnPause();
    }
}
