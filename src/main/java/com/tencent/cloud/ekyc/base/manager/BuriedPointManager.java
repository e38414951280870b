/*
 * Collects SDK event records in one shared BuriedPointBody singleton and ships them as Gson JSON
 * via an HTTP POST on the ThreadPoolUtil worker pool. It can also persist the JSON as a Base64
 * file instead. On each initManager call, a background scan re-uploads those files, deletes them
 * after a successful send, and drops any file older than three days. The storage directory and the
 * upload token come from EkycBaseManager, so EkycBaseManager.init must supply a live context
 * first. Without it, no files are read or written.
 */
package com.tencent.cloud.ekyc.base.manager;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.text.TextUtils;
import android.util.Base64;

import com.google.gson.Gson;
import com.tencent.cloud.ekyc.base.entity.BuriedPointAction;
import com.tencent.cloud.ekyc.base.entity.BuriedPointBody;
import com.tencent.cloud.ekyc.base.entity.BuriedPointInfoError;
import com.tencent.cloud.ekyc.base.util.CommonUtils;
import com.tencent.cloud.ekyc.base.util.ConstUtil;
import com.tencent.cloud.ekyc.base.util.LogUtil;
import com.tencent.cloud.ekyc.base.util.PermissionUtils;
import com.tencent.could.component.common.ai.eventreport.entry.NetWorkParam;
import com.tencent.could.component.common.ai.eventreport.utils.DeviceInfoUtil;
import com.tencent.could.component.common.ai.net.HttpMethod;
import com.tencent.could.component.common.ai.net.IJsonDataListener;
import com.tencent.could.component.common.ai.net.TXCHttp;
import com.tencent.could.component.common.ai.utils.ThreadPoolUtil;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;

public class BuriedPointManager {


    public static final String TAG = "BuriedPointManager";
    /**
     * Suffix given to every saved file; the startup scan does not filter on it and handles every
     * regular file in the directory.
     */
    public static final String END_WITH = ".bur";

    // 超过3天数据删除
    public static final long FILE_TIME_OUT_MS = 3 * 24 * 60 * 60 * 1000;

    // 目录名
    public static final String DIR_NAME = "cloud-huiyan-ekyc";

    // 相对路径
    public static final String LOCAL_FILE_DIR = "buried";

    /**
     * Set by initManager and read again by each later save, so saving before initManager always
     * targets internal storage.
     */
    public boolean isUseExternalFile = false;


    public static final class BuriedPointManagerHolder {
        public final static BuriedPointManager INSTANCE
                = new BuriedPointManager();
    }


    public static BuriedPointManager getInstance() {
        return BuriedPointManagerHolder.INSTANCE;
    }

    /**
     * Single accumulator shared by every caller; actions pile up until cleanCache, and every
     * upload or save sends the whole current contents.
     */
    public BuriedPointBody buriedPointBody;

    private BuriedPointManager() {
        buriedPointBody = new BuriedPointBody();
    }

    // 初始化数据
    public void initManager(String sdkVersion, boolean isUseExternalFile) {
        buriedPointBody.setDeviceModel(DeviceInfoUtil.getDeviceModel());
        buriedPointBody.setOsVersion("android-" + Build.VERSION.SDK_INT);
        buriedPointBody.setSdkVersion(sdkVersion);
        this.isUseExternalFile = isUseExternalFile;
        // 检查文件缓存情况
        checkLocalFilePointInfo(isUseExternalFile);
    }



    /**
     * Runs on the worker pool, so initManager returns before any cached file is read or uploaded.
     */
    private void checkLocalFilePointInfo(boolean isUseExternalFile) {
        ThreadPoolUtil.getInstance().addWork(() -> readLocalFiles(isUseExternalFile));
    }

    /**
     * Builds a standalone JSON error payload and does not touch the shared body.
     */
    public static String createErrorInfo(long errorCode, String errorMsg) {
        BuriedPointInfoError body = new BuriedPointInfoError();
        body.setErrorCode(errorCode);
        body.setErrorMsg(errorMsg);
        return new Gson().toJson(body);
    }

    private void doUploadInfo(String uploadInfo, boolean isFromFile, File file) {
        ThreadPoolUtil.getInstance().addWork(() -> sendBuriedPointInfo(uploadInfo, isFromFile, file));
    }

