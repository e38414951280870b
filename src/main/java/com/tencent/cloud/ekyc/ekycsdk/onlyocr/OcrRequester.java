/*
 * Sends card images to the OCR service and reports the outcome through OcrRequestCallback.
 * submitOcrImage makes one request and hands the reply's data, code and message to onResult.
 * submitAsyncOcr posts a job and, once it is accepted, schedules queryAsyncResult on the main
 * looper; a reply whose ResultCode is 3003 schedules another query after retryWaitTime seconds
 * until pullingCount reaches maxPullingTimes. The polling counters live on the instance from
 * getInstance and are reset by each submitAsyncOcr, and every request URL carries a token.
 */
package com.tencent.cloud.ekyc.ekycsdk.onlyocr;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.tencent.cloud.ekyc.base.entity.OcrRequestEntity;
import com.tencent.cloud.ekyc.base.exception.EkycInnerErrorCode;
import com.tencent.cloud.ekyc.base.util.CommonUtils;
import com.tencent.cloud.ekyc.base.util.LogUtil;
import com.tencent.cloud.ekyc.ekycsdk.R;
import com.tencent.cloud.ekyc.ekycsdk.entity.AsyncOcrRequestReq;
import com.tencent.cloud.ekyc.ekycsdk.entity.AsyncOcrSendResult;
import com.tencent.cloud.ekyc.ekycsdk.util.CommonUtil;
import com.tencent.could.component.common.ai.eventreport.entry.NetWorkParam;
import com.tencent.could.component.common.ai.net.HttpMethod;
import com.tencent.could.component.common.ai.net.IJsonDataListener;
import com.tencent.could.component.common.ai.net.TXCHttp;

import org.json.JSONException;
import org.json.JSONObject;

public class OcrRequester {
    /**
     * Set on the first getInstance call and returned by every later one.
     */
    public static OcrRequester instance;
    /**
     * Bound to the main looper, so each delayed queryAsyncResult runs on the main thread.
     */
    public Handler mainHandler = new Handler(Looper.getMainLooper());

    // 轮询次数, 默认5次
    public int maxPullingTimes = 5;
    // 轮询计数
    public int pullingCount = 0;

    // 轮询的等待间隔，单位秒
    public int retryWaitTime = 3;

    public static OcrRequester getInstance() {
        if (instance == null) {
            instance = new OcrRequester();
        }
        return instance;
    }

