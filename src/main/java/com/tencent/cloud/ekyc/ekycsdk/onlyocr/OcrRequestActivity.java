/*
 * Runs the card-capture screen of the OCR-only flow: a portrait back-camera preview with buttons
 * to cancel, shoot, toggle the flash and pick an album photo. The camera is configured in
 * onCreate, opened when the preview surface is created and closed when it is destroyed, and
 * OcrCameraEventListener starts the preview once opening succeeds. A shot registers
 * OcrFrameCallback for one preview frame and shows a waiting dialog, while an album photo goes
 * through CropPhotoHolder under request codes 2 and 3. Replies reach resultListener, an
 * OcrRequester callback, which either shows an error dialog and stays or reports to the OnlyOcrImp
 * result callback and finishes.
 */
package com.tencent.cloud.ekyc.ekycsdk.onlyocr;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.hardware.Camera;
import android.os.Build;
import android.os.Bundle;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.ImageView;

import com.tencent.cloud.ekyc.base.entity.OcrCheckConfig;
import com.tencent.cloud.ekyc.base.entity.OcrResultCallback;
import com.tencent.cloud.ekyc.base.entity.OcrResultData;
import com.tencent.cloud.ekyc.base.entity.OlderMetrics;
import com.tencent.cloud.ekyc.base.exception.EkycInnerErrorCode;
import com.tencent.cloud.ekyc.base.manager.LanguageManager;
import com.tencent.cloud.ekyc.base.util.AutoSizeUtils;
import com.tencent.cloud.ekyc.base.util.CommonUtils;
import com.tencent.cloud.ekyc.base.util.LogUtil;
import com.tencent.cloud.ekyc.base.view.ErrorInfoDialog;
import com.tencent.cloud.ekyc.base.view.WaitingOcrResultDialog;
import com.tencent.cloud.ekyc.ekycsdk.R;
import com.tencent.cloud.ekyc.ekycsdk.onlyocr.holder.CaptureHost;
import com.tencent.cloud.ekyc.ekycsdk.onlyocr.holder.CropPhotoHolder;
import com.tencent.cloud.ekyc.ekycsdk.onlyocr.holder.FileDeleteTask;
import com.tencent.could.aicamare.CameraHolder;
import com.tencent.could.aicamare.entity.CameraConfig;
import com.tencent.could.component.common.ai.utils.ThreadPoolUtil;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;

import org.json.JSONException;
import org.json.JSONObject;

public class OcrRequestActivity extends Activity implements SurfaceHolder.Callback {

    public ImageView frameView;



    // 屏幕适配参数
    public OlderMetrics autoSizeMetrics;

    // 相机视图
    public SurfaceView surfaceView;
    /**
     * Read by OcrCameraEventListener together with surfaceHolder to start the preview; created in
     * onCreate and released in onDestroy.
     */
    public CameraHolder cameraHolder;
    public SurfaceHolder surfaceHolder;

    // 闪光灯模式
    public boolean flashOn = false;

    /**
     * Created by openAlbum on the first album pick; while it is null, onActivityResult ignores
     * every result.
     */
    public CropPhotoHolder photoHolder;