    /**
     * Returns "<filesDir>/cloud-huiyan-ekyc/buried", or the same path under external files when
     * requested and write permission is granted; returns an empty string without a context, which
     * makes callers skip all file work.
     */
    private String getLocalFileDir(boolean isUseExternalFile) {
        Context context = EkycBaseManager.getInstance().getContext();
        if (context == null) {
            LogUtil.getInstance().error(TAG, "current context is null!");
            return "";
        }
        // External storage is used only when both the flag and the permission check hold;
        // otherwise it falls back to internal storage silently.
        if (isUseExternalFile && PermissionUtils.checkWriteFilePermission()) {
            return context.getExternalFilesDir(null) + File.separator + DIR_NAME + File.separator + LOCAL_FILE_DIR;
        }
        return context.getFilesDir() + File.separator + DIR_NAME + File.separator + LOCAL_FILE_DIR;
    }

    private void readLocalFiles(boolean isUseExternalFile) {
        String dirPath = getLocalFileDir(isUseExternalFile);
        if (TextUtils.isEmpty(dirPath)){
            LogUtil.getInstance().error(TAG, "dirPath is empty!");
            return;
        }
        File dir = new File(dirPath);
        File[] fileNames = dir.listFiles();
        // A missing directory also gives null here, so a first run simply finds nothing to resend.
        if (null == fileNames || fileNames.length == 0) {
            return;
        }
        for (File fileName : fileNames) {
            if (!fileName.isDirectory()) {
                try {
                    readAnCheckLocalFile(fileName);
                } catch (IOException e) {
                    LogUtil.getInstance().error(TAG, "readAnCheckLocalFile error : " + e.getMessage());
                }
            }
        }
    }

    private void readAnCheckLocalFile(File file) throws IOException {
        if (file == null) {
            LogUtil.getInstance().error(TAG, "readAnCheckLocalFile is null");
            return;
        }
        long nowTime = System.currentTimeMillis();
        // FILE_TIME_OUT_MS is 3*24*60*60*1000 = 259,200,000 ms; a file last modified more than
        // that before now is deleted unsent.
        if (file.lastModified() < nowTime - FILE_TIME_OUT_MS) { // 本地缓存内容3天过期
            if (!file.delete()) {
                LogUtil.getInstance().error(TAG, "delete file error : path " + file.getCanonicalPath());
            }
            return;
        }
        // Lines are joined with no separator, which works because saves write a single unwrapped
        // Base64 line.
        try (BufferedReader br = new BufferedReader(new FileReader(file))) {
            StringBuilder sr = new StringBuilder();
            String line;
            while ((line = br.readLine()) != null) {
                sr.append(line);
            }

            byte[] bytes = Base64.decode(sr.toString(), Base64.NO_WRAP);
            String result = new String(bytes);
            // Passes the file along so the upload callback can delete it only after the server
            // accepts the payload; on failure the file stays for the next scan.
            doUploadInfo(result, true, file);
        } catch (IOException e) {
            LogUtil.getInstance().error(TAG, "read file error : " + file.getCanonicalPath());
            file.delete();
        }
    }

    /**
     * 添加上报内容
     *
     * @param stage      父Item
     * @param actionItem 步骤点
     */
    public void addBuriedPointInfo(String stage, String actionItem) {
        addBuriedPointInfo(stage, actionItem, "");
    }

    /**
     * 添加上报内容
     *
     * @param stage      父Item
     * @param actionItem 步骤点
     * @param info       附加信息
     */
    public void addBuriedPointInfo(String stage, String actionItem, String info) {
        // Null or empty info is stored as "" so the serialized action always carries the field.
        if (TextUtils.isEmpty(info)) {
            info = "";
        }
        BuriedPointAction body = new BuriedPointAction();
        body.setStage(stage);
        body.setAction(actionItem);
        body.setInfo(info);
        body.setTimestamp(System.currentTimeMillis());

        // Appends to the shared body, so the action joins every later upload or save until
        // cleanCache.
        buriedPointBody.addAction(body);
    }


    public void updateNetWorkType(Context context) {
        int networkTypeState = CommonUtils.getNetWorkTypeState(context);
        buriedPointBody.setNetWorkType(networkTypeState);
    }

    /**
     * Fills package name and version name; a lookup failure leaves the version unset but keeps the
     * name.
     */
    public void initBasePageInfo(Context context) {
        buriedPointBody.setPackageName(context.getPackageName());

        String packageName = context.getPackageName(); // 获取当前应用的包名
        buriedPointBody.setPackageName(packageName);

        PackageManager pm = context.getPackageManager();
        try {
            PackageInfo packageInfo = pm.getPackageInfo(packageName, 0); // 获取指定包名的PackageInfo对象
            String versionName = packageInfo.versionName; // 获取版本名称
            buriedPointBody.setPackageVersion(versionName);
        } catch (PackageManager.NameNotFoundException e) {
            LogUtil.getInstance().error(TAG, "get package info error: " + e.getLocalizedMessage());
        }
    }