    /**
     * 提交异步OCR识别请求
     */
    public void submitAsyncOcr(AsyncOcrRequestReq ocrBaseRequest, Context ctx, OcrRequestCallback callback) {
        // 重置轮询计数
        pullingCount = 0;

        // These replace the defaults of 5 polls and 3 seconds; a wait time of 0 makes any retry
        // fail in scheduleResultQuery with error 12003, since 0 * 1000 is not positive.
        maxPullingTimes = ocrBaseRequest.getAsyncCardOcrPullingTimes();
        retryWaitTime = ocrBaseRequest.getAsyncCardOcrPullingWaitTime();
        LogUtil.getInstance().debug("OcrDataManager", "maxPullingTimes:" + maxPullingTimes + " retryPullingTime:" + retryWaitTime);
        Gson gson = new Gson();
        String ocrBaseRequestJsonStr = gson.toJson(ocrBaseRequest);
        // The OnlyOcrImp check config must be set, as its token is added to the URL by
        // CommonUtils.createUrlWithToken.
        String url = CommonUtils.createUrlWithToken(CommonUtil.getHost() + "/api/v1/card/ocr/async",OnlyOcrImp.SingletonHolder.instance.checkConfig.getToken());

        TXCHttp.sendRequest(NetWorkParam.NetWorkParamBuilder.newBuilder()
                        .setRequestData(ocrBaseRequestJsonStr)
                        .setUrl(url)
                        .setHttpMethod(HttpMethod.POST)
                        .setGzip(false)
                        .createNetWorkParam()
                ,
                new IJsonDataListener() {
                    @Override
                    public void onSuccess(String sessionSendResultJsonData) {
                        // A null or empty body counts as a network error.
                        if (TextUtils.isEmpty(sessionSendResultJsonData)) {
                            dispatchError(OcrRequester.this, callback, EkycInnerErrorCode.EKYC_INNER_OCR_NETWORK_ERROR, "POST_OCR_ASYNC get null!");
                            return;
                        }
                        try {
                            LogUtil.getInstance().debug("OcrDataManager", "POST_OCR_ASYNC:" + sessionSendResultJsonData);
                            AsyncOcrSendResult sendResult = gson.fromJson(sessionSendResultJsonData, AsyncOcrSendResult.class);
                            // Code 0 means the job was accepted: onRequestAccepted fires first,
                            // then the first query is scheduled; any other code goes to onError
                            // with the server's own code and message.
                            if (sendResult.getCode() == 0) {
                                // 上送成功， 获取结果
                                if (callback != null) {
                                    callback.onRequestAccepted();
                                }
                                // The first wait is getAsyncCardOcrWaitTime in seconds turned into
                                // milliseconds, e.g. 2 becomes 2000; the front image is carried
                                // along to be returned with the result.
                                scheduleResultQuery(ctx, callback, ocrBaseRequest.getAsyncCardOcrWaitTime() * 1000, ocrBaseRequest.getImageBase64Front());
                            } else {
                                //调用接口错误
                                dispatchError(OcrRequester.this, callback, sendResult.getCode(), sendResult.getMessage());
                            }
                        } catch (Exception e) {
                            // Any exception while parsing, including a reply of null that leaves
                            // sendResult null, is reported as a network error.
                            LogUtil.getInstance().debug("OcrDataManager", "decode json error: " + e.getLocalizedMessage());
                            dispatchError(OcrRequester.this, callback, EkycInnerErrorCode.EKYC_INNER_OCR_NETWORK_ERROR, ctx.getString(R.string.ekyc_ocr_network_error));
                        }
                    }

                    @Override
                    public void onFailed(String error) {
                        LogUtil.getInstance().error("OcrDataManager", "realSendAsyncBaseImage, network error!");
                        if (callback != null) {
                            // Same effect as dispatchError: onError with the network error code,
                            // skipped when callback is null.
                            callback.onError(EkycInnerErrorCode.EKYC_INNER_OCR_NETWORK_ERROR, ctx.getString(R.string.ekyc_ocr_network_error));
                        }
                    }
                });
    }

    /**
     * 获取轮询结果
     * @param context
     * @param callback
     * @param waitTime
     * @param imageBase64
     */
    public void scheduleResultQuery(Context context, OcrRequestCallback callback, long waitTime, String imageBase64) {
        // Zero or negative waits are rejected with error 12003 and nothing is posted.
        if (waitTime <= 0) {
            LogUtil.getInstance().error("OcrDataManager", "waitTime < 0");
            if (callback != null) {
                callback.onError(12003, "wait time error!");
            }
            return;
        }

        if (mainHandler == null) {
            LogUtil.getInstance().error("OcrDataManager", "handler error is null");
            if (callback != null) {
                callback.onError(12003, "handler error");
            }
            return;
        }

        // The posted query captures this callback and image, so it uses them after waitTime ms
        // even if another job was submitted in the meantime.
        LogUtil.getInstance().error("OcrDataManager", "postGetAsyncResult, waitTime:" + waitTime);

        // 轮询结果
        mainHandler.postDelayed(() -> queryAsyncResult(callback, context, imageBase64), waitTime);
    }

