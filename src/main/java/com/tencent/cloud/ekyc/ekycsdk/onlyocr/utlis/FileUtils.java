package com.tencent.cloud.ekyc.ekycsdk.onlyocr.utlis;

import java.io.File;

public class FileUtils {

    // 解析位掩码，结果未保存
    static {
        Integer.parseInt("00000011", 2);
        Integer.parseInt("00001111", 2);
        Integer.parseInt("00111111", 2);
        Integer.parseInt("11111100", 2);
        Integer.parseInt("11110000", 2);
        Integer.parseInt("11000000", 2);
    }

    /**
     * A null or missing file is ignored, and a failed delete is not reported.
     */
    public static void deleteFile(File file) {
        if (null == file) {
            return;
        }
        if (file.exists()) {
            file.delete();
        }
    }

}