    @Override
    public void attachBaseContext(Context newBase) {
        // The base context is passed through LanguageManager before the activity uses it, so
        // strings fetched with getString here resolve against the returned context.
        super.attachBaseContext(LanguageManager.getInstance().doChangeLanguage(newBase));
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (photoHolder != null){
            // 相册选择 事件回调
            if (requestCode == 2) {
                if (resultCode == RESULT_OK) {
                    photoHolder.cropSelectedPhoto(this, data);
                } else {
                    LogUtil.getInstance().error("ClipPhotoHolder", "select photo error code: " + resultCode);
                }
            }
            // 图片裁切 事件回调
            if (requestCode == 3) {
                if (resultCode == RESULT_OK) {
                    if (photoHolder.outputUri != null) {
                        // The cropped image at outputUri is decoded and re-encoded as Base64
                        // before the size check; try-with-resources closes the stream on every
                        // path.
                        try (InputStream stream = getContentResolver().openInputStream(photoHolder.outputUri)) {
                            Bitmap image = BitmapFactory.decodeStream(stream);
                            String base64 = CropPhotoHolder.bitmapToBase64(image);
                            // Size is the UTF-8 byte count of the Base64 text, not of the image
                            // file; Base64 is ASCII, so this equals its character count.
                            int length = base64.getBytes(StandardCharsets.UTF_8).length;
                            LogUtil.getInstance().debug("ClipPhotoHolder", "select length:" + length);
                            // Limit is 3 * 1024 * 1024 = 3145728 bytes; a string of exactly
                            // 3145728 bytes is already too large, and then the loading dialog is
                            // only closed and the size logged, leaving the user on the capture
                            // screen.
                            if (length < 3 * 1024 * 1024) {
                                // 小于3M直接发送调用
                                photoHolder.sendBase64Image(base64);
                                CaptureHost captureHost = photoHolder.captureHost;
                                if (captureHost != null) {
                                    LogUtil.getInstance().debug("OcrRequestActivity", "showLoadingDialog!");
                                }
                            } else {
                                LogUtil.getInstance().error("ClipPhotoHolder", "image size：" + base64.getBytes(StandardCharsets.UTF_8).length);
                                photoHolder.dismissLoadingDialog();
                            }
                        } catch (Exception e) {
                            photoHolder.dismissLoadingDialog();
                            LogUtil.getInstance().error("ClipPhotoHolder", e.getLocalizedMessage());
                        } finally {
                            // Queued in finally, so FileDeleteTask is handed the holder on the
                            // thread pool after every read attempt, whether it succeeded or
                            // failed.
                            ThreadPoolUtil.getInstance().addWork(new FileDeleteTask(photoHolder));
                        }
                    } else {
                        LogUtil.getInstance().error("ClipPhotoHolder", "uriTempFile null");
                    }
                } else {
                    LogUtil.getInstance().error("ClipPhotoHolder", "clip error code: " + resultCode);
                }
            }
        }
    }