    /**
     * One poll of the result endpoint; its reply decides whether to poll again, call onError, or
     * call onResult.
     */
    private void queryAsyncResult(OcrRequestCallback callback, Context context, String imageBase64) {
        LogUtil.getInstance().error("OcrDataManager", "do get ocr result！");

        String url = CommonUtils.createUrlWithToken(CommonUtil.getHost() + "/api/v1/card/ocr/asyncresult",OnlyOcrImp.SingletonHolder.instance.checkConfig.getToken());
        TXCHttp.sendRequest(NetWorkParam.NetWorkParamBuilder.newBuilder()
                        .setRequestData("")
                        .setUrl(url)
                        .setHttpMethod(HttpMethod.POST)
                        .setGzip(false)
                        .createNetWorkParam()
                , new IJsonDataListener() {
                    @Override
                    public void onFailed(String error) {
                        LogUtil.getInstance().error("OcrDataManager", "get result new error! " + error);
                        // 取消轮询，SDK识别失败
                        dispatchError(OcrRequester.this, callback, EkycInnerErrorCode.EKYC_INNER_OCR_NETWORK_ERROR, context.getString(R.string.ekyc_ocr_network_error));
                    }

                    @Override
                    public void onSuccess(String sessionSendResultJsonData) {
                        LogUtil.getInstance().error("OcrDataManager", "postGetAsyncResult, onSuccess：" + sessionSendResultJsonData);

                        //网络返回信息解析
                        String msg = null;
                        // code stays 0 when the reply has no code field, so such a reply goes on
                        // as a success.
                        int code = 0; //0标识无问题
                        JSONObject data = null; // 真实数据
                        try {
                            JSONObject asyncOcrResult = new JSONObject(sessionSendResultJsonData);
                            if (asyncOcrResult.has("code")) {
                                code = asyncOcrResult.getInt("code");
                            }
                            //接口返回错误, 里面包含错误信息
                            if (code != 0){
                                // Unlike submitOcrImage, a non-zero code here goes to onError as a
                                // network error instead of reaching onResult.
                                LogUtil.getInstance().error("ocr result error msg: " + sessionSendResultJsonData);
                                dispatchError(OcrRequester.this, callback, EkycInnerErrorCode.EKYC_INNER_OCR_NETWORK_ERROR, context.getString(R.string.ekyc_ocr_network_error));
                                return;
                            }
                            if (asyncOcrResult.has("message")) {
                                msg = asyncOcrResult.getString("message");
                            }
                            if (asyncOcrResult.has("data")) {
                                // When data is missing it stays null and is passed to onResult as
                                // null.
                                data = asyncOcrResult.getJSONObject("data");
                                // ResultCode 3003: 识别进行中, 未超过轮询次数时继续轮询
                                if (data.has("ResultCode")) {
                                    int ocrCode = data.getInt("ResultCode");
                                    LogUtil.getInstance().debug("OcrDataManager","ResultCode: " + ocrCode);
                                    if (ocrCode == 3003) {
                                        // Trace with maxPullingTimes 5: replies of 3003 raise
                                        // pullingCount from 0 to 1 up to 4 to 5, each posting
                                        // another query; the sixth 3003 finds 5 < 5 false and goes
                                        // to onResult with that data, so at most six queries are
                                        // made.
                                        if (pullingCount < maxPullingTimes) {
                                            pullingCount += 1;
                                            if (callback != null) {
                                                // onRequestAccepted fires again on every retry, not
                                                // only on acceptance.
                                                callback.onRequestAccepted();
                                            }
                                            // retryWaitTime is in seconds, e.g. 3 becomes a 3000
                                            // ms delay.
                                            scheduleResultQuery(context, callback, retryWaitTime * 1000, imageBase64);
                                            return;
                                        }
                                    }
                                }
                            }
                            if (callback != null) {
                                // code is always 0 here, because non-zero codes returned above.
                                callback.onResult(data, code, msg, imageBase64);
                            }
                        } catch (Exception e) {
                            LogUtil.getInstance().error("OcrDataManager", "postGetAsyncResult Exception: " + e.getLocalizedMessage());
                            // Also catches a data field that is not an object or a ResultCode that
                            // is not a number.
                            dispatchError(OcrRequester.this, callback, EkycInnerErrorCode.EKYC_INNER_OCR_NETWORK_ERROR, context.getString(R.string.ekyc_ocr_network_error));
                        }
                    }
                });
    }

