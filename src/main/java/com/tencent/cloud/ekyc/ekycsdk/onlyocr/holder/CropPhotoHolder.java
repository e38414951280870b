/*
 * Prepares a destination for a cropped copy of an image the user picked, launches the system crop
 * activity to write there, and turns bitmaps into base64 JPEG text that it submits for OCR. On
 * Android 11 and later the destination is a MediaStore row, whose content uri is kept both in
 * outputUri and in the static OutputUriHolder.capturedImageUri. On older versions it is a file uri
 * under the app's external files capture folder. outputFile records the matching path so
 * FileDeleteTask can remove it later. Submission goes through captureHost, which must be an
 * ActivityHolder.
 */
package com.tencent.cloud.ekyc.ekycsdk.onlyocr.holder;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Base64;
import android.widget.Toast;

import com.tencent.cloud.ekyc.base.util.LogUtil;
import com.tencent.cloud.ekyc.ekycsdk.R;
import com.tencent.cloud.ekyc.ekycsdk.onlyocr.ActivityHolder;
import com.tencent.cloud.ekyc.ekycsdk.onlyocr.OcrRequestActivity;
import com.tencent.cloud.ekyc.ekycsdk.onlyocr.OcrRequester;
import com.tencent.cloud.ekyc.ekycsdk.onlyocr.ocrauth.OutputUriHolder;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;

public class CropPhotoHolder {

    /**
     * Null turns sendBase64Image and dismissLoadingDialog into no-ops; otherwise sendBase64Image
     * casts it to ActivityHolder.
     */
    public CaptureHost captureHost;

    /**
     * 裁剪后输出文件的 uri
     */
    public Uri outputUri;

    /**
     * 裁剪后输出文件
     */
    public File outputFile;


    /**
     * 图片转成base64字符串
     *
     * @param bitmap 图片
     * @return base64
     */
    public static String bitmapToBase64(Bitmap bitmap) {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);
        int options = 100;
        // Integer division in KiB: the loop runs while the JPEG is at least 1,049,600 bytes. For
        // example, 1,100,000 bytes gives 1074, which triggers another pass at a quality 10 lower
        // (90, then 80, and so on).
        while (baos.toByteArray().length / 1024 > 1024) {
            // Clears the previous attempt so the next compress replaces it instead of appending to
            // it.
            baos.reset();
            // 每次降低压缩质量，直到不超过 1MB
            bitmap.compress(Bitmap.CompressFormat.JPEG, options -= 10, baos);
        }
        return Base64.encodeToString(baos.toByteArray(), Base64.NO_WRAP);
    }

    /**
     * A null data intent means the picker returned nothing; the crop result comes back to the
     * activity with request code 3.
     */
    public final void cropSelectedPhoto(final Activity activity, final Intent data) {
        if (null == data ){
            LogUtil.getInstance().error("user cancel select photo!");
            Toast.makeText(activity, activity.getString(R.string.ekyc_user_cancel_select_image), Toast.LENGTH_SHORT).show();
            return;
        }
        File file = null ;
        try{
            // The timestamp has one-second resolution, so two crops started in the same second
            // share a file name.
            final String name = "txc_ocr_"+(new SimpleDateFormat("yyyyMMdd_HHmmss")).format(new Date())+"_crop" + ".jpg";
            String cameraDir = activity.getExternalFilesDir(null).getAbsoluteFile() + File.separator+"capture";
            File cameraDirFile = new File(cameraDir);
            if(!cameraDirFile.exists()){
                cameraDirFile.mkdirs();
            }
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                final String output = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES) + File.separator + name;
                file = new File(output);
                ContentValues contentValues = new ContentValues();
                contentValues.put(MediaStore.MediaColumns.DISPLAY_NAME, name);
                contentValues.put(MediaStore.MediaColumns.MIME_TYPE, "image/jpeg");
                OutputUriHolder.capturedImageUri = activity.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, contentValues);
            } else {
                file = new File(cameraDirFile.getAbsolutePath()+File.separator+name);
            }
        }catch (Exception e){
            e.printStackTrace();
        }
        outputFile = file;

        if (null != outputFile  ){
            // 创建图像的裁剪窗口
            Intent intent = new Intent("com.android.camera.action.CROP");
            // Lets the crop activity read the picked image and write to the output uri.
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            intent.putExtra("crop", "true");// 设置将被裁剪
            intent.putExtra("scale", true);// 启用缩放
            // With return-data false, the cropped image is written to the EXTRA_OUTPUT uri instead
            // of being returned as a bitmap in the result intent.
            intent.putExtra("return-data", false);// 不直接返回数据
            intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());// 设置输出的文件格式
            intent.setDataAndType(data.getData(), "image/*");
            // 设置输出文件的 uri
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                outputUri = OutputUriHolder.capturedImageUri;
                intent.putExtra(MediaStore.EXTRA_OUTPUT, outputUri);
            } else {
                outputUri = Uri.fromFile(outputFile);
                intent.putExtra(MediaStore.EXTRA_OUTPUT, outputUri);
            }
            // 启动裁剪
            activity.startActivityForResult(intent, 3);
        }

    }


    /**
     * 关闭 loading dialog 的蒙层
     */
    public final void dismissLoadingDialog() {
        if (captureHost != null) {
            LogUtil.getInstance().debug("OcrRequestActivity","dismissLoadingDialog!");
        }

    }


    /**
     * 开启 loading dialog 的蒙层并提交 base64 图片
     */
    public final void sendBase64Image(final String imageStr) {
        // Shows the loading dialog on the host activity, then hands the image to OcrRequester
        // together with the application context and the activity's resultListener.
        if (captureHost != null) {
            ActivityHolder activityHolder = (ActivityHolder) captureHost;
            LogUtil.getInstance().debug("OcrRequestActivity","sendBitmapWithBase64 imageStr!");
            OcrRequestActivity.showLoadingDialog(activityHolder.activity);
            OcrRequester.getInstance().submitOcrImage(imageStr, activityHolder.activity.getApplicationContext(), activityHolder.activity.resultListener);
        }
    }

}