    public void setVerifyVersion(String verifyVersion) {
        if (buriedPointBody != null) {
            buriedPointBody.setVerifyVersion(verifyVersion);
        }
    }

    public void setReflectVersion(String reflectVersion) {
        if (buriedPointBody != null) {
            buriedPointBody.setReflectVersion(reflectVersion);
        }
    }


    private String changeBuriedPointInfoToString() {
        Gson gson = new Gson();
        return gson.toJson(buriedPointBody);
    }


    /**
     * 上报信息，在异步线程中上传
     */
    public void uploadBuriedPointInfo() {
        // Serializes synchronously on the calling thread, so actions added after this call are not
        // in this upload.
        String buriedPointInfo = changeBuriedPointInfoToString();
        doUploadInfo(buriedPointInfo, false, null);
    }

    /**
     * 将数据保存到本地，下次初始化时会上传此数据，格式与uploadBuriedPointInfo() 相同
     */
    public void saveBuriedPointInfoToFile() {
        String buriedPointInfo = changeBuriedPointInfoToString();
        saveBuriedPointInfoToFile(buriedPointInfo);
    }


    private void saveBuriedPointInfoToFile(String buriedPointInfo) {
        // 对内容进行base64 编码后保存
        String dirPath = getLocalFileDir(isUseExternalFile);
        if (TextUtils.isEmpty(dirPath)){
            LogUtil.getInstance().error(TAG, "get error dir path");
            return;
        }
        // Appending the current time gives each save in a session its own file name, e.g. token
        // "abc" at time 1000 gives "abc1000" before encoding.
        String currentToken = EkycBaseManager.getInstance().getCurrentToken() + System.currentTimeMillis();
        if (TextUtils.isEmpty(currentToken)) {
            currentToken = "error: " + System.currentTimeMillis();
        }
        // The name is Base64 encoded with NO_WRAP so it stays on one line.
        String tokenName = Base64.encodeToString(currentToken.getBytes(), Base64.NO_WRAP);
        String fileName = dirPath + File.separator + tokenName + END_WITH;


        File file = new File(fileName);
        // Creates the buried directory tree on first save; a mkdirs failure is only logged, and
        // the write below then fails and is logged.
        if (!file.getParentFile().exists()) { // 父路径不存在则创建
            boolean mkdirs = file.getParentFile().mkdirs();
            if (!mkdirs) {
                LogUtil.getInstance().error(TAG, "Create parent dir error!");
            }
        }
        // Removes a same-named file so the write starts fresh; FileWriter with append false would
        // truncate it anyway.
        if (file.exists()) { // 如果上次已经存在直接删除
            boolean deleteLastFileResult = file.delete();
            if (!deleteLastFileResult) {
                LogUtil.getInstance().error(TAG, "delete last video error!");
            }
        }
        // Content is Base64 encoded on one line, the form readAnCheckLocalFile decodes.
        String content = Base64.encodeToString(buriedPointInfo.getBytes(), Base64.NO_WRAP);
        try (BufferedWriter writer = new BufferedWriter(new FileWriter(file, false))) {
            writer.write(content);
            writer.flush();
        } catch (IOException e) {
            LogUtil.getInstance().error(TAG, "");
        }
    }


    /**
     * Shared by live uploads and file resends; the token is read at send time, so resent files go
     * out under the current session's token.
     */
    private void sendBuriedPointInfo(String uploadInfo, boolean isFromFile, File checkFile) {
        String token = EkycBaseManager.getInstance().getCurrentToken();

        // 构建路径
        String eventUrl = "https://" + ConstUtil.getEventHost("ekyc.faceid.qq.com") + "/api/v1/common/event";
        String url = CommonUtils.createUrlWithToken(eventUrl, token);
        //  开启上传
        TXCHttp.sendRequest(NetWorkParam.NetWorkParamBuilder.newBuilder().setUrl(url)
                .setHttpMethod(HttpMethod.POST)
                .setRequestData(uploadInfo)
                .createNetWorkParam(), new IJsonDataListener() {
            @Override
            public void onFailed(String origin) {
                return;
            }

            @Override
            public void onSuccess(String origin) {
                LogUtil.getInstance().debug(TAG, "upload buried info success!");
                // Only resent payloads own a file; live uploads pass null, and this check keeps
                // that null from being dereferenced.
                if (isFromFile) {
                    boolean delete = checkFile.delete();
                    if (!delete) {
                        LogUtil.getInstance().error(TAG, "upload content success, but delete file error : path "
                                + checkFile.getAbsolutePath());
                    }
                }
            }
        });
    }

    /**
     * Clears only the accumulated actions; device, package and version fields set earlier stay for
     * the next session.
     */
    public void cleanCache() {
        buriedPointBody.resetActionDate();
    }
}