    /**
     * 接口回调
     */
    public static void dispatchError(OcrRequester requester, OcrRequestCallback callback, int errorCode, String msg) {
        // Skips a null callback, so every error path tolerates a missing one.
        if (callback != null) {
            callback.onError(errorCode, msg);
        }
    }

    /**
     * Single-request recognition without polling; the enum name of the configured OCR type and the
     * image are sent in an OcrRequestEntity.
     */
    public void submitOcrImage(String imageBase64, Context ctx, OcrRequestCallback callback) {
        OcrRequestEntity ocrBaseRequest = new OcrRequestEntity();
        OnlyOcrImp onlyOcrImp = OnlyOcrImp.SingletonHolder.instance;
        ocrBaseRequest.setIdCardType(onlyOcrImp.checkConfig.getOcrType().name());
        ocrBaseRequest.setImageBase64(imageBase64);
        Gson gson = new Gson();

        String jsonStr = gson.toJson(ocrBaseRequest);
        // Requires checkConfig on OnlyOcrImp, for both the OCR type and the token.
        String url = CommonUtils.createUrlWithToken(CommonUtil.getHost() + "/api/v1/card/ocr",onlyOcrImp.checkConfig.getToken());

        TXCHttp.sendRequest(NetWorkParam.NetWorkParamBuilder.newBuilder()
                        .setRequestData(jsonStr)
                        .setUrl(url)
                        .setHttpMethod(HttpMethod.POST)
                        .setGzip(false)
                        .createNetWorkParam()
                , new IJsonDataListener() {
                    @Override
                    public void onSuccess(String sessionSendResultJsonData) {

                        //网络返回信息解析
                        String msg = null;
                        int code = 0; //0标识无问题
                        JSONObject data = null; // 真实数据
                        try {
                            JSONObject ocrResult = new JSONObject(sessionSendResultJsonData);
                            if (ocrResult.has("data")) {
                                data = ocrResult.getJSONObject("data");
                            }
                            // Unlike the async path, a non-zero code is only logged and still
                            // reaches onResult with its code, data and message, leaving
                            // OcrRequestActivity to decide.
                            if (ocrResult.has("code")) {
                                code = ocrResult.getInt("code");
                            }
                            //接口返回错误, 里面包含错误信息
                            if (code != 0){
                                LogUtil.getInstance().error("ocr result error msg: " + sessionSendResultJsonData);
                            }
                            if (ocrResult.has("message")) {
                                msg = ocrResult.getString("message");
                            }
                            if (callback != null) {
                                callback.onResult(data, code, msg, imageBase64);
                            }
                        } catch (JSONException e) {
                            // A body that is not a JSON object, or a data or code field of the
                            // wrong type, is reported as a network error.
                            e.printStackTrace();
                            LogUtil.getInstance().error("OcrDataManager", "realSendBaseImage Exception: " + e.getLocalizedMessage());
                            dispatchError(OcrRequester.this, callback, EkycInnerErrorCode.EKYC_INNER_OCR_NETWORK_ERROR, ctx.getString(R.string.ekyc_ocr_network_error));
                        }
                    }

                    @Override
                    public void onFailed(String error) {
                        LogUtil.getInstance().error("OcrDataManager", "realSendBaseImage network error! " + error);
                        dispatchError(OcrRequester.this, callback, EkycInnerErrorCode.EKYC_INNER_OCR_NETWORK_ERROR, ctx.getString(R.string.ekyc_ocr_network_error));
                    }
                });
    }

    /**
     * An async job may call onRequestAccepted several times, on acceptance and on each retry,
     * before it ends in onResult or onError.
     */
    public interface OcrRequestCallback {
        void onRequestAccepted();

        /**
         * imageBase64 echoes the submitted image so the caller can attach it to the result.
         */
        void onResult(JSONObject resultData, int code, String msg, String imageBase64);

        void onError(int errorCode, String msg);
    }
}
