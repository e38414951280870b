/*
 * Static helpers for the eKYC flow: resolving the service host from the current token, reading a
 * file into base64, decoding base64 into a bitmap, wrapping a bitmap as a drawable and deleting a
 * file by path. getHost builds on getCurrentHost, which reads the token from EkycHySdkImp's common
 * cache and looks up the two-character host code it carries.
 */
package com.tencent.cloud.ekyc.ekycsdk.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.Base64;

import com.tencent.cloud.ekyc.base.entity.HostEntity;
import com.tencent.cloud.ekyc.base.util.LogUtil;
import com.tencent.cloud.ekyc.ekycsdk.R;
import com.tencent.cloud.ekyc.ekycsdk.api.EkycHySdkImp;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

/**
 * @desc 通用的工具类
 */
public class CommonUtil {
    // 是否是 Debug 包
    public static final boolean IS_DEBUG = false;
    public static final String TAG = "CommonUtil";

    /**
     * 获取当前连接的host地址
     */
    public static String getHost() {
        HostEntity currentHost = getCurrentHost();
        if (currentHost == null) {
            // No token or no matching host yields the empty STRING_INIT rather than a URL.
            return ConstUtil.STRING_INIT;
        }
        return "https://" + currentHost.getMainHost();
    }

    /**
     * 获取当前host地址
     */
    public static HostEntity getCurrentHost() {
        String ekycToken = EkycHySdkImp.getInstance().getCommonCache().getEkycToken();
        if (TextUtils.isEmpty(ekycToken)) {
            LogUtil.getInstance().error(TAG,"current token is empty.");
            return null;
        }
        // Characters 15 and 16 of the token are the host code; a token too short to hold one has
        // no host.
        if (ekycToken.length() < 17) {
            LogUtil.getInstance().error(TAG,"current token has no host code.");
            return null;
        }
        String hostCode = ekycToken.substring(15, 17);
        // The code is looked up in the base package's ConstUtil, not in the same-named class in
        // this package.
        return com.tencent.cloud.ekyc.base.util.ConstUtil.HOST_ENTITIES.get(hostCode);
    }


    /**
     * Returns the whole file as one base64 line, or an empty string when the path is empty, the
     * file does not exist or reading throws an IOException.
     */
    public static String readFileAndCreateRequestBase64(String filePath) {
        if (TextUtils.isEmpty(filePath)) {
            LogUtil.getInstance().error(TAG, "filePath is empty!");
            return "";
        }
        File initialFile = new File(filePath);
        if (!initialFile.exists()) {
            LogUtil.getInstance().error(TAG, "file is not exists!");
            return "";
        }
        try {
            try (BufferedInputStream in = new BufferedInputStream(new FileInputStream(initialFile))) {
                // The buffer is presized to the file length so it normally holds the whole file
                // without growing.
                try (ByteArrayOutputStream dataStream = new ByteArrayOutputStream((int) initialFile.length())) {
                    int bytesRead;
                    byte[] buf = new byte[1024];
                    // Copies in 1024-byte chunks until read returns -1 at end of file.
                    while ((bytesRead = in.read(buf, 0, 1024)) != -1) {
                        dataStream.write(buf, 0, bytesRead);
                    }
                    // 不换行，避免结果中出现换行符
                    return Base64.encodeToString(dataStream.toByteArray(), Base64.NO_WRAP);
                }
            }
        } catch (IOException e) {
            LogUtil.getInstance().error(TAG, "create video base64 error: " + e.getLocalizedMessage());
            return "";
        }
    }

    /**
     * Base64字符串转 bitmap
     */
    public static Bitmap base64ToBitmap(String base64) {
        // The input must be valid base64, or Base64.decode throws IllegalArgumentException; bytes
        // that are not an image make decodeByteArray return null.
        byte[] decode = Base64.decode(base64, Base64.NO_WRAP);
        return BitmapFactory.decodeByteArray(decode, 0, decode.length);
    }

    /**
     * 把 bitmap 转换成drawable
     *
     */
    public static Drawable changeBitmapToDrawable(Bitmap mBitmap, Context ctx) {
        // Passing the context's resources lets the drawable scale for the screen density.
        return new BitmapDrawable(ctx.getResources(), mBitmap);
    }

    /**
     * 获取卡片识别的展示文案
     */
    public static int getCardIdentifyResId() {
        return R.string.ekyc_state_card_identify_ocr;
    }

    /**
     * 删除特定路径的文件
     *
     * @param filePath 需要删除的文件的路径
     */
    public static void deleteFileWithPath(String filePath) {
        // An empty path or a missing file is a no-op, and a failed delete is only logged.
        if (TextUtils.isEmpty(filePath)) {
            return;
        }
        File file = new File(filePath);
        if (!file.exists()) {
            return;
        }
        // delete returns false on failure instead of throwing, so the result is checked and
        // logged.
        if (!file.delete()) {
            LogUtil.getInstance().error(TAG, "delete temp video error path:" + filePath);
        }
    }

}