    @Override
    public void onBackPressed() {
        // The default onBackPressed finishes the activity; the user-cancel failure is reported
        // afterwards, with the same code and text as the close button.
        super.onBackPressed();
        // 返回出错
        notifyFailure(EkycInnerErrorCode.EKYC_INNER_OCR_USER_CANCEL, getString(R.string.ekyc_ocr_cancel_txy));
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Called before setContentView; the returned metrics are kept so onDestroy can pass them
        // to AutoSizeUtils.releaseSize.
        autoSizeMetrics = AutoSizeUtils.setCustomDensity(this);

        setContentView(R.layout.activity_ocr_request);
        // 初始化控件
        initViews();
        // 初始化相机
        if (cameraHolder == null) {
            // surfaceCreated only arrives after the view is attached, later than onCreate, so this
            // holder exists by the time it calls openCamera.
            cameraHolder = new CameraHolder();
        }
        // 相机日志
        cameraHolder.setLoggerCallBack(new OcrCameraLogger(this));

        // 相机事件
        cameraHolder.setEventListener(new OcrCameraEventListener(this));

        // 相机帧率
        int minFps = 30;
        int maxFps = 30;
        // 竖屏模式
        boolean land = false;
        CameraConfig cameraConfig = new CameraConfig();
        cameraConfig.setLand(land);
        cameraConfig.setBackCamera(true);
        cameraConfig.setMainThread(false);
        cameraConfig.setMinFps(minFps);
        cameraConfig.setMaxFps(maxFps);

        // Logger and event listener are attached before initCameraHolder, and the camera itself is
        // only opened later in surfaceCreated.
        cameraHolder.initCameraHolder(this, cameraConfig);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (photoHolder != null && photoHolder.captureHost != null) {
            photoHolder.captureHost = null;
        }
        if (cameraHolder != null) {
            cameraHolder.release();
        }
        AutoSizeUtils.releaseSize(this, autoSizeMetrics);
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        LogUtil.getInstance().debug("OcrRequestActivity", "ocr surfaceCreated");

        // 创建相机
        this.surfaceHolder = holder;
        // The holder is stored first so OcrCameraEventListener can start the preview on it once
        // opening succeeds; it is not cleared in surfaceDestroyed.
        if (cameraHolder != null) {

            cameraHolder.openCamera(this);
        }
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        LogUtil.getInstance().debug("OcrRequestActivity", "ocr surfaceDestroyed");
        if (cameraHolder != null) {
            // Closing on surface loss pairs with opening in surfaceCreated; returning to the
            // screen recreates the surface and so reopens the camera.
            cameraHolder.closeCamera();
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    public static void dispatchFailure(OcrRequestActivity activity, int code, String msg) {
        activity.notifyFailure(code, msg);
    }

    /**
     * Reports through the OcrResultCallback held by the OnlyOcrImp singleton, or only logs when
     * none is set; it never finishes the activity itself.
     */
    public final void notifyFailure(int code, String msg) {
        OcrResultCallback callback = OnlyOcrImp.SingletonHolder.instance.resultCallback;
        if (callback != null) {
            callback.onFail(code, msg);
        } else {
            LogUtil.getInstance().error("OcrRequestActivity", "callback is null! msg: " + msg);
        }
    }

    /**
     * Needs the layout from setContentView, because every view here is looked up by id; it also
     * registers this activity as the surface callback.
     */
    public final void initViews() {
        surfaceView = findViewById(R.id.ekyc_ocr_surface_view);
        frameView = findViewById(R.id.ekyc_ocr_frame_view);
        SurfaceHolder holder = surfaceView.getHolder();
        holder.addCallback(this);

        // 关闭界面
        findViewById(R.id.ekyc_user_cancel_iv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                notifyFailure(EkycInnerErrorCode.EKYC_INNER_OCR_USER_CANCEL, getString(R.string.ekyc_ocr_cancel_txy));
                OcrRequestActivity.this.finish();
            }
        });
        // 拍照按钮
        findViewById(R.id.ekyc_take_picture_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (cameraHolder == null) {
                    LogUtil.getInstance().error("OcrRequestActivity", "cameraHolder is null!");
                    return;
                }
                // With no current camera the tap is only logged and no loading dialog appears.
                final Camera camera = cameraHolder.getCurrentCamera();
                if (camera == null) {
                    LogUtil.getInstance().error("OcrRequestActivity", "currentCamera is null");
                } else {
                    // The one-shot callback receives just the next preview frame and is then
                    // dropped by Camera; the loading dialog is shown right after registering it.
                    camera.setOneShotPreviewCallback(new OcrFrameCallback(OcrRequestActivity.this));
                    // 图片上传中loading
                    showLoadingDialog(OcrRequestActivity.this);
                }
            }
        });

        // 闪光按钮
        findViewById(R.id.ekcy_light_image_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Toggles from flashOn, which only changes after setParameters succeeds, so a
                // failed switch is retried with the same target on the next tap.
                setFlashMode(!flashOn);
            }
        });

        // 相册按钮
        findViewById(R.id.ekyc_album_image_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openAlbum(OcrRequestActivity.this);
            }
        });

        //相册和闪光灯配置
        OcrCheckConfig checkConfig = OnlyOcrImp.SingletonHolder.instance.checkConfig;
        if (checkConfig == null){
            return;
        }
        // 去掉相册按钮
        if (checkConfig.isRemoveAlbum()){
            // INVISIBLE keeps the button's space in the layout, and an invisible view receives no
            // clicks.
            findViewById(R.id.ekyc_album_image_button).setVisibility(View.INVISIBLE);
        }
        // 去掉闪光灯
        if (checkConfig.isRemoveFlash()){
            findViewById(R.id.ekcy_light_image_button).setVisibility(View.INVISIBLE);
        }
    }


    /**
     * 设置闪光灯模式
     *
     * @param on true：闪光  false：关闭
     */
    public final void setFlashMode(boolean on) {
        // With no holder or no current camera the call does nothing and flashOn keeps its old
        // value.
        if (cameraHolder == null) {
            LogUtil.getInstance().error("OcrRequestActivity", "changFlashMode cameraHolder is null!");
            return;
        }
        Camera camera = cameraHolder.getCurrentCamera();
        if (camera != null) {
            Camera.Parameters parameters = camera.getParameters();
            try {
                if (!on) {
                    parameters.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
                    camera.setParameters(parameters);
                } else {
                    // Torch keeps the light on during preview; FLASH_MODE_ON, used when torch is
                    // not listed, only fires the flash during a capture.
                    if (parameters.getSupportedFlashModes().contains(Camera.Parameters.FLASH_MODE_TORCH)) {
                        parameters.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
                    } else {
                        parameters.setFlashMode(Camera.Parameters.FLASH_MODE_ON);
                    }
                    camera.setParameters(parameters);
                }
                flashOn = on;
            } catch (RuntimeException e) {
                // A RuntimeException from the parameter calls is only logged, leaving flashOn
                // unchanged.
                LogUtil.getInstance().error("OcrRequestActivity", "open flash error!");
            }
        }
    }

    /**
     * 打开相册
     */
    public static void openAlbum(OcrRequestActivity activity) {
        activity.setFlashMode(false);

        // 相册选择器
        if (activity.photoHolder == null) {
            activity.photoHolder = new CropPhotoHolder();
        }
        // A new ActivityHolder is assigned on every call, replacing any earlier one; onDestroy
        // clears it.
        activity.photoHolder.captureHost = new ActivityHolder(activity);

        // 打开相册
        if (activity.photoHolder != null) {
            Intent intent = new Intent();
            // From Android 11 (API 30) the document picker with CATEGORY_OPENABLE is used, which
            // only offers items that can be opened as a stream; older versions use ACTION_PICK.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                intent.setAction(Intent.ACTION_OPEN_DOCUMENT);
                intent.addCategory(Intent.CATEGORY_OPENABLE);
            } else {
                intent.setAction(Intent.ACTION_PICK);
            }
            intent.setType("image/*");
            activity.startActivityForResult(intent, 2);
        }
    }

    // 提交图片后，加载中弹窗控制
    public static void showLoadingDialog(OcrRequestActivity activity) {
        // Posting through runOnUiThread lets both dialog helpers be called from any thread; on the
        // UI thread the task runs at once.
        activity.runOnUiThread(new WaitingDialogShowTask(activity));
    }

    public static void dismissLoadingDialog(OcrRequestActivity activity){
        activity.runOnUiThread(new WaitingDialogDismissTask(activity));
    }

    // loading弹窗
    public WaitingOcrResultDialog waitingDialog;

    /**
     * Callers pass cancelable true with tryTimes 0 for network errors, and false for recognition
     * errors, where tryTimes is 0 or the server's TryTimes.
     */
    public static void showErrorDialog(OcrRequestActivity activity, int errorCode, String errorMessage, int tryTimes, boolean cancelable) {
        activity.runOnUiThread(new ErrorDialogTask(activity, errorCode, errorMessage, tryTimes, cancelable));
    }

    public ErrorInfoDialog errorDialog;

    /**
     * Maps each reply to one outcome: dialog and stay, failure and finish, or success and finish;
     * every result path first closes the waiting dialog.
     */
    public OcrRequester.OcrRequestCallback resultListener = new OcrRequester.OcrRequestCallback() {
        @Override
        public void onRequestAccepted() {
            //SDK提交任务后的回调, 不需要处理
        }


        @Override
        public void onResult(JSONObject resultData, int code, String msg, String image) {
            //这里所有的错误,都需要隐藏waitingDialog
            dismissLoadingDialog(OcrRequestActivity.this);

            //识别失败, 提示用户, 不要取消本页面
            if (code == 1007) {
                // The server message is converted by CommonUtils.getErrorCode and shown in
                // parentheses after the localized text.
                String errorCode = CommonUtils.getErrorCode(OcrRequestActivity.this, msg);
                String errorInfo = getString(R.string.ekyc_ocr_network_identify_error) + "(" + errorCode + ")";
                showErrorDialog(OcrRequestActivity.this, EkycInnerErrorCode.EKYC_INNER_OCR_IDENTIFY_ERROR, errorInfo, 0, false);
                return;
            }
            //其他接口错误, 通知失败
            if (code != 0) {
                // Any other non-zero code, whatever its value, is reported as a token error, and
                // finishing is posted to the UI thread.
                notifyFailure(EkycInnerErrorCode.EKYC_INNER_TOKEN_ERROR, getString(R.string.ekyc_token_error));
                //关闭本页面
                runOnUiThread(new FinishActivityTask(OcrRequestActivity.this));
                return;
            }
            // Code 0 without data counts as a network error and shows a dialog with cancelable true.
            if (resultData == null) {
                String errorInfo = getString(R.string.ekyc_ocr_network_error);
                runOnUiThread(new ErrorDialogTask(OcrRequestActivity.this, EkycInnerErrorCode.EKYC_INNER_OCR_NETWORK_ERROR, errorInfo, 0, true));
                return;
            }


            //识别上传成功上,大部分流程走到这里,需要判断是否成功识别
            String resultCode = null;
            // getString and getInt throw JSONException when a key is missing or cannot be
            // converted, which sends the reply to the catch branch.
            int tryTimes = 0;
            try {
                resultCode = resultData.getString("ResultCode");
                tryTimes = resultData.getInt("TryTimes");
                // Android's getString turns a number into text, so a ResultCode of 0, "0" or
                // "Success" counts as success; anything else, such as 3003, is a recognition
                // error.
                if ("Success".equals(resultCode) || "0".equals(resultCode)) {
                    resultData.put("IdCardImage", image);
                } else {
                    String errorCode = CommonUtils.getErrorCode(OcrRequestActivity.this, resultCode);
                    String errorInfo = getString(R.string.ekyc_ocr_network_identify_error) + "(" + errorCode + ")";
                    // The screen stays open and the dialog is given the server's TryTimes.
                    showErrorDialog(OcrRequestActivity.this, EkycInnerErrorCode.EKYC_INNER_OCR_IDENTIFY_ERROR, errorInfo, tryTimes, false);
                    return;
                }
            } catch (JSONException e) {
                e.printStackTrace();
                // A result without ResultCode or TryTimes is not a recognised card: it is shown as
                // a network error, as a missing result is.
                showErrorDialog(OcrRequestActivity.this, EkycInnerErrorCode.EKYC_INNER_OCR_NETWORK_ERROR, getString(R.string.ekyc_ocr_network_error), 0, true);
                return;
            }
            // The whole data object is delivered; the activity finishes afterwards even when no
            // callback is set.
            OcrResultCallback mCallBack = OnlyOcrImp.SingletonHolder.instance.resultCallback;
            if (mCallBack != null) {
                OcrResultData data = new OcrResultData();
                data.setOcrResultJson(resultData);
                mCallBack.onSuccess(data);
            }

            runOnUiThread(new FinishActivityTask(OcrRequestActivity.this));
        }

        @Override
        public void onError(int errorCode, String msg) {
            // Covers transport, parsing and polling errors from OcrRequester; the dialog is
            // cancelable and the screen stays open.
            dismissLoadingDialog(OcrRequestActivity.this);
            String errorInfo = getString(R.string.ekyc_ocr_network_error);
            OcrRequestActivity.showErrorDialog(OcrRequestActivity.this, EkycInnerErrorCode.EKYC_INNER_OCR_NETWORK_ERROR, errorInfo, 0, true);
        }
    };
}
